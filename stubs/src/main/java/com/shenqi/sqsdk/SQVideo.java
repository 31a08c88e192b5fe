// Stand-in for the Shenqi ad SDK.
package com.shenqi.sqsdk;

import android.app.Activity;

import com.shenqi.sdk.listener.VideoListener;

public class SQVideo extends SQAd<VideoListener> {
    public SQVideo(Activity activity, String key, VideoListener listener) {
        super(key, "video", listener);
    }

    public void fetcgedVideo() {
        load();
    }

    public boolean isVideoReady() {
        return isReady();
    }

    public void playVideoAd(Activity activity) {
        show(activity);
    }

    @Override
    void loadFailed(String err) {
        listener.onVideoAdFailed(err);
    }

    @Override
    void loaded() {
        listener.onVideoAdReady();
    }

    @Override
    void showFailed(String err) {
        listener.onVideoAdPlayFailed(err);
    }

    @Override
    void play() {
        // Reports completion at once, with nothing played; the SDK reports it only after the video
        // has played through.
        SQInit.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdPlayComplete();
                }
            }
        });
        SQInit.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdClose();
                }
            }
        });
    }
}
