// Stand-in for the Ayang ad SDK.
package com.ksc.client.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ksc.client.ads.callback.KSCAdEventListener;

/**
 * init() caches one video for the app id and slot id (onVideoCached(true)), or reports
 * onNetRequestError when either is empty. showAdVideo() plays the cached video: start,
 * completion, close (with the play time in milliseconds); then the next video is cached.
 */
public class KSCADAgent {
    private static KSCADAgent instance = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private KSCAdEventListener listener = null;
    private String appId = null;
    private String slotId = null;
    private boolean debug = false;
    private boolean cached = false;
    private boolean playing = false;

    private KSCADAgent() {
    }

    public static synchronized KSCADAgent getInstance() {
        if (instance == null) {
            instance = new KSCADAgent();
        }
        return instance;
    }

    public void init(Activity activity, String appId, String slotId, KSCAdEventListener listener) {
        this.appId = appId;
        this.slotId = slotId;
        this.listener = listener;
        cacheVideo();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void showAdVideo(Activity activity) {
        if (!cached || playing) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoError("no cached video");
                    }
                }
            });
            return;
        }
        cached = false;
        playing = true;
        final long[] startedAt = new long[1];
        handler.post(new Runnable() {
            @Override
            public void run() {
                startedAt[0] = SystemClock.uptimeMillis();
                if (listener != null) {
                    listener.onVideoStart();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoCompletion();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                playing = false;
                if (listener != null) {
                    // No video plays, so this is only the few milliseconds between the posted
                    // runnables; with the SDK it spans the real playback.
                    listener.onVideoClose((int) (SystemClock.uptimeMillis() - startedAt[0]));
                }
                cacheVideo();
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        cached = false;
        listener = null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private void cacheVideo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.length() == 0 || slotId == null || slotId.length() == 0) {
                    cached = false;
                    if (listener != null) {
                        listener.onNetRequestError("app id or slot id is empty");
                    }
                    return;
                }
                cached = true;
                if (listener != null) {
                    listener.onVideoCached(true);
                }
            }
        });
    }
}
