// Stand-in for the Shenqi ad SDK.
package com.shenqi.sdk.ex;

public class VActivity extends android.app.Activity {}
