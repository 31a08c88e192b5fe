// Stand-in for the Bytedance ad SDK.
package com.bytedance.sdk.openadsdk.stub.activity;

public class Stub_Standard_Activity extends android.app.Activity {}
