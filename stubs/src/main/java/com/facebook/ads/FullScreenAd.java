// Stand-in for the Facebook ad SDK: the load / show cycle its interstitial and rewarded video ads share.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * loadAd() loads one ad for the placement (loaded, or an error for an empty placement id). show()
 * plays a loaded ad with three calls (shown, played, closed; the subclasses say which listener
 * method each one is); the ad is then used up and has to be loaded again. show() returns false
 * when no ad is loaded. Every listener call is posted on the main looper; the hooks that make
 * them run only when there is a listener, and destroy() drops the listener.
 */
abstract class FullScreenAd<L> implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    L listener = null;
    private boolean loaded = false;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    abstract void error(AdError error);

    abstract void adLoaded();

    abstract void shown();

    abstract void played();

    abstract void closed();

    final void setListener(L listener) {
        this.listener = listener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /**
     * No ad is fetched here: any placement id that is not empty loads every time, whereas the
     * Facebook SDK requests a fill over the network and can report no fill.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.length() == 0) {
                    loaded = false;
                    if (listener != null) {
                        error(new AdError(AdError.EMPTY_PLACEMENT_ID, "placement id is empty"));
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    adLoaded();
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    shown();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    played();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    closed();
                }
            }
        });
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
