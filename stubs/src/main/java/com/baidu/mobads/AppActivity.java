// Stand-in for the Baidu ad SDK.
package com.baidu.mobads;

public class AppActivity extends android.app.Activity {}
