package com.lm.listener;

/**
 * Stand-in for the Lanmei ad SDK: the events of one video play.
 */
public interface OnPlayListenner {
	void onPlayFinish();

	void onPlayFail(String reason);

	void onDownloadAction();

	void onVideoDetailClose();
}
