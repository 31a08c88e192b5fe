// Stand-in for the IronSource ad SDK.
package com.ironsource.sdk.controller;

public class InterstitialActivity extends android.app.Activity {}
