// Stand-in for the Mintegral ad SDK.
package com.mintegral.msdk.activity;

/**
 * An empty activity here; the SDK's own one displays its ads.
 */
public class MTGCommonActivity extends android.app.Activity {}
