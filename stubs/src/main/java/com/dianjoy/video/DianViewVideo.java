// Stand-in for the Dianjoy ad SDK.
package com.dianjoy.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * init() reports onComplete (or onVideoError for an empty app id); from then on every placement
 * has one buffered video. playBuffer() plays it: play success, award success (played to the
 * end), close; the placement is buffered again after the close.
 */
public class DianViewVideo {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean initialized = false;
    private static final Set<String> used = new HashSet<String>();

    public static void init(Context context, final String appId, String channel, final DianViewListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.length() == 0) {
                    initialized = false;
                    if (listener != null) {
                        listener.onVideoError("app id is empty");
                    }
                    return;
                }
                initialized = true;
                if (listener != null) {
                    listener.onComplete(appId);
                }
            }
        });
    }

    public static boolean canShowBuffer(Context context, String placement) {
        return initialized && placement != null && placement.length() > 0 && !used.contains(placement);
    }

    /**
     * Nothing is shown here and the events follow at once, whereas the Dianjoy SDK plays a video
     * between them.
     */
    public static void playBuffer(Activity activity, final String placement, ScreenOrientationTpye orientation,
                                  final DianViewVideoPlayListener listener) {
        if (!canShowBuffer(activity, placement)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoPlayFail();
                    }
                }
            });
            return;
        }
        used.add(placement);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoPlaySuccess();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoPlayAwardSuccess();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoPlayClose();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        used.remove(placement);
                    }
                });
            }
        });
    }
}
