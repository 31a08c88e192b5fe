package com.xhxm.media;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Durian ad SDK: init with an app id caches a video (onAdsReady(true)); play
 * shows it (onAdStart, then onAdEnd complete) and caches the next one. Every event is posted on
 * the main looper.
 */
public class XMedia {

    private static XMedia instance;

    private MediaEventListener listener;
    private String appId;
    private boolean testModel = false;
    private boolean soundEnabled = true;
    private boolean playable = false;

    public static synchronized XMedia getInstance() {
        if (instance == null) {
            instance = new XMedia();
        }
        return instance;
    }

    public void setTestModel(Activity activity) {
        testModel = true;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setEventListener(MediaEventListener listener) {
        this.listener = listener;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
        if (appId == null || appId.length() == 0) {
            playable = false;
            postUnavailable("app id is empty");
            return;
        }
        cacheNext();
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void play() {
        if (!playable) {
            postUnavailable(appId == null || appId.length() == 0 ? "not initialized" : "no ad cached");
            return;
        }
        playable = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdStart();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdEnd(true, false);
            }
        });
        cacheNext();
    }

    private void cacheNext() {
        post(new Runnable() {
            @Override
            public void run() {
                playable = true;
                if (listener != null) listener.onAdsReady(true);
            }
        });
    }

    private void postUnavailable(final String reason) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdUnavailable(reason);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
