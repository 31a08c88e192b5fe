// Stand-in for the Uniplay ad SDK.
package com.uniplay.adsdk;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    private final String pid;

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
        load(pid);
    }

    public void showInterstitialAd(Activity activity) {
        show(activity != null, "no ad ready to show");
    }

    @Override
    void failed(String message) {
        listener.onInterstitialAdFailed(message);
    }

    @Override
    void adReady() {
        listener.onInterstitialAdReady();
    }

    @Override
    void play() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdShow();
                }
            }
        });
        // Closes right after the show is reported; the SDK's interstitial closes when the user
        // dismisses it.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdClose();
                }
            }
        });
    }
}
