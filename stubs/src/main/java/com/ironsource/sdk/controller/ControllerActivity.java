// Stand-in for the IronSource ad SDK.
package com.ironsource.sdk.controller;

public class ControllerActivity extends android.app.Activity {}
