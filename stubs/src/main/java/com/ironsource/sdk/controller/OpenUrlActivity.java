// Stand-in for the IronSource ad SDK.
package com.ironsource.sdk.controller;

public class OpenUrlActivity extends android.app.Activity {}
