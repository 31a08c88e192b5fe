// Stand-in for the Uniplay ad SDK: the load / show cycle its interstitial and video ads share.
package com.uniplay.adsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * A load fails on an empty pid; a failed load and a failed show end in the same listener call.
 * A show of a ready ad hands over to play(). Every listener call is posted on the main looper;
 * the hooks run only when there is a listener.
 */
abstract class FullScreenAd<L> {
    L listener;
    private boolean loading = false;
    boolean ready = false;

    abstract void failed(String message);

    abstract void adReady();

    /** Posts the listener calls of a show; the ad is no longer ready. */
    abstract void play();

    final void load(final String pid) {
        if (loading || ready) {
            return;
        }
        loading = true;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (TextUtils.isEmpty(pid)) {
                    if (listener != null) {
                        failed("pid is empty");
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    adReady();
                }
            }
        });
    }

    /** canShow: whatever else the show needs, besides a ready ad, is there. */
    final void show(boolean canShow, final String notReady) {
        if (!ready || !canShow) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        failed(notReady);
                    }
                }
            });
            return;
        }
        ready = false;
        play();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
