/*
 * Adapts the static VideoSdk calls to the TGSDK ad interface for two ad types: plain third-party
 * video and award video. preload runs a one-time init and a readiness check, then reports the
 * result to the preload or monitor listener. show re-checks couldShow, picks the orientation from
 * the display size, reports success and starts the matching play call. The listeners stored by the
 * setters are shared state that the asynchronous play callbacks read later, so events are silently
 * dropped for any listener not set before playback. The lifecycle, cache and banner hooks do
 * nothing.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.WindowManager;

import com.lm.listener.OnPlayListenner;
import com.lm.listener.OnReadyListenner;
import com.lm.videosdkshell.VideoSdk;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

/**
 * Lanmei ad SDK adapter.
 *
 * The Lanmei SDK is driven through static calls on VideoSdk (com.lm.videosdkshell.VideoSdk):
 *
 * 1. Init: VideoSdk.init(activity, appkey, channelId)
 * 2. Ready check: VideoSdk.inReady(OnReadyListenner)
 * 3. Display: VideoSdk.playInterstitialVideo(isLandscape, OnPlayListenner)
 *             VideoSdk.playStimulateVideo(isLandscape, OnPlayListenner)
 *
 * VideoSdk OnPlayListenner callbacks are forwarded to the TGSDK
 * ITGADListener / ITGRewardVideoADListener / ITGADMonitorListener.
 */
class TGSDKADLanmei extends TGSDKADLanmeiVersion {

	/**
	 * Guards VideoSdk initialisation so only the first preload call runs it; nothing in this class
	 * resets it.
	 */
	private boolean hasInited = false;
	private ITGADListener itgadListener;
	private ITGRewardVideoADListener rewardVideoADListener;
	private ITGADMonitorListener monitorListener;
	/**
	 * Replaced on every preload call, even after init, so a pending ready callback reports to the
	 * most recently passed listener.
	 */
	private ITGPreloadListener preloadListener;

	@Override
	public void init(TGSDKAD adsdk) {
		// Lanmei VideoSdk is initialized statically in preload — nothing to do here
	}

	@Override
	public boolean checkParams(TGSDKAD adsdk) {
		// Both the app key and the three proxy activities must pass; && short-circuits, so the
		// activities are checked only when the key check succeeds.
		return TGSDKADSDKFactory.checkADSDKParams(name(), "LanmeiAppKey")
				&& checkADSDK(adsdk);
	}

	public boolean checkADSDK(TGSDKAD adsdk) {
		// Check essential activities declared in AndroidManifest
		return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.lm.activity.InterstitialVideoProxyActivity")
				&& TGSDKADSDKFactory.checkADSDKActivity(name(), "com.lm.activity.StimulateVideoProxyActivity")
				&& TGSDKADSDKFactory.checkADSDKActivity(name(), "com.lm.activity.DialogProxyActivity");
	}

