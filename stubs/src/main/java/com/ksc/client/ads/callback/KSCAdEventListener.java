// Stand-in for the Ayang ad SDK.
package com.ksc.client.ads.callback;

public interface KSCAdEventListener {
    void onAdExist(boolean exist, long value);

    void onVideoCached(boolean cached);

    void onVideoStart();

    void onVideoCompletion();

    void onVideoClose(int duration);

    void onVideoError(String message);

    void onLandingPageClose(boolean status);

    void onNetRequestError(String message);
}
