// Stand-in for the Shenqi ad SDK: the load / ready / show cycle its video and interstitial ads share.
package com.shenqi.sqsdk;

import android.app.Activity;
import android.text.TextUtils;

/**
 * One ad of a kind ("video", "interstitial", ...). A load fails before init or on an empty key,
 * and starts nothing while a load is running, an ad is ready or on screen, or once destroyed. A
 * show without an activity or a ready ad fails; otherwise play() reports it. Every listener call
 * is posted on the main looper; the hooks that make them run only when there is a listener.
 */
abstract class SQAd<L> {
    private final String key;
    private final String kind;
    final L listener;
    private boolean loading = false;
    private boolean ready = false;
    private boolean destroyed = false;

    SQAd(String key, String kind, L listener) {
        this.key = key;
        this.kind = kind;
        this.listener = listener;
    }

    abstract void loadFailed(String err);

    abstract void loaded();

    abstract void showFailed(String err);

    /** Reports a show that has started; the ad is no longer ready. */
    abstract void play();

    /** Whether a shown ad is still on screen. */
    boolean onScreen() {
        return false;
    }

    final void load() {
        if (loading || ready || onScreen() || destroyed) {
            return;
        }
        loading = true;
        SQInit.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (destroyed) {
                    return;
                }
                if (!SQInit.isInited() || TextUtils.isEmpty(key)) {
                    SQInit.log(kind + " load failed: " + key);
                    if (listener != null) {
                        loadFailed(SQInit.isInited() ? "empty " + kind + " key" : "sdk not initialized");
                    }
                    return;
                }
                ready = true;
                SQInit.log(kind + " ready: " + key);
                if (listener != null) {
                    loaded();
                }
            }
        });
    }

    final boolean isReady() {
        return ready && !destroyed;
    }

    final void show(Activity activity) {
        if (activity == null || !isReady()) {
            final String err = activity == null ? "activity is null" : kind + " not ready";
            SQInit.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        showFailed(err);
                    }
                }
            });
            return;
        }
        ready = false;
        play();
    }

    public void onDestory() {
        destroyed = true;
        ready = false;
    }
}
