// Stand-in for the Centrixlink ad SDK.
package com.centrixlink.SDK;

public class FullScreenADActivity extends android.app.Activity {}
