// Stand-in for the AdMob ad SDK.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video: loadAd makes it ready (or fails on an empty unit id);
 * show reports opened, started, completed, rewarded and closed, and uses the loaded ad up.
 */
public final class RewardedVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loading = false;
    private boolean loaded = false;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (loading) {
            return;
        }
        loading = true;
        // A load while an ad is waiting reports that ad as loaded again.
        final boolean valid = loaded || (request != null && !TextUtils.isEmpty(adUnitId));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (valid) {
                    loaded = true;
                }
                if (listener != null) {
                    if (valid) {
                        listener.onRewardedVideoAdLoaded();
                    } else {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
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
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoStarted();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoCompleted();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                // The item here carries no type or amount; AdMob's RewardItem gives both through
                // getType and getAmount.
                listener.onRewarded(new RewardItem() {
                });
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    private void post(final Runnable event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    event.run();
                }
            }
        });
    }

    /**
     * These do nothing here; AdMob's pause and resume pause and resume the ad's playback.
     */
    public void pause() {
    }

    public void pause(Context context) {
    }

    public void resume() {
    }

    public void resume(Context context) {
    }
}
