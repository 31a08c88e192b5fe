// Stand-in for the Shenqi ad SDK.
package com.shenqi.sdk.ex;

public class AActivity extends android.app.Activity {}
