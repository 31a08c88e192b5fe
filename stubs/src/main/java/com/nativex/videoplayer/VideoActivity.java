package com.nativex.videoplayer;

/**
 * Stand-in for the NativeX ad SDK: the activity the SDK plays its videos in.
 */
public class VideoActivity extends android.app.Activity {}
