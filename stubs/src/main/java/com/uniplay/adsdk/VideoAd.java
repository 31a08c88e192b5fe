// Stand-in for the Uniplay ad SDK.
package com.uniplay.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class VideoAd {
    private static VideoAd instance;

    private String pid;
    private VideoAdListener listener;
    private boolean loading = false;
    private boolean ready = false;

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
        if (loading || ready) {
            return;
        }
        loading = true;
        final String loadPid = pid;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (TextUtils.isEmpty(loadPid)) {
                    if (listener != null) {
                        listener.onVideoAdFailed("pid is empty");
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onVideoAdReady();
                }
            }
        });
    }

    public void playVideoAd() {
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoAdFailed("no video ready to play");
                    }
                }
            });
            return;
        }
        ready = false;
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

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
