package com.xhxm.media;

/**
 * Stand-in for the Durian ad SDK: the activity the SDK plays its videos in.
 */
public class VideoVOActivity extends android.app.Activity {}
