// Stand-in for the Shenqi ad SDK.
package com.shenqi.sdk.listener;

public interface InterstitialListener {
    void onInterstitialAdReady();

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    /**
     * Both a failed load and a failed show end here.
     */
    void onInterstitialAdFailed(String errMsg);

    void onInterstitialAdClose();
}
