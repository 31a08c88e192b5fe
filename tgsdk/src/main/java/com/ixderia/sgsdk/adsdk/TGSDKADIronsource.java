/*
 * Adapts the ironSource mediation library to the host ad interface. It checks that the app key and
 * three ironSource activities are configured, starts the library once on the first preload, and
 * shows reward types as ironSource rewarded video and video, CP and pop types as interstitials. It
 * also turns ironSource callbacks into host listener events. preload must run before show, because
 * it registers both callback objects and calls IronSource.init. The setters store the host
 * listeners that the callbacks read, and playVideo and couldReward carry state from show to the
 * later close and reward callbacks.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

class TGSDKADIronsource extends TGSDKADIronsourceVersion {

    /**
     * Keeps ironSource from being initialised more than once per adapter instance; it is set
     * before the background work starts, so a second preload during that work also returns early.
     */
    private boolean hasInited = false;

    private ITGPreloadListener preloadListener;
    private ITGADListener itgadListener;
    private ITGADMonitorListener monitorListener;
    private ITGRewardVideoADListener rewardListener;
    private String showScene;
    /**
     * True only while the current show is of type TGAdType3rdVideo; the interstitial close
     * callback reads it to also report completion.
     */
    private boolean playVideo = false;

    /**
     * Cleared at each rewarded show and set only by onRewardedVideoAdRewarded; the rewarded close
     * callback reads it to report award success or failure.
     */
    private boolean couldReward = false;

    @Override
    public void init(TGSDKAD tgsdkAD) {

    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkAD) {
        // True only if the app key parameter is present and all three ironSource activities are
        // declared; each && skips the later checks once one fails.
        boolean has = true;
        has = has && TGSDKADSDKFactory.checkADSDKParams(name(), "IronSourceAppKey");
        has = has && checkADSDK(tgsdkAD);
        return has;
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkAD) {
        boolean has = true;
        has = has && TGSDKADSDKFactory.checkADSDKActivity(name(), "com.ironsource.sdk.controller.ControllerActivity");
        has = has && TGSDKADSDKFactory.checkADSDKActivity(name(), "com.ironsource.sdk.controller.InterstitialActivity");
        has = has && TGSDKADSDKFactory.checkADSDKActivity(name(), "com.ironsource.sdk.controller.OpenUrlActivity");
        return has;
    }

    @Override
    public String name() {
        return "ironsource";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_IRONSOURCE_SDK;
    }

    @Override
    public void preload(final Activity activity, TGSDKAD tgsdkAD, TGSDKADConfig config, ITGPreloadListener adPreloadListener) {

        // The listener is replaced on every call, even when initialisation has already happened,
        // so ready events go to the most recent caller.
        preloadListener = adPreloadListener;

        if (hasInited){
            return;
        }
        hasInited = true;

        final String appkey = tgsdkAD.getFromSGPROMO("IronSourceAppKey");
        // The advertiser id lookup runs off the main thread, and onPostExecute then runs on the
        // main thread, where the user id and both listeners are set before init and the first
        // interstitial load.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()  {

            @Override
            protected String doInBackground(Void... voids) {
                TGSDKUtil.debug("Ironsource getAdvertiserId...");
                return IronSource.getAdvertiserId(activity);
            }

            @Override
            protected void onPostExecute(String advertiserId) {
                // When no advertiser id comes back (null or empty), the fixed string "userId" is
                // used as the user id instead.
                if (TextUtils.isEmpty(advertiserId)){
                    advertiserId = "userId";
                }
                TGSDKUtil.debug("Ironsource getAdvertiserId : " + advertiserId);
                IronSource.setUserId(advertiserId);

                IronSource.setRewardedVideoListener(rewardedListener);
                IronSource.setInterstitialListener(interstitialListener);
                TGSDKUtil.debug("Ironsource init : " + appkey);
                IronSource.init(activity, appkey);
                TGSDKUtil.debug("Ironsource loadInterstitial : " + appkey);
                IronSource.loadInterstitial();
                TGSDKUtil.debug("Ironsource Done...");
            }
        };

        TGSDKUtil.debug("Ironsource start..." + appkey);
        // AsyncTask.execute must be called from the main thread, so preload is expected to be
        // called there.
        task.execute();
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkAD) {
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        // The reward type checks ironSource rewarded video, while video, CP and pop all check the
        // single shared interstitial; any other type leaves the switch, logs a warning and returns
        // false.
        switch (config.type) {
            case TGAdType3rdAward:
                return IronSource.isRewardedVideoAvailable();
            case TGAdType3rdVideo:
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                return IronSource.isInterstitialReady();
        }
        TGSDKUtil.warning(name() + " not support ["+config.scene+"] AD type");
        return false;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        itgadListener = listener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        rewardListener = listener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        monitorListener = listener;
    }

    @Override
    public void setBannerADListener(ITGBannerADListener listener) {

    }

    @Override
    public void show(Activity activity, TGSDKAD tgsdkAD, TGSDKADConfig config) {

        // When nothing is ready, show returns without any listener callback, so the caller hears
        // nothing.
        if (!couldShow(config)) {
            return;
        }

        showScene = config.scene;
        // Reset on every show so a flag left over from an earlier video show cannot make a later
        // CP or pop close report completion.
        playVideo = false;

        switch (config.type) {
            // After setting playVideo, the video case falls through into the CP and pop branch, so
            // all three show an interstitial.
            case TGAdType3rdVideo:
                playVideo = true;
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                // A scene-specific placement wins: for scene "main",
                // "IronSourceInterstitialPlacementName_main" is tried first, then
                // "IronSourceInterstitialPlacementName", and if both are empty the default
                // placement is shown.
                String sceneInterstitialPlacementName = tgsdkAD.getFromSGPROMO("IronSourceInterstitialPlacementName_" + config.scene);
                String interstitialPlacementName = TextUtils.isEmpty(sceneInterstitialPlacementName) ? tgsdkAD.getFromSGPROMO("IronSourceInterstitialPlacementName") : sceneInterstitialPlacementName;

                if (TextUtils.isEmpty(interstitialPlacementName)){
                    IronSource.showInterstitial();
                } else {
                    IronSource.showInterstitial(interstitialPlacementName);
                }
                break;
            case TGAdType3rdAward:
                // Cleared so that a reward earned in an earlier show cannot count for this one.
                couldReward = false;

                // Same lookup order as the interstitial placement, using the
                // "IronSourceVideoPlacementName" keys.
                String sceneVideoPlacementName = tgsdkAD.getFromSGPROMO("IronSourceVideoPlacementName_" + config.scene);
                String videoPlacementName = TextUtils.isEmpty(sceneVideoPlacementName) ? tgsdkAD.getFromSGPROMO("IronSourceVideoPlacementName") : sceneVideoPlacementName;

                if (TextUtils.isEmpty(videoPlacementName)){
                    IronSource.showRewardedVideo();
                } else {
                    IronSource.showRewardedVideo(videoPlacementName);
                }
                break;
        }
    }

    @Override
    public void closeBanner() {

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
        // Pause and resume are passed on to ironSource; the other lifecycle hooks do nothing for
        // this network.
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void cleanCache() {
    }

    /**
     * Receives ironSource interstitial events and turns them into host preload, monitor and ad
     * listener calls.
     */
    private InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            TGSDKUtil.debug("Ironsource onInterstitialAdReady");
            if (null != preloadListener){
                // A ready interstitial is reported as both video and CP loaded, because both types
                // are served by the same interstitial.
                preloadListener.onVideoADLoaded(name());
                preloadListener.onCPADLoaded(name());
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            TGSDKUtil.debug("Ironsource onInterstitialAdLoadFailed : " + ironSourceError.getErrorMessage());
            if (null != monitorListener){
                // Load failures go only to the monitor listener, with ironSource's error message.
                monitorListener.onADFetchFailed(name(), ironSourceError.getErrorMessage());
            }

        }

        @Override
        public void onInterstitialAdOpened() {
            TGSDKUtil.debug("Ironsource onInterstitialAdOpened");
        }

        @Override
        public void onInterstitialAdClosed() {
            TGSDKUtil.debug("Ironsource onInterstitialAdClosed");
            // Completion is reported only for interstitials shown as the video type, while close
            // is reported for every interstitial.
            if (null != itgadListener && playVideo){
                itgadListener.onADComplete(name());
            }
            if (null != itgadListener){
                itgadListener.onADClose(name());
            }
            
            // The next interstitial load starts after each close; otherwise isInterstitialReady
            // would stay false and couldShow would refuse later CP, pop and video shows.
            IronSource.loadInterstitial();
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            TGSDKUtil.debug("Ironsource onInterstitialAdShowSucceeded");
            if (null != itgadListener){
                itgadListener.onShowSuccess(name());
            }
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            TGSDKUtil.debug("Ironsource onInterstitialAdShowFailed : " + ironSourceError.getErrorMessage());
            if (null != itgadListener){
                itgadListener.onShowFailed(name(), ironSourceError.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialAdClicked() {
            TGSDKUtil.debug("Ironsource onInterstitialAdClicked");
            if (null != itgadListener){
                itgadListener.onADClick(name());
            }
        }
    };

    /**
     * Receives ironSource rewarded video events and turns them into host preload, monitor, reward
     * and ad listener calls.
     */
    private RewardedVideoListener rewardedListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            TGSDKUtil.debug("Ironsource onRewardedVideoAdStarted");
            if (null != itgadListener){
                // For rewarded video, show success is reported on open, not on a separate
                // show-succeeded callback.
                itgadListener.onShowSuccess(name());
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            TGSDKUtil.debug("Ironsource onRewardedVideoAdClosed");
            // The monitor hears of an award only when the reward callback came before close.
            // The reward listener always gets the result.
            if (couldReward && null  != monitorListener){
                monitorListener.onADAward(couldReward, name());
            }
            if (null != rewardListener){
                if (couldReward){
                    rewardListener.onADAwardSuccess(name());
                } else {
                    // The failure reason is a fixed message, because this path is reached whenever
                    // no reward callback arrived before close.
                    rewardListener.onADAwardFailed(name(), "Ironsource onRewardedVideoAdRewarded not called");
                }
            }
            if (null != itgadListener){
                // Close is reported after the award result, so the ad listener hears it last.
                itgadListener.onADClose(name());
            }
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            TGSDKUtil.debug("Ironsource onRewardedVideoAvailabilityChanged : " + available);
            // Availability true reports video loaded to the preload listener; false reports a
            // fetch failure to the monitor listener instead.
            if (null != preloadListener && available){
                preloadListener.onVideoADLoaded(name());
            }
            if (null != monitorListener && !available){
                monitorListener.onADFetchFailed(name(), "Ironsource onRewardedVideoAvailabilityChanged false");
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            TGSDKUtil.debug("Ironsource onRewardedVideoAdStarted");
        }

        @Override
        public void onRewardedVideoAdEnded() {
            TGSDKUtil.debug("Ironsource onRewardedVideoAdEnded");
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            TGSDKUtil.debug("Ironsource onRewardedVideoAdRewarded");
            // This is the only place couldReward becomes true; if the reward arrives after close,
            // that close has already reported the award as failed.
            couldReward = true;
            if (null != itgadListener){
                // The reward is also reported to the ad listener as completion of the ad.
                itgadListener.onADComplete(name());
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            TGSDKUtil.debug("Ironsource onRewardedVideoAdShowFailed : " + ironSourceError.getErrorMessage());
            if (null != itgadListener){
                // A rewarded show failure reaches only the ad listener; the reward listener hears
                // nothing until a close arrives.
                itgadListener.onShowFailed(name(), ironSourceError.getErrorMessage());
            }
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            TGSDKUtil.debug("Ironsource onRewardedVideoAdClicked");
            if (null != itgadListener){
                itgadListener.onADClick(name());
            }
        }
    };
}
