// Stand-in for the Vungle ad SDK.
package com.vungle.warren;

/**
 * Carries no settings, and playAd ignores it, unlike Vungle's AdConfig, which holds playback
 * options.
 */
public class AdConfig {
    public AdConfig() {
    }
}
