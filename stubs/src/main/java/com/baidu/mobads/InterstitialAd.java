// Stand-in for the Baidu ad SDK.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    private static String appSid;

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loading = false;
    private boolean ready = false;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (loading || ready) {
            return;
        }
        loading = true;
        final String sid = appSid;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onAdFailed("missing app sid or placement id");
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onAdReady();
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        if (!ready || activity == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdFailed("no ad ready to show");
                    }
                }
            });
            return;
        }
        ready = false;
        // Nothing is drawn: present and dismissed follow each other on the main loop without user
        // action, and clicks never come, unlike the Baidu SDK, which displays the ad until the
        // user closes it.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdPresent();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
