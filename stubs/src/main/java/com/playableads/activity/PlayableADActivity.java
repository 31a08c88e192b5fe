// Stand-in for the Zplayads ad SDK.
package com.playableads.activity;

/**
 * An empty activity here; the SDK's own one presents its playable ads.
 */
public class PlayableADActivity extends android.app.Activity {}