	@Override
	public void preload(final Activity act, TGSDKAD adsdk, TGSDKADConfig config, ITGPreloadListener listener) {
		preloadListener = listener;
		// The flag is set before the type switch, so any later preload returns here whatever its
		// type.
		if (hasInited) return;
		hasInited = true;

		String appkey = adsdk.getFromSGPROMO("LanmeiAppKey");

		switch (config.type) {
			case TGAdType3rdVideo:
			case TGAdType3rdAward:
				// Lanmei init is static, call it here
				com.lm.videosdkshell.VideoSdk.init(act, appkey, "Yomob" + TGSDK.getInstance().channelID);
				//set debug model
				com.lm.videosdkshell.VideoSdk.setDebugModel(TGSDK.getInstance().debugEnv);
				//check preload
				com.lm.videosdkshell.VideoSdk.inReady(new OnReadyListenner() {

					@Override
					public void onIsReady() {
						if (preloadListener != null) {
							preloadListener.onVideoADLoaded(name());
						}
					}

					@Override
					public void onNotReady(String reason) {
						// A readiness failure goes to the monitor listener, not the preload
						// listener, so the preload listener hears nothing in that case.
						if (monitorListener != null) {
							monitorListener.onADFetchFailed(name(), reason);
						}
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void reloadAd(Activity act, TGSDKAD adsdk) {
		// Nothing reloads here; readiness is checked once, by preload's inReady call.
		return;
	}

	@Override
	public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
		// Returns null, so this adapter offers no price flow.
		return null;
	}

	@Override
	public boolean couldShow(TGSDKADConfig config) {
		// Both supported types ask the same VideoSdk.isCanPlay, so readiness is not tracked per
		// type here.
		switch (config.type) {
		case TGAdType3rdVideo:
			return com.lm.videosdkshell.VideoSdk.isCanPlay();
		case TGAdType3rdAward:
			return com.lm.videosdkshell.VideoSdk.isCanPlay();
		default:
			// Any other type logs a warning and falls through to return false.
			TGSDKUtil.warning(name() + " not support [" + config.scene + "] AD type");
			break;
		}
		return false;
	}

	@Override
	public String name() {
		return "lanmei";
	}

	@Override
	public String platformId() {
		return ADPlatform.PLATFORM_LANMEI;
	}

	@Override
	public void setADListener(ITGADListener listener) {
		itgadListener = listener;
	}

	@Override
	public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
		rewardVideoADListener = listener;
	}

	@Override
	public void setADMonitorListener(ITGADMonitorListener listener) {
		monitorListener = listener;
	}

	@Override
	public void show(final Activity act, TGSDKAD adsdk, TGSDKADConfig config) {
		// On a false result the ad listener gets onShowFailed and nothing is played.
		if (!couldShow(config)) {
			if (null != itgadListener) {
				itgadListener.onShowFailed(name(), "couldShow return false");
			}
			return;
		}

		// Portrait is the default; a 1920x1080 display gives x > y and so landscape, while
		// 1080x1920 or a square display stays portrait.
		boolean isLandscape = false;
		try {
			WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
			if (wm != null) {
				Point size = new Point();
				wm.getDefaultDisplay().getSize(size);
				isLandscape = size.x > size.y;
			}
		} catch (Exception ignored) {
			// Fall back to portrait if we can't determine orientation
		}

		switch (config.type) {
		case TGAdType3rdVideo:
			// onShowSuccess is sent before playback starts, so a later onPlayFail produces
			// onShowFailed after a success has already been reported.
			if (com.lm.videosdkshell.VideoSdk.isCanPlay()) {
				if (null != itgadListener) {
					itgadListener.onShowSuccess(name());
				}
				com.lm.videosdkshell.VideoSdk.playInterstitialVideo(isLandscape, interstitialPlayListener);
			} else if (null != itgadListener) {
				itgadListener.onShowFailed(name(), name() + " Interstitial not ready");
			}
			break;
		case TGAdType3rdAward:
			if (com.lm.videosdkshell.VideoSdk.isCanPlay()) {
				if (null != itgadListener) {
					itgadListener.onShowSuccess(name());
				}
				com.lm.videosdkshell.VideoSdk.playStimulateVideo(isLandscape, rewardPlayListener);
			} else if (null != itgadListener) {
				itgadListener.onShowFailed(name(), name() + " RewardVideo not ready");
			}
			break;
		// Unsupported types never get here, because couldShow already returned false for them and
		// show returned early.
		default:
			break;
		}
	}

	/**
	 * This and the hooks below are no-ops; banner ads are not supported, so the banner listener
	 * passed in is dropped.
	 */
	@Override
	public void back(Activity act) {
		return;
	}

	@Override
	public void onStart(Activity act) {
		return;
	}

	@Override
	public void onStop(Activity act) {
		return;
	}

	@Override
	public void onPause(Activity act) {
		return;
	}

	@Override
	public void onResume(Activity act) {
		return;
	}

	@Override
	public void onDestroy(Activity act) {
		return;
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		return;
	}

	@Override
	public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
		return;
	}

	@Override
	public void cleanCache() {
		return;
	}

	@Override
	public void setBannerADListener(ITGBannerADListener listener) {
		return;
	}

	@Override
	public void closeBanner() {
		return;
	}

	// OnPlayListenner callbacks - Interstitial ad
	private OnPlayListenner interstitialPlayListener = new OnPlayListenner() {
		@Override
		public void onPlayFinish() {
			// A finished interstitial reports complete, then close, and gives no award.
			TGSDKUtil.debug("Lanmei InterstitialVideo onPlayFinish");
			if (itgadListener != null) {
				itgadListener.onADComplete(name());
				itgadListener.onADClose(name());
			}
		}

		@Override
		public void onPlayFail(String reason) {
			TGSDKUtil.debug("Lanmei InterstitialVideo onPlayFail: " + reason);
			if (itgadListener != null) {
				// Failure is reported only as onShowFailed; no close event follows.
				itgadListener.onShowFailed(name(), reason);
			}
		}

		@Override
		public void onDownloadAction() {
			TGSDKUtil.debug("Lanmei InterstitialVideo onDownloadAction");
			if (itgadListener != null) {
				// A download action is reported as an ad click.
				itgadListener.onADClick(name());
			}
		}

		@Override
		public void onVideoDetailClose() {
			// Not used
		}
	};

	// OnPlayListenner callbacks - Reward ad
	private OnPlayListenner rewardPlayListener = new OnPlayListenner() {
		@Override
		public void onPlayFinish() {
			// The order is: award to the monitor, then complete, then award success, and close
			// last, so every listener has the award before the close.
			TGSDKUtil.debug("Lanmei rewardVideo onPlayFinish");
			if (null != monitorListener) {
				monitorListener.onADAward(true, name());
			}
			if (itgadListener != null) {
				itgadListener.onADComplete(name());
			}
			if (rewardVideoADListener != null) {
				rewardVideoADListener.onADAwardSuccess(name());
			}
			if (itgadListener != null) {
				itgadListener.onADClose(name());
			}
		}

		@Override
		public void onPlayFail(String reason) {
			TGSDKUtil.debug("Lanmei rewardVideo onPlayFail: " + reason);
			if (itgadListener != null) {
				itgadListener.onShowFailed(name(), reason);
			}
		}

		@Override
		public void onDownloadAction() {
			TGSDKUtil.debug("Lanmei rewardVideo onDownloadAction");
			if (itgadListener != null) {
				itgadListener.onADClick(name());
			}
		}

		@Override
		public void onVideoDetailClose() {
			// Only logged; no close event is sent from here.
			TGSDKUtil.debug("Lanmei onVideoDetailClose: ");
		}
	};
}
