// Stand-in for the Bytedance ad SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Started once with an app id; loads fail while no app id has been given.
 */
public final class TTAdSdk {
    private static volatile TTAdConfig config;
    private static final TTAdManager adManager = new TTAdManager();

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig, final InitCallback callback) {
        // Only a non-empty app id is checked, with no server call, unlike the Bytedance SDK's own
        // startup.
        final boolean valid = adConfig != null && !TextUtils.isEmpty(adConfig.appId);
        if (valid) {
            config = adConfig;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (valid) {
                    callback.success();
                } else {
                    callback.fail(4000, "app id is empty");
                }
            }
        });
    }

    static boolean isInitialized() {
        return config != null;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
