// Stand-in for the AdMob ad SDK.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Keeps the app id given to initialize.
 */
public final class MobileAds {
    private static volatile String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call here makes a new ad; AdMob returns one shared instance.
        return new RewardedVideoAd(context);
    }
}
