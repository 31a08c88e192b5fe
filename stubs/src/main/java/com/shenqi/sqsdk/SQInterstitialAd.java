// Stand-in for the Shenqi ad SDK: what its interstitial and interstitial video ads share.
package com.shenqi.sqsdk;

import com.shenqi.sdk.listener.InterstitialListener;

/**
 * Both report to an InterstitialListener (a failed load and a failed show alike end in
 * onInterstitialAdFailed). A show reports onInterstitialAdShow, then closes; the ad stays on screen
 * while the host activity is paused and closes after resume.
 */
abstract class SQInterstitialAd extends SQAd<InterstitialListener> {
    private boolean showing = false;
    private boolean paused = false;
    private boolean closePending = false;

    SQInterstitialAd(String key, String kind, InterstitialListener listener) {
        super(key, kind, listener);
    }

    @Override
    void loadFailed(String err) {
        listener.onInterstitialAdFailed(err);
    }

    @Override
    void loaded() {
        listener.onInterstitialAdReady();
    }

    @Override
    void showFailed(String err) {
        listener.onInterstitialAdFailed(err);
    }

    @Override
    boolean onScreen() {
        return showing;
    }

    @Override
    void play() {
        showing = true;
        SQInit.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdShow();
                }
            }
        });
        // Closes on its own right after the show is reported, or after resume; the SDK's
        // interstitial closes when the user dismisses it.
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
}
