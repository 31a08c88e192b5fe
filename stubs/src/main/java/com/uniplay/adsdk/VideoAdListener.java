// Stand-in for the Uniplay ad SDK.
package com.uniplay.adsdk;

public interface VideoAdListener {
    void onVideoAdReady();

    void onVideoAdStart();

    void onVideoAdProgress(int progress, int duration);

    void onVideoAdFailed(String errorMsg);

    void onVideoAdComplete();

    void onVideoAdClose();
}
