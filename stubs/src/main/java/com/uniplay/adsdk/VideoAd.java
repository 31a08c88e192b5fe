// Stand-in for the Uniplay ad SDK.
package com.uniplay.adsdk;

import android.app.Activity;

public class VideoAd extends FullScreenAd<VideoAdListener> {
    private static VideoAd instance;

    private String pid;

    private VideoAd() {
    }

    public static synchronized VideoAd getInstance() {
        if (instance == null) {
            instance = new VideoAd();
        }
        return instance;
    }

    public VideoAd init(Activity activity, String pid, VideoAdListener listener) {
        this.pid = pid;
        this.listener = listener;
        this.ready = false;
        return this;
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isVideoReady() {
        return ready;
    }

    public void loadVideoAd() {
        load(pid);
    }

    public void playVideoAd() {
        show(true, "no video ready to play");
    }

    @Override
    void failed(String message) {
        listener.onVideoAdFailed(message);
    }

    @Override
    void adReady() {
        listener.onVideoAdReady();
    }

    @Override
    void play() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdStart();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdComplete();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdClose();
                }
            }
        });
    }
}
