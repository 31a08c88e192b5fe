package com.lm.activity;

/**
 * Stand-in for the Lanmei ad SDK: one of the activities the SDK plays its videos in.
 */
public class DialogProxyActivity extends android.app.Activity {}
