/*
 * Plays no video: a play posts onPlayFinish at once and counts the next video as cached on the
 * following main-looper turn, while the SDK shows a video before the finish.
 */
package com.lm.videosdkshell;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lm.listener.OnPlayListenner;
import com.lm.listener.OnReadyListenner;

/**
 * Stand-in for the Lanmei ad SDK: init keeps the app key; inReady caches a video and reports
 * onIsReady (onNotReady without an app key); a play uses the cached video (onPlayFinish) and
 * then caches the next one, told again to the ready listener. Every event is posted on the main
 * looper.
 */
public class VideoSdk {

	private static String appKey;
	private static String channelId;
	private static boolean debugModel = false;
	private static boolean canPlay = false;
	private static OnReadyListenner readyListener;

	public static void init(Activity activity, String key, String channel) {
		appKey = key;
		channelId = channel;
	}

	public static void setDebugModel(boolean debug) {
		debugModel = debug;
	}

	public static void inReady(OnReadyListenner listener) {
		readyListener = listener;
		if (appKey == null || appKey.length() == 0) {
			canPlay = false;
			post(new Runnable() {
				@Override
				public void run() {
					if (readyListener != null) readyListener.onNotReady("app key is empty");
				}
			});
			return;
		}
		cacheNext();
	}

	public static boolean isCanPlay() {
		return canPlay;
	}

	public static void playInterstitialVideo(boolean isLandscape, OnPlayListenner listener) {
		play(listener);
	}

	public static void playStimulateVideo(boolean isLandscape, OnPlayListenner listener) {
		play(listener);
	}

	private static void play(final OnPlayListenner listener) {
		if (!canPlay) {
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.onPlayFail("no video ready");
				}
			});
			return;
		}
		canPlay = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onPlayFinish();
			}
		});
		cacheNext();
	}

	private static void cacheNext() {
		post(new Runnable() {
			@Override
			public void run() {
				canPlay = true;
				if (readyListener != null) readyListener.onIsReady();
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
