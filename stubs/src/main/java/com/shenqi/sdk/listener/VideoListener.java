// Stand-in for the Shenqi ad SDK.
package com.shenqi.sdk.listener;

public interface VideoListener {
    void onVideoAdReady();

    void onVideoAdFailed(String errMsg);

    void onVideoAdPlayFailed(String errMsg);

    void onVideoAdPlayComplete();

    void onVideoAdClose();
}
