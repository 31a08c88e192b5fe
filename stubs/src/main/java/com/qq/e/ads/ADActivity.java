// Stand-in for the Guangdiantong ad SDK.
package com.qq.e.ads;

/**
 * An empty activity here; the SDK's own one hosts its ad screens.
 */
public class ADActivity extends android.app.Activity {}
