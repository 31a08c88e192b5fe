// Stand-in for the AdMob ad SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * A full-screen ad: loadAd makes it ready (or fails on an empty unit id);
 * show reports opened then closed and uses the loaded ad up.
 */
public final class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading = false;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        if (loading) {
            return;
        }
        loading = true;
        // A load while an ad is waiting reports that ad as loaded again.
        final boolean valid = loaded || (request != null && !TextUtils.isEmpty(adUnitId));
        // An empty unit id leads to onAdFailedToLoad here, whereas AdMob's InterstitialAd throws
        // IllegalStateException from loadAd when no unit id is set.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (valid) {
                    loaded = true;
                }
                if (adListener != null) {
                    if (valid) {
                        adListener.onAdLoaded();
                    } else {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
