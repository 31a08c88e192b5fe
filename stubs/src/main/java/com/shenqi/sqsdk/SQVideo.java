// Stand-in for the Shenqi ad SDK.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.shenqi.sdk.listener.VideoListener;

public class SQVideo {
    private final String key;
    private final VideoListener listener;
    private boolean loading = false;
    private boolean ready = false;
    private boolean destroyed = false;

    public SQVideo(Activity activity, String key, VideoListener listener) {
        this.key = key;
        this.listener = listener;
    }

    public void fetcgedVideo() {
        if (loading || ready || destroyed) {
            return;
        }
        loading = true;
        SQInit.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (destroyed) {
                    return;
                }
                if (!SQInit.isInited() || TextUtils.isEmpty(key)) {
                    SQInit.log("video load failed: " + key);
                    if (listener != null) {
                        listener.onVideoAdFailed(SQInit.isInited() ? "empty video key" : "sdk not initialized");
                    }
                    return;
                }
                ready = true;
                SQInit.log("video ready: " + key);
                if (listener != null) {
                    listener.onVideoAdReady();
                }
            }
        });
    }

    public boolean isVideoReady() {
        return ready && !destroyed;
    }

    public void playVideoAd(Activity activity) {
        if (activity == null || !isVideoReady()) {
            final String err = activity == null ? "activity is null" : "video not ready";
            SQInit.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoAdPlayFailed(err);
                    }
                }
            });
            return;
        }
        ready = false;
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

    public void onDestory() {
        destroyed = true;
        ready = false;
    }
}
