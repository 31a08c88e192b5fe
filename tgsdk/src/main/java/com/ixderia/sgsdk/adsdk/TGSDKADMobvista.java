/*
 * Adapts the Mintegral ad SDK to the TGSDK ad interface for rewarded video, static interstitial
 * (CP and Pop types) and interstitial video. The first preload initializes the SDK. Each preload
 * then creates, wires and loads one handler for the requested type, using a unit id read from
 * tgSdkAd, and later calls reuse that handler. The three SDK listeners turn Mintegral callbacks
 * into calls on whichever TGSDK listeners the setters last stored, and each one requests a new ad
 * after a close. couldShow decides whether show plays an ad or reports NOT READY.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListenr;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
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

import java.util.HashMap;
import java.util.Map;

public final class TGSDKADMobvista extends TGSDKADMobvistaVersion {

    @Override
    public void init(TGSDKAD tgSdkad) {
    }

    @Override
    public boolean checkParams(TGSDKAD tgSdkAd) {
        // True only when the checks for both the app id and app key keys and checkADSDK all return
        // true; && evaluates them left to right and stops at the first false.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "MobvistaAppId") &&
                TGSDKADSDKFactory.checkADSDKParams(name(), "MobvistaAppKey") &&
                checkADSDK(tgSdkAd);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgSdkAd) {
        // Returns the factory's result for the Mintegral common activity class named here.
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.mintegral.msdk.activity.MTGCommonActivity");
    }

    @Override
    public String name() {
        // Every callback sends this value as the source name, and checkParams passes it to the
        // factory checks.
        return "mobvista";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_MOBVISTA;
    }

    /**
     * The setters replace these listener fields and callbacks read them when they fire, so each
     * event goes to the listener that is current at that moment. A null field means that event is
     * dropped.
     */
    private ITGADListener adListener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Stays null until the first preload, so SDK initialization runs once per adapter instance.
     */
    private MIntegralSDK sdk = null;

    private MTGRewardVideoHandler mtgRewardVideoHandler = null;
    private MTGInterstitialHandler mtgInterstitialHandler = null;
    /**
     * Set true by a successful interstitial load and false by a failed load, a show or a close.
     * couldShow relies on this flag because the interstitial handler's own readiness is never
     * queried.
     */
    private boolean isInterstitialAdReady = false;
    private MTGInterstitialVideoHandler mtgInterstitialVideoHandler = null;
    /**
     * Same role for the interstitial video handler: true after onVideoLoadSuccess, false after a
     * failed load and cleared by show.
     */
    private boolean isVideoAdReady = false;

    /**
     * Only mtgRewardVideoHandler uses this listener, and only after preload created it, so the
     * handler is non-null whenever these callbacks run. Rewarded readiness is asked of the
     * handler, so no flag is kept here.
     */
    private final RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        /**
         * 激励视频播放完毕回调
         **/
        @Override
        public void onAdClose(boolean rewardinfo, String rewardName, float rewardAmount) {
            // Example: a close with rewardinfo true and every listener set leads to award success,
            // monitor onADAward(true), onADComplete and onADClose, in that order. The next load is
            // requested before any of these calls.
            TGSDKUtil.debug("Mintegral rewarded video onAdClose(" + rewardinfo + ", " + rewardName + ", " + rewardAmount + ")");
            //加载下一条广告
            mtgRewardVideoHandler.load();
            // The monitor hears of the award only when a reward listener is set, because its call
            // is nested inside that check. rewardinfo tells whether the video earned its reward.
            if (null != rewardAdListener) {
                if (rewardinfo) {
                    rewardAdListener.onADAwardSuccess(name());
                } else {
                    rewardAdListener.onADAwardFailed(name(), "Mintegral rewarded video not completed");
                }
                if (null != monitorListener) {
                    monitorListener.onADAward(rewardinfo, name());
                }
            }
            // Only a rewarded close reports onADComplete; every close then reports onADClose.
            if (null != adListener) {
                if (rewardinfo) {
                    adListener.onADComplete(name());
                }
                adListener.onADClose(name());
            }
        }

        /**
         * 激励视频播放开始回调
         */
        @Override
        public void onAdShow() {
            TGSDKUtil.debug("Mintegral rewarded video onAdShow");
            if (null != adListener) {
                // The start of playback counts as a successful show.
                adListener.onShowSuccess(name());
            }
        }

        /**
         * 激励视频播放加载成功
         */
        @Override
        public void onVideoLoadSuccess(String placementId) {
            TGSDKUtil.debug("Mintegral rewarded video onVideoLoadSuccess : " + placementId);
            //准备完毕
            if (null != preloadListener) {
                // Sends the same onVideoADLoaded event that the interstitial video load sends.
                preloadListener.onVideoADLoaded(name());
            }
        }

        /**
         * 激励视频播放加载失败
         */
        @Override
        public void onVideoLoadFail(String msg) {
            TGSDKUtil.warning("Mintegral rewarded video onVideoLoadFail : " + msg);
            if (null != monitorListener) {
                // Load failures go only to the monitor, and the preload listener gets no failure
                // call.
                monitorListener.onADFetchFailed(name(), msg);
            }
        }

        /**
         * 激励视频播放失败
         */
        @Override
        public void onShowFail(String msg) {
            TGSDKUtil.warning("Mintegral rewarded video onShowFail: " + msg);
            if (null != adListener) {
                // Show failures go to the ad listener and not to the monitor.
                adListener.onShowFailed(name(), msg);
            }
        }

        /**
         * 激励视频广告点击回调
         */
        @Override
        public void onVideoAdClicked(String placementId) {
            TGSDKUtil.debug("Mintegral rewarded video onVideoAdClicked: " + placementId);
            if (null != adListener) {
                adListener.onADClick(name());
            }
        }

    };

    /**
     * Passes static interstitial events through and keeps isInterstitialAdReady in step with load
     * results.
     */
    private final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialLoadSuccess() {
            TGSDKUtil.debug("Mintegral interstitial ");
            isInterstitialAdReady = true;
            if (null != preloadListener) {
                // Both the CP and Pop types share this handler, so either load is reported as
                // onCPADLoaded.
                preloadListener.onCPADLoaded(name());
            }
        }

        @Override
        public void onInterstitialLoadFail(String msg) {
            TGSDKUtil.warning("Mintegral interstitial onInterstitialLoadFail: " + msg);
            isInterstitialAdReady = false;
            if (null != monitorListener) {
                monitorListener.onADFetchFailed(name(), msg);
            }
        }

        @Override
        public void onInterstitialShowSuccess() {
            TGSDKUtil.debug("Mintegral interstitial onInterstitialShowSuccess");
            if (null != adListener) {
                adListener.onShowSuccess(name());
            }
        }

        @Override
        public void onInterstitialShowFail(String msg) {
            TGSDKUtil.warning("Mintegral interstitial onInterstitialShowFail: " + msg);
            if (null != adListener) {
                adListener.onShowFailed(name(), msg);
            }
        }

        @Override
        public void onInterstitialClosed() {
            TGSDKUtil.debug("Mintegral interstitial onInterstitialClosed");
            //加载下一条广告
            isInterstitialAdReady = false;
            // Requests the next ad right after a close. couldShow stays false until
            // onInterstitialLoadSuccess sets the flag again.
            mtgInterstitialHandler.preload();
            if (null != adListener) {
                adListener.onADClose(name());
            }
        }

        @Override
        public void onInterstitialAdClick() {
            TGSDKUtil.debug("Mintegral interstitial onInterstitialAdClick");
            if (null != adListener) {
                adListener.onADClick(name());
            }
        }
    };

    /**
     * Passes interstitial video events through. preload attaches it to the interstitial video
     * handler with setRewardVideoListener.
     */
    private final InterstitialVideoListenr interstitialVideoListener = new InterstitialVideoListenr() {

        /**
         * 插屏视频加载成功回调
         */
        @Override
        public void onVideoLoadSuccess(String placementId) {
            TGSDKUtil.debug("Mintegral video onVideoLoadSuccess: " + placementId);
            // Marks the interstitial video as ready. show clears the flag before it plays.
            isVideoAdReady = true;
            if (null != preloadListener) {
                preloadListener.onVideoADLoaded(name());
            }
        }

        /**
         * 插屏视频加载失败回调
         */
        @Override
        public void onVideoLoadFail(String msg) {
            TGSDKUtil.warning("Mintegral video onVideoLoadFail: " + msg);
            isVideoAdReady = false;
            if (null != monitorListener) {
                monitorListener.onADFetchFailed(name(), msg);
            }
        }

        /**
         * 插屏视频播放开始回调
         */
        @Override
        public void onAdShow() {
            TGSDKUtil.debug("Mintegral video onAdShow");
            if (null != adListener) {
                adListener.onShowSuccess(name());
            }
        }

        /**
         * 插屏视频播放结束回调.
         */
        @Override
        public void onAdClose(boolean completePlay) {
            TGSDKUtil.debug("Mintegral video onAdClose: " + completePlay);
            //加载下一条广告
            mtgInterstitialVideoHandler.load();
            if (null != adListener) {
                // Example: completePlay false leads to onADClose only, and true leads to
                // onADComplete and then onADClose.
                if (completePlay) {
                    adListener.onADComplete(name());
                }
                adListener.onADClose(name());
            }
        }

        /**
         * 插屏视频播放失败回调
         */
        @Override
        public void onShowFail(String msg) {
            TGSDKUtil.warning("Mintegral video onShowFail: " + msg);
            if (null != adListener) {
                adListener.onShowFailed(name(), msg);
            }
        }

        /**
         * 视频广告点击回调.
         */
        @Override
        public void onVideoAdClicked(String placementId) {
            TGSDKUtil.debug("Mintegral video onVideoAdClicked: " + placementId);
            if (null != adListener) {
                adListener.onADClick(name());
            }
        }
    };

    @Override
    public void preload(Activity activity, TGSDKAD tgSdkAd, TGSDKADConfig config, ITGPreloadListener preloadListener) {
        // Each call overwrites the preload listener, so load events from every handler go to the
        // listener passed most recently.
        this.preloadListener = preloadListener;
        // Initialize the SDK on the first preload
        if (null == sdk) {
            // Runs only on the first preload, and the app id and key are read then. Later calls
            // with different values do not initialize the SDK again.
            sdk = MIntegralSDKFactory.getMIntegralSDK();
            Map<String, String> preParams = sdk.getMTGConfigurationMap(
                    tgSdkAd.getFromSGPROMO("MobvistaAppId"),
                    tgSdkAd.getFromSGPROMO("MobvistaAppKey"));
            sdk.init(preParams, activity);
            String consentStatus = TGSDK.getUserGDPRConsentStatus();
            // When the stored GDPR consent is "no" (in any letter case), the Android ID info type
            // is set to 0 right after init. For any other value, or an empty one, this call is
            // skipped.
            if (!TextUtils.isEmpty(consentStatus) && "no".equalsIgnoreCase(consentStatus)) {
                sdk.setUserPrivateInfoType(activity, "authority_android_id", 0);
            }
        }

        //init ad
        switch (config.type) {
            // Each branch builds its handler only once and only for a non-empty unit id. A missing
            // id leaves the handler null, so couldShow returns false for that type.
            case TGAdType3rdAward: // 3rd Rewarded videos
                String adUnitId = tgSdkAd.getFromSGPROMO("MobvistaUnitId");
                if (null == mtgRewardVideoHandler && !TextUtils.isEmpty(adUnitId)) {
                    mtgRewardVideoHandler = new MTGRewardVideoHandler(activity, adUnitId);
                    mtgRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                    // This load starts the first fetch. Later fetches come from the listener's
                    // onAdClose.
                    mtgRewardVideoHandler.load();
                }
                break;
            case TGAdType3rdCP: // 3rd cp
            // CP and Pop share one handler and one readiness flag, so loading or showing either
            // type changes the other's state too.
            case TGAdType3rdPop: //3rd interstitial
                String interstitialUnitId = tgSdkAd.getFromSGPROMO("MobvistaInterstitialUnitId");
                if (null == mtgInterstitialHandler && !TextUtils.isEmpty(interstitialUnitId)) {
                    // The handler is set up from a map whose only entry is the unit_id key.
                    Map<String, Object> params = new HashMap<>(1);
                    params.put("unit_id", interstitialUnitId);
                    mtgInterstitialHandler = new MTGInterstitialHandler(activity, params);
                    mtgInterstitialHandler.setInterstitialListener(interstitialListener);
                    mtgInterstitialHandler.preload();
                }
                break;
            case TGAdType3rdVideo:
                String videoID = tgSdkAd.getFromSGPROMO("MobvistaInterstitialVideoUnitId");
                if (null == mtgInterstitialVideoHandler && !TextUtils.isEmpty(videoID)) {
                    mtgInterstitialVideoHandler = new MTGInterstitialVideoHandler(activity, videoID);
                    mtgInterstitialVideoHandler.setRewardVideoListener(interstitialVideoListener);
                    mtgInterstitialVideoHandler.load();
                }
                break;
            // Other ad types are ignored, but the SDK initialization above has already run.
            default:
                break;
        }
    }

    /**
     * Does nothing. New ads are requested only inside the close callbacks and on the first
     * preload.
     */
    @Override
    public void reloadAd(Activity activity, TGSDKAD tgSdkAd) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        // Returns no flow for any config.
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        // The rewarded type asks its handler for readiness. The interstitial types use the flags
        // their listeners set.
        switch (config.type) {
            case TGAdType3rdAward: // 3rd Rewarded videos
                return null != mtgRewardVideoHandler && mtgRewardVideoHandler.isReady();
            case TGAdType3rdCP: // 3rd cp
            case TGAdType3rdPop: //3rd interstitial
                return null != mtgInterstitialHandler && isInterstitialAdReady;
            case TGAdType3rdVideo: // 3rd video advertising
                return null != mtgInterstitialVideoHandler && isVideoAdReady;
            default:
                return false;
        }
    }

    /**
     * Does nothing, and neither does setBannerADListener below, so banners get no handling from
     * this adapter.
     */
    @Override
    public void closeBanner() {
    }


    @Override
    public void setADListener(ITGADListener adListener) {
        // The setters only store the reference. They may be called before or after preload because
        // callbacks read the fields when they fire.
        this.adListener = adListener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener rewardVideoADListener) {
        this.rewardAdListener = rewardVideoADListener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener adMonitorListener) {
        this.monitorListener = adMonitorListener;
    }

    @Override
    public void setBannerADListener(ITGBannerADListener tgBannerADListener) {

    }

    @Override
    public void show(Activity activity, TGSDKAD tgSdkAd, TGSDKADConfig config) {
        if (couldShow(config)) {
            switch (config.type) {
                case TGAdType3rdAward: // 3rd Rewarded videos
                    // Every rewarded show passes the same fixed string.
                    mtgRewardVideoHandler.show("1");
                    break;
                case TGAdType3rdCP: // 3rd cp
                case TGAdType3rdPop: //3rd interstitial
                    // The flag is cleared before show, so a second show call reports NOT READY
                    // until a new load succeeds.
                    isInterstitialAdReady = false;
                    mtgInterstitialHandler.show();
                    break;
                case TGAdType3rdVideo: // 3rd video ad
                    isVideoAdReady = false;
                    mtgInterstitialVideoHandler.show();
                    break;
                default:
                    break;
            }
        } else {
            // When not ready, nothing is sent to the SDK. The ad listener, if set, receives the
            // fixed message NOT READY.
            if (null != adListener)
                adListener.onShowFailed(name(), "NOT READY");
        }
    }


    /**
     * Back presses are not passed to the SDK.
     */
    @Override
    public void back(Activity activity) {

    }

    /**
     * Does nothing; no cached ads or handlers are released here.
     */
    @Override
    public void cleanCache() {

    }

    /**
     * The lifecycle callbacks from here through onRequestPermissionsResult are empty, so the SDK
     * handlers are never paused, resumed or released by this adapter.
     */
    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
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
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data_intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

}
