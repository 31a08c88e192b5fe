// Stand-in for the Mintegral ad SDK: the load / show cycle its interstitial, interstitial video and reward video handlers share.
package com.mintegral.msdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The ad of one unit id. A load fails on an empty unit id; a show without a loaded ad fails with
 * "no ad ready to show", otherwise it reports shown, then closed. The ad streams while it plays: it
 * plays to its end only on a device with a connected network. Every listener call is posted on the
 * main looper; the subclasses say which listener method each one is.
 */
public abstract class AdHandler<L> {
    private final Context context;
    private final String unitId;
    private L listener;
    private boolean loading = false;
    private boolean ready = false;

    protected AdHandler(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    protected abstract void loadFailed(String errorMsg);

    protected abstract void loaded(String unitId);

    protected abstract void showFailed(String errorMsg);

    protected abstract void shown();

    /**
     * rewardId is the one given to the show, or null for an ad without a reward; completed tells
     * whether the ad played to its end.
     */
    protected abstract void closed(String rewardId, boolean completed);

    protected final void setListener(L listener) {
        this.listener = listener;
    }

    /** The listener; the hooks below are called only while one is set. */
    protected final L listener() {
        return listener;
    }

    protected final void loadAd() {
        if (loading || ready) {
            return;
        }
        loading = true;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (TextUtils.isEmpty(unitId)) {
                    if (listener != null) {
                        loadFailed("unit id is empty");
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    loaded(unitId);
                }
            }
        });
    }

    protected final boolean hasAd() {
        return ready;
    }

    protected final void showAd(final String rewardId) {
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        showFailed("no ad ready to show");
                    }
                }
            });
            return;
        }
        ready = false;
        final boolean completed = online(context);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    shown();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    closed(rewardId, completed);
                }
            }
        });
    }

    private static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm == null ? new Network[0] : cm.getAllNetworks()) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
