// Stand-in for the Unity Ads ad SDK.
package com.unity3d.services.ads.adunit;

/**
 * Shows nothing, whereas Unity Ads plays its ads in this activity.
 */
public class AdUnitActivity extends android.app.Activity {}
