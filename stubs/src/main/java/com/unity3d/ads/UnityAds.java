// Stand-in for the Unity Ads ad SDK.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UnityAds {
    private static final String TAG = "UnityAds";

    public enum PlacementState {
        READY,
        NOT_AVAILABLE,
        DISABLED,
        WAITING,
        NO_FILL
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        VIDEO_PLAYER_ERROR,
        INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED,
        FILE_IO_ERROR,
        DEVICE_ID_ERROR,
        SHOW_ERROR,
        INTERNAL_ERROR
    }

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR,
        INVALID_ARGUMENT
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED,
        INTERNAL_ERROR,
        INVALID_ARGUMENT
    }

    private static final List<IUnityAdsListener> listeners = new ArrayList<IUnityAdsListener>();
    private static final Map<String, PlacementState> states = new HashMap<String, PlacementState>();
    private static boolean initialized = false;
    private static boolean debugMode = false;

    private UnityAds() {
    }

    public static void initialize(Context context, final String gameId, boolean testMode,
                                  boolean enablePerPlacementLoad, final IUnityAdsInitializationListener listener) {
        if (context == null || TextUtils.isEmpty(gameId)) {
            log("initialize failed: missing context or game id");
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "missing context or game id");
                    }
                }
            });
            return;
        }
        // Any context with a non-empty game id succeeds on the next main-looper turn with no
        // network call, and testMode and enablePerPlacementLoad are ignored, unlike Unity Ads,
        // which contacts its servers and serves test ads in test mode.
        post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                log("initialized: " + gameId);
                if (listener != null) {
                    listener.onInitializationComplete();
                }
            }
        });
    }

    public static synchronized void addListener(IUnityAdsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static synchronized void load(final String placementId, final IUnityAdsLoadListener listener) {
        if (!initialized || TextUtils.isEmpty(placementId)) {
            final UnityAdsLoadError error = initialized ? UnityAdsLoadError.INVALID_ARGUMENT : UnityAdsLoadError.INITIALIZE_FAILED;
            final String message = initialized ? "empty placement id" : "not initialized";
            log("load failed: " + placementId + ", " + message);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUnityAdsFailedToLoad(placementId, error, message);
                    }
                }
            });
            return;
        }
        if (states.get(placementId) == PlacementState.READY || states.get(placementId) == PlacementState.WAITING) {
            return;
        }
        states.put(placementId, PlacementState.WAITING);
        // Every valid load becomes READY on the next main-looper turn, so a failed load is never
        // reported, whereas Unity Ads fetches the ad and its loads can fail.
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (UnityAds.class) {
                    states.put(placementId, PlacementState.READY);
                }
                log("ready: " + placementId);
                if (listener != null) {
                    listener.onUnityAdsAdLoaded(placementId);
                }
                for (IUnityAdsListener l : listenersCopy()) {
                    l.onUnityAdsReady(placementId);
                }
            }
        });
    }

    public static synchronized PlacementState getPlacementState(String placementId) {
        PlacementState state = placementId == null ? null : states.get(placementId);
        return state == null ? PlacementState.NOT_AVAILABLE : state;
    }

    public static boolean isReady(String placementId) {
        return getPlacementState(placementId) == PlacementState.READY;
    }

    public static synchronized void show(Activity activity, final String placementId) {
        if (activity == null || !isReady(placementId)) {
            final String message = activity == null ? "activity is null" : "placement " + placementId + " not ready";
            post(new Runnable() {
                @Override
                public void run() {
                    for (IUnityAdsListener l : listenersCopy()) {
                        l.onUnityAdsError(UnityAdsError.SHOW_ERROR, message);
                    }
                }
            });
            return;
        }
        // A shown ad is used up; the placement is ready again only after another load.
        states.put(placementId, PlacementState.NOT_AVAILABLE);
        // No ad activity opens here: start and a COMPLETED finish are posted at once, so SKIPPED
        // and ERROR finishes never occur, unlike Unity Ads, which plays the ad in its own
        // activity.
        post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener l : listenersCopy()) {
                    l.onUnityAdsStart(placementId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener l : listenersCopy()) {
                    l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            }
        });
    }

    private static synchronized List<IUnityAdsListener> listenersCopy() {
        return new ArrayList<IUnityAdsListener>(listeners);
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
