// Stand-in for the Sigmob ad SDK.
package com.sigmob.sdk.base.common;

/**
 * Empty here; the SDK's AdActivity is where its ads are shown.
 */
public class AdActivity extends android.app.Activity {}
