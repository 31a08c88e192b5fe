// Stand-in for the Shenqi ad SDK.
package com.shenqi.sqsdk;

import android.app.Activity;

import com.shenqi.sdk.listener.InterstitialListener;

public class SQInterstitialVideo extends SQInterstitialAd {
    public SQInterstitialVideo(Activity activity, String key, InterstitialListener listener) {
        super(key, "interstitial video", listener);
    }

    public void loadInterstitialVideoAd() {
        load();
    }

    public boolean isInterstitialVideoAdReady() {
        return isReady();
    }

    public void showInterstitialVideoAd(Activity activity) {
        show(activity);
    }
}
