package com.lm.listener;

/**
 * Stand-in for the Lanmei ad SDK: tells whether a video is cached and ready to play.
 */
public interface OnReadyListenner {
	void onIsReady();

	void onNotReady(String reason);
}
