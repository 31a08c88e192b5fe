// Stand-in for the AdColony ad SDK.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * configure() readies one ad per zone and reports each zone through the availability listeners
 * (false for every zone when the app id or that zone id is empty). A zone's ad is taken when it
 * is shown (availability false) and the zone is filled again once the play has finished.
 */
public class AdColony {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    private static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    private static final Set<String> zones = new HashSet<String>();
    private static final Map<String, Boolean> ready = new HashMap<String, Boolean>();
    private static String appId = null;
    private static Activity activity = null;

    public static void configure(Activity act, String clientOptions, String app, String... zoneIds) {
        activity = act;
        appId = app;
        if (zoneIds == null) {
            return;
        }
        for (String zone : zoneIds) {
            final String zoneId = zone;
            if (isEmpty(appId) || isEmpty(zoneId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifyAvailability(false, zoneId);
                    }
                });
            } else {
                zones.add(zoneId);
                // No network request is made, and the zone is filled on the next main-looper turn;
                // the SDK downloads its ads, so a zone there can stay empty.
                fill(zoneId);
            }
        }
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        if (listener != null && !availabilityListeners.contains(listener)) {
            availabilityListeners.add(listener);
        }
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        if (listener != null && !v4vcListeners.contains(listener)) {
            v4vcListeners.add(listener);
        }
    }

    public static void pause() {
        // the host activity is paused; nothing is playing in the background here
    }

    public static void resume(Activity act) {
        if (act != null) {
            activity = act;
        }
    }

    static void post(Runnable r) {
        handler.post(r);
    }

    static void fill(final String zoneId) {
        if (isEmpty(appId) || !zones.contains(zoneId)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                ready.put(zoneId, Boolean.TRUE);
                notifyAvailability(true, zoneId);
            }
        });
    }

    static boolean takeAd(final String zoneId) {
        if (zoneId == null || !Boolean.TRUE.equals(ready.get(zoneId))) {
            return false;
        }
        ready.put(zoneId, Boolean.FALSE);
        post(new Runnable() {
            @Override
            public void run() {
                notifyAvailability(false, zoneId);
            }
        });
        return true;
    }

    static void reward(AdColonyV4VCReward reward) {
        for (AdColonyV4VCListener l : new ArrayList<AdColonyV4VCListener>(v4vcListeners)) {
            l.onAdColonyV4VCReward(reward);
        }
    }

    private static void notifyAvailability(boolean available, String zoneId) {
        for (AdColonyAdAvailabilityListener l : new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners)) {
            l.onAdColonyAdAvailabilityChange(available, zoneId);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
