// Stand-in for the Bytedance ad SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Loads ads for one context. A load with an empty code id, before TTAdSdk.init was given an app
 * id, or while the device has no network, fails through the listener's onError.
 */
public final class TTAdNative {
    static final int ERROR_INVALID_REQUEST = 40001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    private String invalidReason(AdSlot adSlot) {
        if (!TTAdSdk.isInitialized()) {
            return "sdk not initialized";
        }
        if (adSlot == null || TextUtils.isEmpty(adSlot.codeId)) {
            return "code id is empty";
        }
        return connected(context) ? null : "network unavailable";
    }

    static boolean connected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : connectivity.getAllNetworks()) {
            NetworkInfo info = connectivity.getNetworkInfo(network);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        final String reason = invalidReason(adSlot);
        if (reason != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ERROR_INVALID_REQUEST, reason);
                }
            });
            return;
        }
        // The ad is made locally once the checks pass, without a request to Bytedance's servers,
        // so load errors other than those checks never occur.
        final TTRewardVideoAd ad = new TTRewardVideoAd();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(ad);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoCached();
            }
        });
    }

    public void loadInteractionAd(AdSlot adSlot, final InteractionAdListener listener) {
        final String reason = invalidReason(adSlot);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    listener.onError(ERROR_INVALID_REQUEST, reason);
                } else {
                    listener.onInteractionAdLoad(new TTInteractionAd());
                }
            }
        });
    }

    public void loadBannerAd(AdSlot adSlot, final BannerAdListener listener) {
        final String reason = invalidReason(adSlot);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    listener.onError(ERROR_INVALID_REQUEST, reason);
                } else {
                    listener.onBannerAdLoad(new TTBannerAd(context));
                }
            }
        });
    }
}
