// Stand-in for the Shenqi ad SDK.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.shenqi.sdk.listener.IInitListener;

public class SQInit {
    static final String TAG = "SQSDK";

    private static boolean debug = false;
    private static volatile boolean inited = false;
    private static String appKey = null;

    public static void setDebugModel(boolean enable) {
        debug = enable;
    }

    public static void Init(Activity activity, final String key, final IInitListener listener) {
        final boolean ok = activity != null && !TextUtils.isEmpty(key);
        if (ok) {
            appKey = key;
        }
        post(new Runnable() {
            @Override
            public void run() {
                inited = ok;
                log(ok ? "init ok: " + key : "init failed: missing activity or key");
                if (listener != null) {
                    if (ok) {
                        listener.onInit(0, "init success");
                    } else {
                        listener.onInit(-1, "missing activity or key");
                    }
                }
            }
        });
    }

    static boolean isInited() {
        return inited;
    }

    static String appKey() {
        return appKey;
    }

    static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
