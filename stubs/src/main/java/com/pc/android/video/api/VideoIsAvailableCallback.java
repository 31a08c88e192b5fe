package com.pc.android.video.api;

/**
 * Stand-in for the Pingcoo ad SDK: the answer to PingcooVideo.isAvailable.
 */
public interface VideoIsAvailableCallback {
    void onAvailable(boolean available);

    void onDisabled();
}
