// Stand-in for the AdMob ad SDK.
package com.google.ads.mediation.admob;

/**
 * Names the network that an extras bundle given to AdRequest.Builder.addNetworkExtrasBundle is for.
 */
public final class AdMobAdapter {
}
