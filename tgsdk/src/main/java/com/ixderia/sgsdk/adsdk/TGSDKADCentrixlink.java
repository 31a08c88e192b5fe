/*
 * Adapts the Centrixlink video SDK to the ITGSDKAD contract, and serves only rewarded
 * (TGAdType3rdAward) ads. preload must run first with a non-null activity. It starts the shared
 * Centrixlink instance once and registers eventListener, which turns SDK callbacks into calls on
 * the listeners the setters stored. show plays an ad only when couldShow finds one playable, and
 * the result arrives later through eventListener. The hasCallReward flag links the show and close
 * callbacks so that reward and completion fire once per displayed ad.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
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

import java.util.Iterator;
import java.util.Map;

public class TGSDKADCentrixlink extends TGSDKADCentrixlinkVersion {
	private boolean hasInited = false;
	private ITGADListener listener = null;
	private ITGPreloadListener preloadListener = null;
	private ITGRewardVideoADListener rewardAdListener = null;
	private ITGADMonitorListener monitorListener = null;

	private Centrixlink centrixlink;
	/**
	 * Starts false, is reset to false by DidShow, and is set true at the end of each close, so a
	 * repeated close without a new show skips reward and completion.
	 */
	private boolean hasCallReward = false;

	@Override
	public void init(TGSDKAD ad) {

	}

	@Override
	public boolean checkParams(TGSDKAD ad) {
		// Short-circuits: both SGPROMO keys must be configured before the full-screen activity
		// declaration is checked.
		return TGSDKADSDKFactory.checkADSDKParams(name(), "CentrixlinkRTBAppID")
				&& TGSDKADSDKFactory.checkADSDKParams(name(), "CentrixlinkRTBSecretKey")
				&& checkADSDK(ad);
	}

	@Override
	public boolean checkADSDK(TGSDKAD ad) {
		return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.centrixlink.SDK.FullScreenADActivity");
	}

	@Override
	public String name() {
		return "centrixlink";
	}

	@Override
	public String platformId() {
		return ADPlatform.PLATFORM_CENTRIXLINK;
	}

	@Override
	public void preload(Activity activity, TGSDKAD ad, TGSDKADConfig cfg, ITGPreloadListener l) {
		// A null argument keeps the previous listener; the setListener methods below follow the
		// same rule, so no listener can be cleared.
		if(null != l){
			preloadListener = l;
		}

		if (!hasInited) {
			// Returns before hasInited is set, so a later call with an activity can still start
			// the SDK.
			if(activity == null){
				return;
			}
			hasInited = true;
			centrixlink = Centrixlink.sharedInstance();
			centrixlink.setDebugEnable(TGSDK.getInstance().debugEnv);
			String centrixlinkAppID = ad.getFromSGPROMO("CentrixlinkRTBAppID");
			String centrixlinkSecretKey = ad.getFromSGPROMO("CentrixlinkRTBSecretKey");
			centrixlink.startWithAppID(activity, centrixlinkAppID, centrixlinkSecretKey);
			// eventListener is already non-null here because field initializers run at
			// construction, before any preload call.
			centrixlink.addEventListeners(eventListener);
		}
	}

	/**
	 * Centrixlink 视频广告事件回调
	 */
	private CentrixlinkVideoADListener eventListener = new CentrixlinkVideoADListener() {
		@Override
		public void centrixLinkAdPlayability(boolean playability) {
			TGSDKUtil.debug("CentrixLink centrixLinkHasPreloadAD");

			// Only a playable state reports a load; a false playability is ignored.
			if (null != preloadListener && playability) {
				preloadListener.onVideoADLoaded(TGSDKADCentrixlink.this.name());
			}
		}


		@Override
		public void centrixLinkVideoADWillShow(Map map) {
			TGSDKUtil.debug("CentrixLink centrixLinkVideoADWillShow");

			if (null != listener) {
				listener.onShowSuccess(TGSDKADCentrixlink.this.name());
			}
		}

		@Override
		public void centrixLinkVideoADDidShow(Map map) {
			TGSDKUtil.debug("CentrixLink centrixLinkVideoADDidShow");
			hasCallReward = false;
		}

		@Override
		public void centrixLinkVideoADClose(Map map) {
			TGSDKUtil.debug("CentrixLink centrixLinkVideoADClose");

			// The reward is granted on close without checking how far playback went.
			if (!hasCallReward && null != rewardAdListener) {
				rewardAdListener.onADAwardSuccess(TGSDKADCentrixlink.this.name());
			}

			if (!hasCallReward && monitorListener != null) {
				monitorListener.onADAward(true, TGSDKADCentrixlink.this.name());
			}

			if (null != listener) {
				// Completion precedes close and is sent only on the first close after a show,
				// while onADClose is sent on every close.
				if (!hasCallReward) {
					listener.onADComplete(TGSDKADCentrixlink.this.name());
				}
				listener.onADClose(TGSDKADCentrixlink.this.name());
			}

			// centrixlink is non-null here because the listener is registered only after it is
			// assigned. If another ad is already playable, it is reported as loaded again.
			if (null != preloadListener && centrixlink.isAdPlayable()) {
				preloadListener.onVideoADLoaded(TGSDKADCentrixlink.this.name());
			}

			hasCallReward = true;
		}

		@Override
		public void centrixLinkVideoADShowFail(Map map) {
			StringBuffer errBuf = new StringBuffer("CentrixLink centrixLinkVideoADShowFail: ");
			// Entries are appended with no separator between them. For a map {code=5}, err becomes
			// the prefix plus "{code : 5}". A null or empty map leaves only the prefix.
			if (null != map && !map.isEmpty()) {
				errBuf.append("{");
				Iterator iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) iterator.next();
					Object key = entry.getKey();
					Object value = entry.getValue();
					errBuf.append(String.valueOf(key));
					errBuf.append(" : ");
					errBuf.append(String.valueOf(value));
				}
				errBuf.append("}");
			}

			String err = errBuf.toString();
			TGSDKUtil.warning(err);
			if (null != listener) {
				listener.onShowFailed(TGSDKADCentrixlink.this.name(), err);
			}
		}

		@Override
		public void centrixLinkVideoADAction(Map map) {
			TGSDKUtil.debug("CentrixLink centrixLinkVideoADAction");
			if (null != listener) {
				listener.onADClick(TGSDKADCentrixlink.this.name());
			}
		}
	};

	@Override
	public void reloadAd(Activity activity, TGSDKAD ad) {

	}

	@Override
	public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig cfg) {
		return null;
	}

	@Override
	public boolean couldShow(TGSDKADConfig cfg) {
		switch (cfg.type) {
			case TGAdType3rdAward:
				// Returns false until preload has started the SDK, because centrixlink is still
				// null before then.
				return null != centrixlink && centrixlink.isAdPlayable();
			default:
				TGSDKUtil.warning(name() + " not support ["+cfg.scene+"] AD type");
				return false;
		}
	}

	@Override
	public void setADListener(ITGADListener l) {
		if (l != null) {
			listener = l;
		}
	}

	@Override
	public void setRewardVideoADListener(ITGRewardVideoADListener l) {
		if (l != null) {
			rewardAdListener = l;
		}
	}

	@Override
	public void setADMonitorListener(ITGADMonitorListener l) {
		if (l != null) {
			monitorListener = l;
		}
	}

	@Override
	public void show(Activity activity, TGSDKAD ad, TGSDKADConfig cfg) {
		if (couldShow(cfg)) {
			switch (cfg.type){
				case TGAdType3rdAward:
					if (centrixlink != null) {
						// The outcome of playback arrives later through the eventListener
						// callbacks.
						centrixlink.playAD(activity);
					}
					break;
				default:
					break;
			}
		} else {
			if (listener != null) {
				// This failure is reported synchronously, unlike show failures from the SDK, which
				// arrive through centrixLinkVideoADShowFail.
				listener.onShowFailed(name(), "couldShow return false");
			}
		}
	}

	@Override
	public void setBannerADListener(ITGBannerADListener bannerADListener) {

	}

	@Override
	public void back(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void closeBanner() {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent dataIntent) {

	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[]
			permissions, int[] grantResults) {

	}

	@Override
	public void cleanCache() {
		// Only logs; nothing is cleared.
		TGSDKUtil.debug(name() + " not support cleanCache");
	}
}
