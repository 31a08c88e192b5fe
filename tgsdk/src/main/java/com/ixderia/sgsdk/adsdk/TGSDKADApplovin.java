/*
 * Adapts the AppLovin SDK to the host ad framework, supporting an interstitial video and a
 * rewarded video. preload builds a single AppLovinSdk from the "ApplovinSDKKey" promo value the
 * first time it runs. It then creates the ad object for the configured type, and couldShow and
 * show check readiness on those same objects, so preload for a type must run before either is
 * called for it. The instance registers itself for every AppLovin callback and forwards each event
 * to the matching host listener, dropping it while that listener is null.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

import java.util.Map;

public class TGSDKADApplovin extends TGSDKADApplovinVersion implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdVideoPlaybackListener, AppLovinAdClickListener, AppLovinAdRewardListener {

    /**
     * Receives show, click, completion and close events; stays null until setADListener is called,
     * and every forward checks it first.
     */
    private ITGADListener listener = null;
    /**
     * Set by the latest preload that passed a non-null listener, so a later null argument keeps
     * the earlier one; adReceived notifies it of loaded video ads.
     */
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    /**
     * Created by the first preload and shared by both ad objects; later preloads reuse it without
     * reading the key again.
     */
    private AppLovinSdk sdk = null;
    /**
     * Created on the first video preload with this instance as its click, display, load and
     * playback listener; couldShow and show read it.
     */
    private AppLovinInterstitialAdDialog ad = null;
    /**
     * Unlike the interstitial, no listeners are stored on this object; they are passed on each
     * preload and show call.
     */
    private AppLovinIncentivizedInterstitial rewardAd = null;

    @Override
    public void init(TGSDKAD tgsdkAd){
    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkAd) {
        // Delegates to the factory, passing this adapter's name and the key name that preload
        // later reads.
        return TGSDKADSDKFactory.checkADSDKParams(name(),"ApplovinSDKKey");
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkAd) {
        return true;
    }

    @Override
    public String name(){
        return "applovin";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_APPLOVIN;
    }

    @Override
    public void preload(Activity activity,TGSDKAD accessor,TGSDKADConfig adconfig,ITGPreloadListener preloadlistener) {
        if(null != preloadlistener) {
            this.preloadListener = preloadlistener;
        }

        if(null == sdk) {
            // The same key string and settings go to both getInstance and initialize.
            String sdkKey = accessor.getFromSGPROMO("ApplovinSDKKey");

            AppLovinSdkSettings settings = new AppLovinSdkSettings();
            // Turns on AppLovin's automatic preloading of regular and reward ads at the
            // interstitial size.
            settings.setAutoPreloadSizes("INTER");
            settings.setAutoPreloadTypes("REGULAR,REWARD");
            sdk = AppLovinSdk.getInstance(sdkKey, settings, accessor.getContext());
            this.sdk.initialize(sdkKey, settings, accessor.getContext());
        }

        switch (adconfig.type){
            case TGAdType3rdVideo:
                if(null == this.ad) {
                    // The accessor's context is cast to Activity here, so a non-Activity context
                    // throws ClassCastException.
                    this.ad = AppLovinInterstitialAd.create(this.sdk, (Activity)accessor.getContext());
                    this.ad.setAdClickListener(this);
                    this.ad.setAdDisplayListener(this);
                    this.ad.setAdLoadListener(this);
                    this.ad.setAdVideoPlaybackListener(this);
                }
                break;
            case TGAdType3rdAward:
                if(null == this.rewardAd){
                    this.rewardAd = AppLovinIncentivizedInterstitial.create(this.sdk);
                }
                // Runs on every rewarded preload, not only when the object is created; the outcome
                // arrives at adReceived or failedToReceiveAd.
                this.rewardAd.preload(this);
                break;
            default:
                // Unknown types create no ad, so couldShow returns false for them.
                TGSDKUtil.warning("applovin unknow ad type");
                break;
        }
    }

    @Override
    public void reloadAd(Activity activity,TGSDKAD accessor) {
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adconfig) {
        // Always returns null; this adapter supplies no price flow.
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adconfig) {
        // Readiness comes from AppLovin itself and needs the object that preload created for this
        // type.
        if(TGAdType.TGAdType3rdAward == adconfig.type){
            return this.rewardAd.isAdReadyToDisplay();
        }
        else if (TGAdType.TGAdType3rdVideo == adconfig.type) {
            return this.ad.isAdReadyToDisplay();
        }
        return false;
    }

    @Override
    public void setADListener(ITGADListener adListener) {
        this.listener = adListener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener rewardlistener){
        this.rewardAdListener = rewardlistener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener monitorListener) {
        this.monitorListener = monitorListener;
    }

    @Override
    public void show(Activity currentActivity,TGSDKAD accessor,TGSDKADConfig adconfig) {
        // Any other ad type does nothing here and sends no failure callback.
        if(TGAdType.TGAdType3rdAward == adconfig.type){
            if(this.rewardAd.isAdReadyToDisplay()) {
                // This instance is passed as all four listeners, so the reward, playback, display
                // and click events for this show all arrive at the callbacks below.
                this.rewardAd.show(currentActivity, this, this, this, this);
            }else if(null != this.listener){
                // The first argument is an empty string; without a listener, a not-ready ad is
                // dropped silently.
                this.listener.onShowFailed("","applovin not ready");
            }
        }else if (TGAdType.TGAdType3rdVideo == adconfig.type) {
            if(this.ad.isAdReadyToDisplay()){
                // The interstitial already has its listeners from preload, so show takes no
                // arguments.
                this.ad.show();
            }else if(null != this.listener){
                this.listener.onShowFailed("","applovin not ready");
            }
        }
    }

    @Override
    public void back(Activity currentActivity) {
    }

    @Override
    public void onStart(Activity currentActivity){
    }

    @Override
    public void onStop(Activity currentActivity){
    }

    @Override
    public void onPause(Activity currentActivity){
    }

    @Override
    public void onResume(Activity currentActivity){
    }

    @Override
    public void onDestroy(Activity currentActivity){
    }

    @Override
    public void onRequestPermissionsResult(Activity currentActivity,int requestCode, String[] permissions,int[] grantResults) {
    }

    @Override
    public void onActivityResult(Activity currentActivity,int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void cleanCache() {
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {
    }

    @Override
    public void closeBanner() {
    }

    /*************************Applovin接口实现********************************/
    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        // Each reward-failure callback maps to onADAwardFailed with a reason naming that callback;
        // the ad and the map argument are ignored.
        TGSDKUtil.debug("applovin onADAwardFailed : userDeclinedToViewAd");
        if(null != this.rewardAdListener){
            this.rewardAdListener.onADAwardFailed(name(),"userDeclinedToViewAd");
        }
    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map map) {
        TGSDKUtil.debug("applovin onADAwardFailed : userOverQuota");
        if(null != this.rewardAdListener){
            this.rewardAdListener.onADAwardFailed(name(),"userOverQuota");
        }
    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
        TGSDKUtil.debug("applovin onADAwardFailed : userReqardRejected");
        if(null != this.rewardAdListener){
            this.rewardAdListener.onADAwardFailed(name(),"userRewardRejected");
        }
    }

    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
        TGSDKUtil.debug("applovin onADAwardSuccess : applovin");
        if(null != this.rewardAdListener){
            // The only path that reports a granted reward.
            this.rewardAdListener.onADAwardSuccess(name());
        }
    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
        TGSDKUtil.debug("applovin onADAwardFailed : validationRequestFailed");
        if(null != this.rewardAdListener){
            // The AppLovin error code is appended to the reason, so code 5 gives
            // "validationRequestFailed : 5".
            this.rewardAdListener.onADAwardFailed(name(),"validationRequestFailed : " + String.valueOf(errorCode));
        }
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        TGSDKUtil.debug("applovin onADClick");
        if(null != this.listener){
            this.listener.onADClick(name());
        }
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        // Only logged; the host gets no event when playback starts.
        TGSDKUtil.debug("applovin videoPlaybackBegan");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        // Both percentViewed and fullyWatched are ignored, so a video that was skipped partway
        // still reports completion.
        TGSDKUtil.debug("applovin onADComplete");
        if(null != this.listener){
            this.listener.onADComplete(name());
        }
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        TGSDKUtil.debug("applovin onShowSuccess");
        if(null != this.listener){
            // The interstitial and the rewarded ad both report here, so the host cannot tell which
            // one was shown.
            this.listener.onShowSuccess(name());
        }
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        // the interstitial also reports here, when no reward ad may exist yet
        if(null != this.rewardAd){
            // The next rewarded ad starts preloading before the host hears about the close.
            this.rewardAd.preload(this);
        }
        TGSDKUtil.debug("applovin onADClose");
        if(null != this.listener){
            this.listener.onADClose(name());
        }
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        // The ad id is only logged.
        TGSDKUtil.debug("applovin onVideoADLoaded: " + String.valueOf(appLovinAd.getAdIdNumber()));
        // Load results from both ad objects come here; a non-video ad is logged but not reported
        // to the preload listener.
        if(null != this.preloadListener && appLovinAd.isVideoAd()){
            this.preloadListener.onVideoADLoaded(name());
        }
    }

    @Override
    public void failedToReceiveAd(int errorcode) {
        TGSDKUtil.debug("applovin failedToReceiveAd : " + String.valueOf(errorcode));
        // Load failures go to the monitor listener, not the preload listener, so the preload
        // listener hears only about successes.
        if(null != this.monitorListener){
            this.monitorListener.onADFetchFailed(name(),"applovin failedToReceiveAd : " + String.valueOf(errorcode));
        }
    }
}
