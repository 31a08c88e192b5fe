// Stand-in for the Uniplay ad SDK.
package com.uniplay.adsdk;

public class AdActivity extends android.app.Activity {}
