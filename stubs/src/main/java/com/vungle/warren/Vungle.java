// Stand-in for the Vungle ad SDK.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vungle.warren.error.VungleException;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

public final class Vungle {
    // Exception codes this stand-in reports.
    private static final int CODE_NOT_INITIALIZED = 9;
    private static final int CODE_INVALID_ARGUMENT = 2;
    private static final int CODE_AD_NOT_READY = 10;

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static boolean initialized = false;
    private static Consent consent = null;
    private static String consentMessageVersion = null;
    private static final Set<String> readyPlacements = new HashSet<String>();
    // Steps of the ad being played; they run one after another on the main looper and wait while
    // the host is paused.
    private static final Queue<Runnable> playSteps = new ArrayDeque<Runnable>();
    private static boolean stepPosted = false;
    private static boolean paused = false;

    private Vungle() {
    }

    public static void init(String appId, Context context, final InitCallback callback) {
        if (TextUtils.isEmpty(appId) || context == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(new VungleException(CODE_INVALID_ARGUMENT, "missing app id or context"));
                    }
                }
            });
            return;
        }
        // Always succeeds on the next main-looper turn with no server call, and
        // onAutoCacheAdAvailable is never called, unlike the Vungle SDK.
        post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
        Vungle.consentMessageVersion = consentMessageVersion;
    }

    public static synchronized void loadAd(final String placementId, final LoadAdCallback callback) {
        if (!initialized || TextUtils.isEmpty(placementId)) {
            final VungleException error = !initialized
                    ? new VungleException(CODE_NOT_INITIALIZED, "SDK not initialized")
                    : new VungleException(CODE_INVALID_ARGUMENT, "empty placement id");
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(placementId, error);
                    }
                }
            });
            return;
        }
        // Every valid load succeeds, whereas the Vungle SDK fetches the ad and can fail.
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (Vungle.class) {
                    readyPlacements.add(placementId);
                }
                if (callback != null) {
                    callback.onAdLoad(placementId);
                }
            }
        });
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return initialized && placementId != null && readyPlacements.contains(placementId);
    }

    public static synchronized void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        if (!canPlayAd(placementId)) {
            final VungleException error = !initialized
                    ? new VungleException(CODE_NOT_INITIALIZED, "SDK not initialized")
                    : new VungleException(CODE_AD_NOT_READY, "no ad ready for " + placementId);
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(placementId, error);
                    }
                }
            });
            return;
        }
        // A played ad is used up; the placement is playable again only after another load.
        readyPlacements.remove(placementId);
        if (callback == null) {
            return;
        }
        // Nothing is shown: the callbacks run as a fixed script, with onAdRewarded on every play
        // and never onAdClick, whereas the Vungle SDK plays the ad in its activity.
        playSteps.add(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placementId);
            }
        });
        playSteps.add(new Runnable() {
            @Override
            public void run() {
                callback.onAdViewed(placementId);
            }
        });
        playSteps.add(new Runnable() {
            @Override
            public void run() {
                callback.onAdRewarded(placementId);
            }
        });
        playSteps.add(new Runnable() {
            @Override
            public void run() {
                callback.onAdEnd(placementId, true, false);
            }
        });
        playSteps.add(new Runnable() {
            @Override
            public void run() {
                callback.onAdEnd(placementId);
            }
        });
        nextStep();
    }

    public static synchronized void onPause() {
        paused = true;
    }

    public static synchronized void onResume() {
        paused = false;
        nextStep();
    }

    private static synchronized void nextStep() {
        if (paused || stepPosted || playSteps.isEmpty()) {
            return;
        }
        stepPosted = true;
        post(new Runnable() {
            @Override
            public void run() {
                Runnable step;
                synchronized (Vungle.class) {
                    stepPosted = false;
                    if (paused) {
                        return;
                    }
                    step = playSteps.poll();
                }
                if (step != null) {
                    step.run();
                }
                nextStep();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
