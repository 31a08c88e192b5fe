// Stand-in for the Shenqi ad SDK.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.shenqi.sdk.listener.InterstitialListener;

public class SQInterstitial {
    private final String key;
    private final InterstitialListener listener;
    private boolean loading = false;
    private boolean ready = false;
    private boolean showing = false;
    private boolean paused = false;
    private boolean closePending = false;
    private boolean destroyed = false;

    public SQInterstitial(Activity activity, String key, String extra, InterstitialListener listener) {
        this.key = key;
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        if (loading || ready || showing || destroyed) {
            return;
        }
        loading = true;
        SQInit.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (destroyed) {
                    return;
                }
                if (!SQInit.isInited() || TextUtils.isEmpty(key)) {
                    SQInit.log("interstitial load failed: " + key);
                    if (listener != null) {
                        listener.onInterstitialAdFailed(SQInit.isInited() ? "empty interstitial key" : "sdk not initialized");
                    }
                    return;
                }
                ready = true;
                SQInit.log("interstitial ready: " + key);
                if (listener != null) {
                    listener.onInterstitialAdReady();
                }
            }
        });
    }

    public boolean isInterstitialAdReady() {
        return ready && !destroyed;
    }

    public void showInterstitialAd(Activity activity) {
        if (activity == null || !isInterstitialAdReady()) {
            final String err = activity == null ? "activity is null" : "interstitial not ready";
            SQInit.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInterstitialAdFailed(err);
                    }
                }
            });
            return;
        }
        ready = false;
        showing = true;
        SQInit.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdShow();
                }
            }
        });
        SQInit.post(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    private void close() {
        // The ad stays on screen while the host activity is paused; it closes after resume.
        if (paused) {
            closePending = true;
            return;
        }
        showing = false;
        if (listener != null) {
            listener.onInterstitialAdClose();
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        if (closePending) {
            closePending = false;
            SQInit.post(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        }
    }

    public void onDestory() {
        destroyed = true;
        ready = false;
    }
}
