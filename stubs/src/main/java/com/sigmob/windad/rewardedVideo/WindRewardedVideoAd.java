// Stand-in for the Sigmob ad SDK.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;

import java.util.Map;

public class WindRewardedVideoAd {
    private final WindRewardAdRequest request;
    private WindRewardedVideoAdListener listener;
    private boolean loading = false;
    private boolean ready = false;

    public WindRewardedVideoAd(Activity activity, WindRewardAdRequest request) {
        this.request = request;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (loading || ready) {
            return;
        }
        loading = true;
        final String placementId = request == null ? null : request.placementId;
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (!WindAds.sharedAds().isStarted() || TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onVideoAdLoadError(new WindAdError(1,
                                TextUtils.isEmpty(placementId) ? "empty placement id" : "sdk not started"), placementId);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onVideoAdPreLoadSuccess(placementId);
                }
                ready = true;
                if (listener != null) {
                    listener.onVideoAdLoadSuccess(placementId);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity, Map<String, String> options) {
        final String placementId = request == null ? null : request.placementId;
        if (activity == null || !ready) {
            final WindAdError error = new WindAdError(2, activity == null ? "activity is null" : "ad not ready");
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoAdPlayError(error, placementId);
                    }
                }
            });
            return;
        }
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdPlayStart(placementId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdPlayEnd(placementId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdClosed(new WindRewardInfo(true), placementId);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
