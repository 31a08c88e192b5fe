package com.xhxm.media;

/**
 * Stand-in for the Durian ad SDK: the activity the SDK plays its videos in.
 */
public class VideoActivity extends android.app.Activity {}
