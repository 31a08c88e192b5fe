// Stand-in for the Uniplay ad SDK.
package com.uniplay.adsdk;

public interface InterstitialAdListener {
    void onInterstitialAdReady();

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdFailed(String errorMessage);

    void onInterstitialAdClose();
}
