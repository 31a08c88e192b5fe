package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the NativeX ad SDK: createSession with an app id opens a session; fetchAd then
 * caches the placement (FETCHED; ERROR without a session); showAd shows a fetched placement:
 * BEFORE_DISPLAY, DISPLAYED, IMPRESSION_CONFIRMED, VIDEO_COMPLETED,
 * AD_CONVERTED (and onRedeem to the reward listener), DISMISSED. Every event is posted on the
 * main looper.
 */
public class MonetizationManager {

    private static boolean loggingEnabled = false;
    private static RewardListener rewardListener;
    private static String sessionId;
    private static final Set<String> fetched = new HashSet<String>();
    private static final Set<String> fetching = new HashSet<String>();

    /**
     * Here this only stores the flag, and nothing logs.
     */
    public static void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }

    public static void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }

    /**
     * Here the session is made locally with a random id, and the offer wall is always reported as
     * disabled; the SDK creates sessions through its server.
     */
    public static void createSession(Context context, String appId, final SessionListener listener) {
        final boolean success = appId != null && appId.length() > 0;
        final String id = success ? UUID.randomUUID().toString() : null;
        post(new Runnable() {
            @Override
            public void run() {
                sessionId = id;
                if (listener != null) listener.createSessionCompleted(success, false, id);
            }
        });
    }

    public static void fetchAd(Activity activity, final String placement, OnAdEventV2 listener) {
        if (sessionId == null) {
            event(listener, AdEvent.ERROR, placement, "no session");
            return;
        }
        synchronized (fetched) {
            if (fetched.contains(placement) || fetching.contains(placement)) {
                event(listener, AdEvent.ALREADY_FETCHED, placement, placement + " already fetched");
                return;
            }
            fetching.add(placement);
        }
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (fetched) {
                    fetching.remove(placement);
                    fetched.add(placement);
                }
            }
        });
        event(listener, AdEvent.FETCHED, placement, placement + " fetched");
    }

    public static boolean isAdReady(String placement) {
        synchronized (fetched) {
            return fetched.contains(placement);
        }
    }

    /**
     * Here every show runs its whole event sequence at once and displays nothing, so conversion
     * and reward always follow; the SDK shows the ad and reports these as the user watches.
     */
    public static void showAd(Activity activity, final String placement, OnAdEventV2 listener) {
        boolean ready;
        synchronized (fetched) {
            ready = fetched.remove(placement);
        }
        if (!ready) {
            event(listener, AdEvent.NO_AD, placement, placement + " not fetched");
            return;
        }
        event(listener, AdEvent.BEFORE_DISPLAY, placement, "");
        event(listener, AdEvent.DISPLAYED, placement, "");
        event(listener, AdEvent.IMPRESSION_CONFIRMED, placement, "");
        event(listener, AdEvent.VIDEO_COMPLETED, placement, "");
        event(listener, AdEvent.AD_CONVERTED, placement, "");
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) rewardListener.onRedeem(new RedeemRewardData(placement));
            }
        });
        event(listener, AdEvent.DISMISSED, placement, "");
    }

    private static void event(final OnAdEventV2 listener, final AdEvent event, final String placement, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onEvent(event, new AdInfo(placement), message);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
