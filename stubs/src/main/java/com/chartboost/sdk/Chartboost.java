// Stand-in for the Chartboost ad SDK.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Caching a location reports didCache (or didFailToLoad before a valid start). Showing a cached
 * location plays it: display, (rewarded: complete), dismiss, close; the ad is used up, and with
 * auto-caching on the location is cached again after the close unless a cache is under way.
 */
public class Chartboost {
    /** Reward units granted for one completed rewarded video. */
    private static final int REWARD_PER_VIDEO = 1;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ChartboostDelegate delegate = null;
    private static boolean started = false;
    private static boolean autoCache = false;
    private static Activity activity = null;
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> interstitialsLoading = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();
    private static final Set<String> rewardedVideosLoading = new HashSet<String>();

    /**
     * Here a start needs only a non-empty id and signature; the Chartboost SDK sends them to its
     * servers with its requests.
     */
    public static void startWithAppId(Activity act, String appId, String appSignature) {
        activity = act;
        started = appId != null && appId.length() > 0 && appSignature != null && appSignature.length() > 0;
    }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void setAutoCacheAds(boolean enable) {
        autoCache = enable;
    }

    public static void onCreate(Activity act) {
        activity = act;
    }

    public static void onStart(Activity act) {
        activity = act;
    }

    public static void onResume(Activity act) {
        activity = act;
    }

    public static void onPause(Activity act) {
    }

    public static void onStop(Activity act) {
    }

    public static void onDestroy(Activity act) {
        if (activity == act) {
            activity = null;
        }
    }

    /**
     * An impression here plays through by itself, so there is nothing for back to close.
     */
    public static boolean onBackPressed() {
        return false;
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    /**
     * Once started, every location caches here without any request, and no-fill failures never
     * occur; the Chartboost SDK fetches an ad over the network and can fail, for example with
     * NO_AD_FOUND.
     */
    public static void cacheInterstitial(final String location) {
        if (interstitialsLoading.contains(location)) {
            return;
        }
        interstitialsLoading.add(location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                interstitialsLoading.remove(location);
                if (!started) {
                    if (delegate != null) {
                        delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                    }
                    return;
                }
                interstitials.add(location);
                if (delegate != null) {
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        if (rewardedVideosLoading.contains(location)) {
            return;
        }
        rewardedVideosLoading.add(location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                rewardedVideosLoading.remove(location);
                if (!started) {
                    if (delegate != null) {
                        delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                    }
                    return;
                }
                rewardedVideos.add(location);
                if (delegate != null) {
                    delegate.didCacheRewardedVideo(location);
                }
            }
        });
    }

    /**
     * Nothing is drawn here and no click is ever reported: the events are posted straight after
     * one another on the main looper, whereas Chartboost shows a full-screen ad and waits for the
     * user to close it.
     */
    public static void showInterstitial(final String location) {
        if (!interstitials.remove(location)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                    }
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didDisplayInterstitial(location);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didDismissInterstitial(location);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didCloseInterstitial(location);
                }
                if (autoCache && !interstitials.contains(location)) {
                    cacheInterstitial(location);
                }
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        if (!rewardedVideos.remove(location)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                    }
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didDisplayRewardedVideo(location);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    // The reward here is always REWARD_PER_VIDEO; Chartboost passes the amount set
                    // for the app in its dashboard.
                    delegate.didCompleteRewardedVideo(location, REWARD_PER_VIDEO);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didDismissRewardedVideo(location);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didCloseRewardedVideo(location);
                }
                if (autoCache && !rewardedVideos.contains(location)) {
                    cacheRewardedVideo(location);
                }
            }
        });
    }
}
