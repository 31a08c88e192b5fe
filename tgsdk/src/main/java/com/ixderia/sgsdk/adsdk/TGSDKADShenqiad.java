/*
 * Adapts an ad network's SDK to the TGSDK ad interface for rewarded video, interstitial video and
 * interstitial (Pop/CP) ads. preload() initializes the SDK once and, on a successful init, creates
 * and loads each ad whose key is configured. couldShow() and show() then route a config type to
 * the matching ad object. Three SDK listener fields forward events to the listeners registered
 * through the setters and reload each ad after it closes. couldReward is shared state: show()
 * clears it, a completed play sets it, and the video close callback reads it to decide award
 * success.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.shenqi.sdk.listener.IInitListener;
import com.shenqi.sdk.listener.InterstitialListener;
import com.shenqi.sdk.listener.VideoListener;
import com.shenqi.sqsdk.SQInit;
import com.shenqi.sqsdk.SQInterstitial;
import com.shenqi.sqsdk.SQInterstitialVideo;
import com.shenqi.sqsdk.SQVideo;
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

public class TGSDKADShenqiad extends TGSDKADShenqiadVersion {
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGADMonitorListener monitorListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;

    /**
     * Created lazily in preload()'s init callback; stays null when its key is empty or init fails,
     * and couldShow() treats null as not ready.
     */
    private SQInterstitial interstitialAd = null;
    private SQInterstitialVideo interstitialVideoAd = null;
    private SQVideo videoAd = null;

    /**
     * Scene of the most recent show(). The listener callbacks take only the ad name, so no event
     * reports this value.
     */
    private String showScene = "";
    /**
     * Set only by onVideoAdPlayComplete; read in onVideoAdClose to choose between award success
     * and failure.
     */
    private boolean couldReward = false;
    /**
     * Doubles as the init guard: non-null means Init has been started or has finished, so
     * preload() starts Init only once; it is reset to null on init failure so the next preload()
     * retries.
     */
    private String shenqiKey = null;

    /**
     * Does nothing; SDK setup happens in preload(), which has the Activity that Init takes.
     */
    @Override
    public void init(TGSDKAD sdk) {
    }

    @Override
    public boolean checkParams(TGSDKAD sdk) {
        // Valid only when the ShenqiKey param exists and both SDK activities are declared; &&
        // short-circuits, so the activities are not checked without the key.
        return (TGSDKADSDKFactory.checkADSDKParams(this.name(),"ShenqiKey"))
                &&
                checkADSDK(sdk);
    }

    public boolean checkADSDK(TGSDKAD sdk) {
        return (TGSDKADSDKFactory.checkADSDKActivity(this.name(),"com.shenqi.sdk.ex.AActivity"))
                &&
                (TGSDKADSDKFactory.checkADSDKActivity(this.name(),"com.shenqi.sdk.ex.VActivity"));
    }

    @Override
    public String name() {
        return "shenqiad";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_SHENQIAD;
    }

    @Override
    public void preload(final Activity activity, final TGSDKAD sdk, TGSDKADConfig config, ITGPreloadListener preloadListener) {
        // A null argument keeps the earlier preload listener, so later preloads without one still
        // deliver load callbacks.
        if (null != preloadListener){
            this.preloadListener = preloadListener;
        }

        // The key is assigned before Init is called, so a second preload() while init is still
        // pending does not start another Init.
        if (null == shenqiKey) {
            shenqiKey = sdk.getFromSGPROMO("ShenqiKey");
            SQInit.setDebugModel(TGSDK.getInstance().debugEnv);
            SQInit.Init(activity, shenqiKey, new IInitListener() {
                @Override
                public void onInit(int resultCode, String initMsg) {
                    if (0 == resultCode) {
                        TGSDKUtil.debug("Shenqiad init successful: " + initMsg);

                        // The rewarded-video key falls back to the app key when unset, e.g. no
                        // ShenqiRewardedVideoKey means the video loads with ShenqiKey; the two
                        // interstitial kinds have no fallback and are skipped when their key is
                        // empty.
                        String adKey = sdk.getFromSGPROMO("ShenqiRewardedVideoKey");
                        if (TextUtils.isEmpty(adKey)){
                            adKey = shenqiKey;
                        }
                        // The null check keeps an ad created by an earlier init from being
                        // replaced and refetched.
                        if ((!TextUtils.isEmpty(adKey)) && (null == videoAd)){
                            videoAd = new SQVideo(activity, adKey, videoAdListener);
                            // First fetch only; later fetches are started from onVideoAdClose.
                            videoAd.fetcgedVideo();
                        }

                        adKey = sdk.getFromSGPROMO("ShenqiInterstitialVideoKey");
                        if ((!TextUtils.isEmpty(adKey)) && (null == interstitialVideoAd)){
                            interstitialVideoAd = new SQInterstitialVideo(activity, adKey, interstitialVideoAdListener);
                            interstitialVideoAd.loadInterstitialVideoAd();
                        }

                        adKey = sdk.getFromSGPROMO("ShenqiInterstitialKey");
                        if ((!TextUtils.isEmpty(adKey)) && (interstitialAd == null)) {
                            interstitialAd = new SQInterstitial(activity, adKey,"", interstitialAdListener);
                            interstitialAd.loadInterstitialAd();
                        }
                    }else{
                        TGSDKUtil.warning("Shenqiad init failure");
                        shenqiKey = null;
                    }
                }
            });
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD sdk) {
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        // No price flow is offered; callers always get null.
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        boolean couldshow = false;
        // Pop and CP share one interstitial object; Native and any other type fall to default, log
        // a warning and return false.
        switch (config.type) {
            case TGAdType3rdAward:
                couldshow = ((null != videoAd) && videoAd.isVideoReady());
                break;
            case TGAdType3rdPop:
            case TGAdType3rdCP:
                couldshow = ((null != interstitialAd) && interstitialAd.isInterstitialAdReady());
                break;
            case TGAdType3rdVideo:
                couldshow = ((null != interstitialVideoAd) && interstitialVideoAd.isInterstitialVideoAdReady());
                break;
            default:
                TGSDKUtil.warning(this.name() + " not support [" + config.scene +"] AD type");
                break;
        }

        return couldshow;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        // Only non-null listeners are stored, so passing null never clears a listener already set;
        // the other setters below follow the same rule.
        if (null != listener) {
            this.listener = listener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener rewardAdListener) {
        if (null != rewardAdListener) {
            this.rewardAdListener = rewardAdListener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener monitorListener) {
        if (null != monitorListener) {
            this.monitorListener = monitorListener;
        }
    }

    /**
     * Banners are not served, so the banner listener and closeBanner() are no-ops.
     */
    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {
    }

    @Override
    public void closeBanner(){
        return;
    }

    @Override
    public void show(final Activity activity, final TGSDKAD sdk, final TGSDKADConfig config) {
        // couldReward is cleared so a completion from an earlier play cannot grant a reward for
        // this one.
        showScene = config.scene;
        couldReward = false;
        String errorMessage = null;

        switch (config.type) {
            case TGAdType3rdAward:
                // For rewarded video, show success is reported as soon as play is requested; the
                // interstitial types report it later from onInterstitialAdShow.
                if (couldShow(config)){
                    videoAd.playVideoAd(activity);
                    if(null != listener){
                        listener.onShowSuccess(this.name());
                    }
                }else{
                    errorMessage = "couldshow return false";
                }
                break;
            case TGAdType3rdVideo:
                if (couldShow(config)){
                    interstitialVideoAd.showInterstitialVideoAd(activity);
                }else{
                    errorMessage = "couldshow return false";
                }
                break;
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                if (couldShow(config)){
                    interstitialAd.showInterstitialAd(activity);
                }else{
                    errorMessage = "couldshow return false";
                }
                break;
            case TGAdType3rdNative:
                errorMessage = "native not support";
                break;
            default:
                errorMessage = "unknow ad type";
                break;
        }

        // Every failing branch sets errorMessage and every successful one leaves it null, so this
        // single onShowFailed call covers all failures.
        if (null != errorMessage){
            if (null != listener){
                listener.onShowFailed(this.name(), errorMessage);
            }
        }
    }

    /**
     * Rewarded-video callbacks; this is the only listener that touches couldReward.
     */
    private VideoListener videoAdListener = new VideoListener() {
        @Override
        public void onVideoAdReady() {
            TGSDKUtil.debug("Shenqiad onVideoAdReady: ");
            if(null != preloadListener){
                preloadListener.onVideoADLoaded(TGSDKADShenqiad.this.name());
            }
        }

        @Override
        public void onVideoAdFailed(String errMsg) {
            // A null message becomes empty so the log line and the monitor always get a string.
            if (null == errMsg) {
                errMsg = "";
            }
            TGSDKUtil.debug("Shenqiad   onVideoAdFailed: " + errMsg);
            if (null != monitorListener){
                monitorListener.onADFetchFailed(TGSDKADShenqiad.this.name(), errMsg);
            }
        }

        @Override
        public void onVideoAdPlayFailed(String errMsg) {
            if (null == errMsg) {
                errMsg = "";
            }
            TGSDKUtil.debug("Shenqiad   onVideoAdPlayFailed: " + errMsg);
            if (null != listener){
                listener.onShowFailed(TGSDKADShenqiad.this.name(), errMsg);
            }
        }

        @Override
        public void onVideoAdPlayComplete() {
            TGSDKUtil.debug("Shenqiad   onVideoAdPlayComplete: ");
            // Marks the play as earned; nothing is reported yet, since the reward is decided when
            // the video closes.
            couldReward = true;
        }

        @Override
        public void onVideoAdClose() {
            TGSDKUtil.debug("Shenqiad  onVideoAdClose: ");
            // Order on close: the monitor gets the award flag, the reward listener gets success or
            // failure, the ad listener gets complete (only if earned) and then close, and finally
            // the video is fetched again. E.g. closing before completion leaves couldReward false,
            // so onADAwardFailed fires and onADComplete is skipped.
            if (null != monitorListener){
                monitorListener.onADAward(couldReward, TGSDKADShenqiad.this.name());
            }
            if (null != rewardAdListener) {
                if (couldReward) {
                    rewardAdListener.onADAwardSuccess(TGSDKADShenqiad.this.name());
                } else {
                    rewardAdListener.onADAwardFailed(TGSDKADShenqiad.this.name(), "shenqiad video not completed");
                }
            }
            if (null != listener) {
                if (couldReward) {
                    listener.onADComplete(TGSDKADShenqiad.this.name());
                }
                listener.onADClose(TGSDKADShenqiad.this.name());
            }
            if (null != videoAd) {
                videoAd.fetcgedVideo();
            }
        }
    };

    /**
     * Interstitial (Pop/CP) callbacks: show, click and failure events go to the ad listener, and
     * close reloads the same ad.
     */
    private InterstitialListener interstitialAdListener=new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdReady: ");
            if(null != preloadListener){
                preloadListener.onCPADLoaded(TGSDKADShenqiad.this.name());
            }
        }

        @Override
        public void onInterstitialAdShow() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdShow: ");
            if (null != listener){
                listener.onShowSuccess(TGSDKADShenqiad.this.name());
            }
        }

        @Override
        public void onInterstitialAdClick() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdClick: ");
            if (null != listener){
                listener.onADClick(TGSDKADShenqiad.this.name());
            }
        }

        @Override
        public void onInterstitialAdFailed(String errMsg) {
            TGSDKUtil.debug("Shenqiad onInterstitialAdFailed: ");
            if (null != listener){
                listener.onShowFailed(TGSDKADShenqiad.this.name(), errMsg);
            }
        }

        @Override
        public void onInterstitialAdClose() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdClose: ");
            if (null != listener){
                // Interstitials never grant a reward, so close reports no award.
                listener.onADClose(TGSDKADShenqiad.this.name());
            }
            if (null != interstitialAd){
                // Reloading right after close lets the next couldShow() find a ready interstitial.
                interstitialAd.loadInterstitialAd();
            }
        }
    };

    /**
     * Same flow as the interstitial listener but bound to the interstitial video; its ready event
     * is also reported to the preload listener as a CP load.
     */
    private InterstitialListener interstitialVideoAdListener =new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdReady: ");
            if(null != preloadListener){
                preloadListener.onCPADLoaded(TGSDKADShenqiad.this.name());
            }
        }

        @Override
        public void onInterstitialAdShow() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdShow: ");
            if (null != listener){
                listener.onShowSuccess(TGSDKADShenqiad.this.name());
            }
        }

        @Override
        public void onInterstitialAdClick() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdClick: ");
            if (null != listener){
                listener.onADClick(TGSDKADShenqiad.this.name());
            }
        }

        @Override
        public void onInterstitialAdFailed(String errMsg) {
            TGSDKUtil.debug("Shenqiad onInterstitialAdFailed: ");
            if (null != listener){
                listener.onShowFailed(TGSDKADShenqiad.this.name(), errMsg);
            }
        }

        @Override
        public void onInterstitialAdClose() {
            TGSDKUtil.debug("Shenqiad onInterstitialAdClose: ");
            if (null != listener){
                listener.onADClose(TGSDKADShenqiad.this.name());
            }
            if (null != interstitialVideoAd){
                // Reloading after close lets the next couldShow() for the video type find a ready
                // ad.
                interstitialVideoAd.loadInterstitialVideoAd();
            }
        }
    };

    @Override
    public void cleanCache() {
        TGSDKUtil.debug(this.name() + " not support cleanCache");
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
    public void onPause(Activity activity) {
        // Only the two interstitial objects get pause and resume; any Throwable from the SDK is
        // caught here and does not reach the host activity.
        try {
            if(interstitialAd != null) {
                interstitialAd.onPause();
            }
            if(interstitialVideoAd != null) {
                interstitialVideoAd.onPause();
            }
        }catch (Throwable t){
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Mirrors onPause: both interstitial objects are resumed and any Throwable is swallowed.
        try {
            if(interstitialAd != null) {
                interstitialAd.onResume();
            }
            if(interstitialVideoAd != null) {
                interstitialVideoAd.onResume();
            }
        }catch (Throwable t){
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // All three ad objects are destroyed inside one try, so a Throwable from an earlier call
        // stops the later ones and is swallowed; the fields keep their references afterwards.
        try {
            if(videoAd != null) {
                videoAd.onDestory();
            }
            if(interstitialAd != null) {
                interstitialAd.onDestory();
            }
            if(interstitialVideoAd != null) {
                interstitialVideoAd.onDestory();
            }
        }catch (Throwable t){
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        return;
    }
}
