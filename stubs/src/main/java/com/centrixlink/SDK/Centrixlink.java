// Stand-in for the Centrixlink ad SDK.
package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Centrixlink {
    private static final String TAG = "Centrixlink";
    private static Centrixlink instance;

    private final List<CentrixlinkVideoADListener> listeners = new ArrayList<>();
    private boolean debug = false;
    private boolean started = false;
    private boolean playable = false;
    private boolean showing = false;
    private String appId;

    private Centrixlink() {
    }

    public static synchronized Centrixlink sharedInstance() {
        if (instance == null) {
            instance = new Centrixlink();
        }
        return instance;
    }

    public void setDebugEnable(boolean enable) {
        debug = enable;
    }

    public void startWithAppID(Activity activity, String appID, String secretKey) {
        if (activity == null || TextUtils.isEmpty(appID) || TextUtils.isEmpty(secretKey)) {
            started = false;
            playable = false;
            log("start failed: missing activity, app id or secret key");
            post(new Runnable() {
                @Override
                public void run() {
                    for (CentrixlinkVideoADListener l : listenersCopy()) {
                        l.centrixLinkAdPlayability(false);
                    }
                }
            });
            return;
        }
        started = true;
        appId = appID;
        log("started with app id " + appID);
        loadAd();
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isAdPlayable() {
        return started && playable && !showing;
    }

    public void playAD(Activity activity) {
        if (activity == null || !isAdPlayable()) {
            final Map<String, Object> error = new HashMap<>();
            error.put("error", activity == null ? "activity is null" : "no playable ad");
            post(new Runnable() {
                @Override
                public void run() {
                    for (CentrixlinkVideoADListener l : listenersCopy()) {
                        l.centrixLinkVideoADShowFail(error);
                    }
                }
            });
            return;
        }
        playable = false;
        showing = true;
        final Map<String, Object> info = new HashMap<>();
        info.put("appID", appId);
        post(new Runnable() {
            @Override
            public void run() {
                for (CentrixlinkVideoADListener l : listenersCopy()) {
                    l.centrixLinkVideoADWillShow(info);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                for (CentrixlinkVideoADListener l : listenersCopy()) {
                    l.centrixLinkVideoADDidShow(info);
                }
            }
        });
        // Close follows display at once with no playback or user action; the Centrixlink SDK
        // closes when the video ends or the user dismisses it.
        post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                for (CentrixlinkVideoADListener l : listenersCopy()) {
                    l.centrixLinkVideoADClose(info);
                }
                // The SDK caches the next ad by itself after a show.
                loadAd();
            }
        });
    }

    private void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                // An ad becomes playable on the next main-loop turn after start or close with no
                // download, unlike the Centrixlink SDK, which fetches ads and may have none.
                playable = true;
                for (CentrixlinkVideoADListener l : listenersCopy()) {
                    l.centrixLinkAdPlayability(true);
                }
            }
        });
    }

    private List<CentrixlinkVideoADListener> listenersCopy() {
        return new ArrayList<>(listeners);
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
