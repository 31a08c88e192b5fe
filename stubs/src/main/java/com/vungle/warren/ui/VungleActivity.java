// Stand-in for the Vungle ad SDK.
package com.vungle.warren.ui;

/**
 * Shows nothing, whereas the Vungle SDK plays its ads in this activity.
 */
public class VungleActivity extends android.app.Activity {}
