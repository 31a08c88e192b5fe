package com.pc.android.video.api;

/**
 * Stand-in for the Pingcoo ad SDK: the events of a video show; the app extends it and overrides
 * what it needs.
 */
public class VideoPlayListener {

    public void onVideoLaoding() {
    }

    public void onVideoLaodingColse() {
    }

    public void onVideoPlaying() {
    }

    public void onVideoShowSuccess() {
    }

    public void onVideoShowFail() {
    }

    public void onVideoRequestFail() {
    }
}
