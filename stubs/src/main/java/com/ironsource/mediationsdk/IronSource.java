// Stand-in for the IronSource ad SDK.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.UUID;

/**
 * One interstitial and one rewarded video. init with an app key makes the rewarded video
 * available (and again after each close); without a key it stays unavailable and interstitial
 * loads fail. loadInterstitial makes the interstitial ready until it is shown. A show reports
 * opened and show succeeded then closed (interstitial), or opened, started, ended, rewarded then
 * closed (rewarded video); a show of an ad that is not ready reports a show failure.
 */
public final class IronSource {
    private static final int ERROR_NOT_INITIALIZED = 508;
    private static final int ERROR_NO_ADS_TO_SHOW = 509;

    /**
     * A random UUID made once per process, so it changes on every launch; the SDK's own
     * getAdvertiserId gives the device's advertising id.
     */
    private static final String advertiserId = UUID.randomUUID().toString();

    private static volatile String userId;
    private static volatile String appKey;
    private static volatile RewardedVideoListener rewardedVideoListener;
    private static volatile InterstitialListener interstitialListener;
    private static volatile boolean interstitialLoading = false;
    private static volatile boolean interstitialReady = false;
    private static volatile boolean rewardedVideoAvailable = false;

    private IronSource() {
    }

    public static String getAdvertiserId(Context context) {
        return advertiserId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void init(Activity activity, String key) {
        if (TextUtils.isEmpty(key)) {
            postRewarded(new RewardedEvent() {
                @Override
                public void send(RewardedVideoListener listener) {
                    listener.onRewardedVideoAvailabilityChanged(false);
                }
            });
            return;
        }
        appKey = key;
        // Availability is posted for the next main-looper turn with nothing downloaded; with the
        // SDK, a rewarded video becomes available only after an ad has been fetched.
        loadRewardedVideo();
    }

    private static void loadRewardedVideo() {
        postRewarded(new RewardedEvent() {
            @Override
            public void send(RewardedVideoListener listener) {
                listener.onRewardedVideoAvailabilityChanged(true);
            }

            @Override
            public void before() {
                rewardedVideoAvailable = true;
            }
        });
    }

    public static void loadInterstitial() {
        if (interstitialLoading) {
            return;
        }
        interstitialLoading = true;
        final boolean initialized = !TextUtils.isEmpty(appKey);
        postInterstitial(new InterstitialEvent() {
            @Override
            public void before() {
                interstitialLoading = false;
                if (initialized) {
                    interstitialReady = true;
                }
            }

            @Override
            public void send(InterstitialListener listener) {
                if (initialized) {
                    listener.onInterstitialAdReady();
                } else {
                    listener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALIZED, "init has not been called with an app key"));
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        showInterstitial(null);
    }

    /**
     * placementName is ignored, and opened, show succeeded and closed are all posted at once; the
     * SDK shows a real ad and reports closed only after the user closes it.
     */
    public static void showInterstitial(String placementName) {
        if (!interstitialReady) {
            postInterstitial(new InterstitialEvent() {
                @Override
                public void send(InterstitialListener listener) {
                    listener.onInterstitialAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "no interstitial is ready"));
                }
            });
            return;
        }
        interstitialReady = false;
        postInterstitial(new InterstitialEvent() {
            @Override
            public void send(InterstitialListener listener) {
                listener.onInterstitialAdOpened();
            }
        });
        postInterstitial(new InterstitialEvent() {
            @Override
            public void send(InterstitialListener listener) {
                listener.onInterstitialAdShowSucceeded();
            }
        });
        postInterstitial(new InterstitialEvent() {
            @Override
            public void send(InterstitialListener listener) {
                listener.onInterstitialAdClosed();
            }
        });
    }

    public static void showRewardedVideo() {
        showRewardedVideo(null);
    }

    public static void showRewardedVideo(String placementName) {
        if (!rewardedVideoAvailable) {
            postRewarded(new RewardedEvent() {
                @Override
                public void send(RewardedVideoListener listener) {
                    listener.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "no rewarded video is available"));
                }
            });
            return;
        }
        rewardedVideoAvailable = false;
        final Placement placement = new Placement(placementName);
        postRewarded(new RewardedEvent() {
            @Override
            public void send(RewardedVideoListener listener) {
                listener.onRewardedVideoAdOpened();
            }
        });
        postRewarded(new RewardedEvent() {
            @Override
            public void send(RewardedVideoListener listener) {
                listener.onRewardedVideoAdStarted();
            }
        });
        postRewarded(new RewardedEvent() {
            @Override
            public void send(RewardedVideoListener listener) {
                listener.onRewardedVideoAdEnded();
            }
        });
        // Here the reward always comes before closed; the SDK may report the reward after closed.
        postRewarded(new RewardedEvent() {
            @Override
            public void send(RewardedVideoListener listener) {
                listener.onRewardedVideoAdRewarded(placement);
            }
        });
        postRewarded(new RewardedEvent() {
            @Override
            public void send(RewardedVideoListener listener) {
                listener.onRewardedVideoAdClosed();
            }
        });
        loadRewardedVideo();
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    private abstract static class InterstitialEvent {
        void before() {
        }

        abstract void send(InterstitialListener listener);
    }

    private abstract static class RewardedEvent {
        void before() {
        }

        abstract void send(RewardedVideoListener listener);
    }

    private static void postInterstitial(final InterstitialEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                event.before();
                InterstitialListener listener = interstitialListener;
                if (listener != null) {
                    event.send(listener);
                }
            }
        });
    }

    private static void postRewarded(final RewardedEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                event.before();
                RewardedVideoListener listener = rewardedVideoListener;
                if (listener != null) {
                    event.send(listener);
                }
            }
        });
    }
}
