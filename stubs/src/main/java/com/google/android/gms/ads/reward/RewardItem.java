// Stand-in for the AdMob ad SDK.
package com.google.android.gms.ads.reward;

/**
 * The reward a rewarded video grants.
 */
public interface RewardItem {
}
