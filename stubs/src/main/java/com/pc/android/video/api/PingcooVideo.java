package com.pc.android.video.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pc.android.core.api.Pingcoo;

/**
 * Stand-in for the Pingcoo ad SDK: isAvailable fetches a video and answers onAvailable(true)
 * (onDisabled when Pingcoo has no app key and secret); showPop plays the fetched video:
 * onVideoLaoding, onVideoLaodingColse, onVideoPlaying, onVideoShowSuccess. Every event is
 * posted on the main looper.
 */
public class PingcooVideo {

    private static PingcooVideo instance;

    private boolean videoReady = false;

    public static synchronized PingcooVideo getInstance() {
        if (instance == null) {
            instance = new PingcooVideo();
        }
        return instance;
    }

    public void isAvailable(Context context, final VideoIsAvailableCallback callback) {
        if (!Pingcoo.getInstance().isInitialized()) {
            post(new Runnable() {
                @Override
                public void run() {
                    videoReady = false;
                    if (callback != null) callback.onDisabled();
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                videoReady = true;
                // Here an initialized app always gets a video, and onVideoRequestFail is never
                // called; the SDK can find no video to serve.
                if (callback != null) callback.onAvailable(true);
            }
        });
    }

    /**
     * Nothing is played here; the events are only posted in order, where the SDK plays the video
     * on screen.
     */
    public void showPop(Activity activity, final VideoPlayListener listener) {
        if (!videoReady) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onVideoShowFail();
                }
            });
            return;
        }
        videoReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onVideoLaoding();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onVideoLaodingColse();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onVideoPlaying();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onVideoShowSuccess();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
