package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apptracker.android.listener.AppModuleListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Leadbolt ad SDK: startSession keeps the app key; loadModuleToCache caches a
 * placement (onModuleCached, or onModuleFailed without a session key); loadModule shows a cached
 * placement (onModuleLoaded, onMediaFinished(true) for "video", onModuleClosed) and, with auto
 * cache on, caches it again. Every event is posted on the main looper.
 */
public class AppTracker {

    public static final boolean ENABLE_AUTO_CACHE = true;

    private static AppModuleListener moduleListener;
    private static String appKey;
    private static boolean autoCache = false;
    private static final Set<String> cached = new HashSet<String>();

    public static void setModuleListener(AppModuleListener listener) {
        moduleListener = listener;
    }

    public static void startSession(Context context, String key, boolean enableAutoCache) {
        appKey = key;
        autoCache = enableAutoCache;
    }

    public static void loadModuleToCache(Context context, final String placement) {
        if (appKey == null || appKey.length() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (moduleListener != null) moduleListener.onModuleFailed(placement, "no session: app key is empty", true);
                }
            });
            return;
        }
        // Caching succeeds on the next main-loop turn with no ad request, whereas the Leadbolt SDK
        // downloads the ad and can fail for network or inventory reasons.
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (cached) {
                    cached.add(placement);
                }
                if (moduleListener != null) moduleListener.onModuleCached(placement);
            }
        });
    }

    public static boolean isAdReady(String placement) {
        synchronized (cached) {
            return cached.contains(placement);
        }
    }

    public static void loadModule(final Context context, final String placement) {
        boolean ready;
        synchronized (cached) {
            ready = cached.remove(placement);
        }
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (moduleListener != null) moduleListener.onModuleFailed(placement, "placement not cached", false);
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (moduleListener != null) moduleListener.onModuleLoaded(placement);
            }
        });
        if ("video".equals(placement)) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Video always reports a completed view, unlike Leadbolt's SDK, where
                    // completion depends on the user.
                    if (moduleListener != null) moduleListener.onMediaFinished(true);
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (moduleListener != null) moduleListener.onModuleClosed(placement);
            }
        });
        if (autoCache) {
            loadModuleToCache(context, placement);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
