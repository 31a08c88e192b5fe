// Stand-in for the Uniplay ad SDK.
package com.uniplay.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    private final String pid;
    private InterstitialAdListener listener;
    private boolean loading = false;
    private boolean ready = false;

    public InterstitialAd(Context context, String pid) {
        this.pid = pid;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isInterstitialAdReady() {
        return ready;
    }

    public void loadInterstitialAd() {
        if (loading || ready) {
            return;
        }
        loading = true;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (TextUtils.isEmpty(pid)) {
                    if (listener != null) {
                        listener.onInterstitialAdFailed("pid is empty");
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onInterstitialAdReady();
                }
            }
        });
    }

    public void showInterstitialAd(Activity activity) {
        if (!ready || activity == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInterstitialAdFailed("no ad ready to show");
                    }
                }
            });
            return;
        }
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdShow();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdClose();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
