// Stand-in for the Zplayads ad SDK.
package com.playableads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class PlayableAds {
    private static final int ERROR_INVALID_ID = 1;
    private static final int ERROR_NO_AD = 2;

    private static PlayableAds instance;

    private String appId;
    private final Set<String> loading = new HashSet<>();
    private final Set<String> loaded = new HashSet<>();

    private PlayableAds() {
    }

    public static synchronized PlayableAds init(Context context, String appId) {
        PlayableAds ads = getInstance();
        ads.appId = appId;
        return ads;
    }

    public static synchronized PlayableAds getInstance() {
        if (instance == null) {
            instance = new PlayableAds();
        }
        return instance;
    }

    /**
     * Here any non-empty unit loads at once with no request, so only empty ids fail; the SDK can
     * also fail when it has no ad to serve.
     */
    public void requestPlayableAds(final String adUnitId, final PlayPreloadingListener listener) {
        final String requestAppId = appId;
        if (!TextUtils.isEmpty(adUnitId)) {
            if (loading.contains(adUnitId) || loaded.contains(adUnitId)) {
                return;
            }
            loading.add(adUnitId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                loading.remove(adUnitId);
                if (TextUtils.isEmpty(requestAppId) || TextUtils.isEmpty(adUnitId)) {
                    if (listener != null) {
                        listener.onLoadFailed(ERROR_INVALID_ID, "app id or ad unit id is empty");
                    }
                    return;
                }
                loaded.add(adUnitId);
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        });
    }

    public boolean canPresentAd(String adUnitId) {
        return adUnitId != null && loaded.contains(adUnitId);
    }

    /**
     * Nothing is played here, and the incentive always fires; the SDK shows the playable ad and
     * rewards only one the user has finished.
     */
    public void presentPlayableAD(String adUnitId, final PlayLoadingListener listener) {
        if (!canPresentAd(adUnitId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdsError(ERROR_NO_AD, "no ad ready to present");
                    }
                }
            });
            return;
        }
        loaded.remove(adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoStart();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoFinished();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.playableAdsIncentive();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
