// Stand-in for the Shenqi ad SDK.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.shenqi.sdk.listener.InterstitialListener;

public class SQInterstitialVideo {
    private final String key;
    private final InterstitialListener listener;
    private boolean loading = false;
    private boolean ready = false;
    private boolean showing = false;
    private boolean paused = false;
    private boolean closePending = false;
    private boolean destroyed = false;

    public SQInterstitialVideo(Activity activity, String key, InterstitialListener listener) {
        this.key = key;
        this.listener = listener;
    }

    public void loadInterstitialVideoAd() {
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
                    SQInit.log("interstitial video load failed: " + key);
                    if (listener != null) {
                        listener.onInterstitialAdFailed(SQInit.isInited() ? "empty interstitial video key" : "sdk not initialized");
                    }
                    return;
                }
                ready = true;
                SQInit.log("interstitial video ready: " + key);
                if (listener != null) {
                    listener.onInterstitialAdReady();
                }
            }
        });
    }

    public boolean isInterstitialVideoAdReady() {
        return ready && !destroyed;
    }

    public void showInterstitialVideoAd(Activity activity) {
        if (activity == null || !isInterstitialVideoAdReady()) {
            final String err = activity == null ? "activity is null" : "interstitial video not ready";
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
