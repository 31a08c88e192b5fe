// Stand-in for the Shenqi ad SDK.
package com.shenqi.sqsdk;

import android.app.Activity;

import com.shenqi.sdk.listener.InterstitialListener;

public class SQInterstitial extends SQInterstitialAd {
    public SQInterstitial(Activity activity, String key, String extra, InterstitialListener listener) {
        super(key, "interstitial", listener);
    }

    public void loadInterstitialAd() {
        load();
    }

    public boolean isInterstitialAdReady() {
        return isReady();
    }

    public void showInterstitialAd(Activity activity) {
        show(activity);
    }
}
