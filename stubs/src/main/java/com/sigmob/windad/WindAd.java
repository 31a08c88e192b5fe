// Stand-in for the Sigmob ad SDK: the load / show cycle its interstitial and rewarded video ads share.
package com.sigmob.windad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

/**
 * The ad of one placement. A load fails before WindAds has started or on an empty placement id,
 * and reports pre-load success then load success otherwise. A show without an activity or a loaded
 * ad fails; otherwise it reports play start, play end, then closed. Every listener call is posted
 * on the main looper; the subclasses say which listener method each one is.
 */
public abstract class WindAd<L> {
    private final String placementId;
    private L listener;
    private boolean loading = false;
    private boolean ready = false;

    protected WindAd(String placementId) {
        this.placementId = placementId;
    }

    protected final void setListener(L listener) {
        this.listener = listener;
    }

    /** The listener; the hooks below are called only while one is set. */
    protected final L listener() {
        return listener;
    }

    protected abstract void loadError(WindAdError error, String placementId);

    protected abstract void preLoadSuccess(String placementId);

    protected abstract void loadSuccess(String placementId);

    protected abstract void playError(WindAdError error, String placementId);

    protected abstract void playStart(String placementId);

    protected abstract void playEnd(String placementId);

    protected abstract void closed(String placementId);

    public void loadAd() {
        if (loading || ready) {
            return;
        }
        loading = true;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (!WindAds.sharedAds().isStarted() || TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        loadError(new WindAdError(1,
                                TextUtils.isEmpty(placementId) ? "empty placement id" : "sdk not started"), placementId);
                    }
                    return;
                }
                if (listener != null) {
                    preLoadSuccess(placementId);
                }
                ready = true;
                if (listener != null) {
                    loadSuccess(placementId);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity, Map<String, String> options) {
        if (activity == null || !ready) {
            final WindAdError error = new WindAdError(2, activity == null ? "activity is null" : "ad not ready");
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        playError(error, placementId);
                    }
                }
            });
            return;
        }
        ready = false;
        // Start, end and close follow one another at once, with nothing played; in the SDK, play
        // end waits for the video and close waits for the user to leave the ad.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    playStart(placementId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    playEnd(placementId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    closed(placementId);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
