/*
 * Connects the Vungle ad library to the host SDK's ad interface for interstitial video and reward
 * video. preload reads placement ids from the host config, puts each into a shared queue, and
 * starts Vungle init on its first call. After init succeeds, fetchADFromPlacement loads one
 * placement at a time, and each successful load pulls the next one from the queue. show plays a
 * placement only when Vungle reports it playable, and a placement whose play has ended goes back
 * into the queue so a new ad loads. The play, load and init callbacks pass events on to the
 * listeners set earlier, and error code 9 runs initialization again from the stored application
 * context.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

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
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.ConcurrentLinkedQueue;

public class TGSDKADVungle extends TGSDKADVungleVersion {

    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    private boolean hasInited = false;
    private Application applicationContext;

    private String vungleAppId = null;
    private String rewardVideoPlacementId = null;

    private String interstitialPlacementId = null;

    /**
     * Placement ids waiting to load. Entries come from preload, from ended plays and from failed
     * loads; fetchADFromPlacement removes one for each load it starts.
     */
    private ConcurrentLinkedQueue<String> placementIdQueue = new ConcurrentLinkedQueue<String>();
    /**
     * True while one loadAd is in flight. Only the load callbacks clear it, so loads run one at a
     * time.
     */
    private boolean isLoading = false;
    private String showScene = "";

    /**
     * Loads the head of the queue, but does nothing while a load is in flight, while the queue is
     * empty or before Vungle is initialized, so callers may call it at any time. For example, with
     * the queue [A, B] it loads A; onAdLoad clears the flag and calls again, which loads B.
     */
    private void fetchADFromPlacement() {

        if (isLoading || placementIdQueue.isEmpty() || !Vungle.isInitialized()) {
            TGSDKUtil.debug("Vungle fetch nonthing...");
            return;
        }

        // Set before loadAd, so any call made before the load callback arrives returns early
        // instead of starting a second load.
        isLoading = true;

        String placementId = placementIdQueue.poll();
        TGSDKUtil.debug("Vungle will fetch " + placementId);

        Vungle.loadAd(placementId, loadAdCallback);

    }

    @Override
    public void init(TGSDKAD tgsdkAd) {

    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkAd) {
        // Passes only when the VungleAppId parameter is present and the Vungle activity is
        // declared, which checkADSDK checks.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "VungleAppId") &&
                checkADSDK(tgsdkAd);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkAd) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.vungle.warren.ui.VungleActivity");
    }

    @Override
    public String name() {
        return "vungle";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_VUNGLE;
    }

    @Override
    public void preload(Activity activity, TGSDKAD tgsdkAd,
                        TGSDKADConfig config, ITGPreloadListener listener) {

        // Kept so initializeVungleSDK can run init again later without an Activity.
        applicationContext = activity.getApplication();
        preloadListener = listener;

        switch (config.type) {
            case TGAdType3rdVideo:
                // The id is read only while the field is null, so preload queues each placement at
                // most once. An empty id returns before SDK init runs on this call.
                if (null == interstitialPlacementId) {
                    interstitialPlacementId = tgsdkAd.getFromSGPROMO("VungleInterstitialPlacementId");
                    if (TextUtils.isEmpty(interstitialPlacementId)) {
                        return;
                    }
                    placementIdQueue.add(interstitialPlacementId);
                }
                break;
            case TGAdType3rdAward:
                if (null == rewardVideoPlacementId) {
                    // If the first key gives nothing, the second key is tried; if both are empty,
                    // preload returns before init.
                    rewardVideoPlacementId = tgsdkAd.getFromSGPROMO("VunglePlacementId");
                    if (TextUtils.isEmpty(rewardVideoPlacementId)) {
                        rewardVideoPlacementId = tgsdkAd.getFromSGPROMO("VungleRewardVideoPlacementId");
                    }
                    if (TextUtils.isEmpty(rewardVideoPlacementId)) {
                        return;
                    }
                    placementIdQueue.add(rewardVideoPlacementId);
                }
                break;
        }

        // hasInited is set before init has succeeded, so later preloads never run init from here.
        // After a failed init, init runs again only through reloadAd or error code 9.
        if (!hasInited) {
            hasInited = true;

            vungleAppId = tgsdkAd.getFromSGPROMO("VungleAppId");
            TGSDKUtil.debug("Vungle App ID : " + vungleAppId);

            if(!Vungle.isInitialized()) {
                // Consent is set right after init and passes the adapter version. A status other
                // than "yes" or "no" (in any case) leaves consent unchanged.
                Vungle.init(vungleAppId, applicationContext, initCallback);

                String consentStatus =TGSDK.getUserGDPRConsentStatus();
                if (!TextUtils.isEmpty(consentStatus)) {
                    if ("yes".equalsIgnoreCase(consentStatus)) {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, version());
                    } else if ("no".equalsIgnoreCase(consentStatus)) {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, version());
                    }
                }
            }
        } else {
            // Later preloads may have queued a new placement, so they try to load it here.
            if (Vungle.isInitialized()) {
                fetchADFromPlacement();
            }
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkAd) {
        // Without init, a fetch would do nothing; init is requested instead, and its success
        // callback then drains the queue.
        if (Vungle.isInitialized()) {
            fetchADFromPlacement();
        } else {
            //Vungle没有初始化，需要重新初始化
            this.initializeVungleSDK();
        }
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        // Types other than the two video types give false and a warning. A placement that is set
        // but not cached also gives false.
        boolean result = false;
        switch (config.type) {
            case TGAdType3rdVideo:
                result = !TextUtils.isEmpty(interstitialPlacementId) && Vungle.canPlayAd(interstitialPlacementId);
                break;
            case TGAdType3rdAward:
                result = !TextUtils.isEmpty(rewardVideoPlacementId) && Vungle.canPlayAd(rewardVideoPlacementId);
                break;
            default:
                TGSDKUtil.warning(name() + " not support [" + config.scene + "] AD type");
                break;
        }
        return result;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        rewardAdListener = listener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (null != listener) {
            this.monitorListener = listener;
        }
    }

    @Override
    public void show(Activity activity,TGSDKAD tgsdkAd,
                     TGSDKADConfig config) {

        // Stored before playing as the scene of the latest show; the listener callbacks take only
        // the ad name. A later show overwrites it.
        showScene = config.scene;

        // couldShow has already checked the id and that Vungle can play it, so each playAd branch
        // gets a placement that is ready.
        if (couldShow(config)) {
            AdConfig vungleConfig = new AdConfig();
            switch (config.type) {
                case TGAdType3rdVideo:
                    Vungle.playAd(interstitialPlacementId, vungleConfig, playAdCallback);
                    break;
                case TGAdType3rdAward:
                    Vungle.playAd(rewardVideoPlacementId, vungleConfig, playAdCallback);
                    break;
            }
        } else {
            if (null != listener) {
                // onShowFailed is the only feedback for an ad that is not ready; no load is
                // started here.
                listener.onShowFailed(name(), "NOT READY");
            }
        }
    }


    @Override
    public void back(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        // Pause and resume go to Vungle; the other lifecycle hooks do nothing.
        Vungle.onPause();
    }

    @Override
    public void onResume(Activity activity) {
        Vungle.onResume();
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {

    }

    @Override
    public void cleanCache() {

        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void setBannerADListener(ITGBannerADListener listener) {

    }

    @Override
    public void closeBanner() {

    }

    /**
     * One callback object serves both placements. The placement id passed in tells reward events
     * apart from interstitial events.
     */
    private PlayAdCallback playAdCallback = new PlayAdCallback() {
        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // Comes before onAdEnd(String): a view that did not succeed counts as a skip, and the
            // reward placement gets its award result. Clicks arrive through onAdClick.
            TGSDKUtil.debug("Vungle onAdEnd");
            if ( null != monitorListener ) {
                if (!wasSuccessfulView) {
                    monitorListener.onADSkip(name());
                }
            }
            // The award goes only to the reward placement, and only when its id is non-empty and
            // equal to the one that ended.
            if ( null != rewardAdListener && !TextUtils.isEmpty(rewardVideoPlacementId) && !TextUtils.isEmpty(placementId) && rewardVideoPlacementId.equals(placementId)) {
                if (wasSuccessfulView) {
                    rewardAdListener.onADAwardSuccess(name());
                } else {
                    rewardAdListener.onADAwardFailed(name(),"vungle wasSuccessfulView is false");
                }
            }
        }

        @Override
        public void onAdEnd(String placementId) {
            TGSDKUtil.debug("Vungle onAdEnd : " + placementId);
            if (listener != null) {
                listener.onADClose(name());
            }
            // The placement that ended is queued again so a fresh ad loads for the next show; the
            // fetch starts at once if no other load is running.
            placementIdQueue.add(placementId);
            fetchADFromPlacement();
        }

        @Override
        public void onAdStart(String placementId) {
            //Vungle.Ad Started
            TGSDKUtil.debug("Vungle onAdStart : " + placementId);
            if(null != listener) {
                // Success is reported when playback starts, not when it ends.
                listener.onShowSuccess(name());
            }
        }

        @Override
        public void onAdViewed(String placementId) {
            TGSDKUtil.debug("Vungle onAdViewed : " + placementId);
        }

        @Override
        public void onAdClick(String placementId) {
            TGSDKUtil.debug("Vungle onAdClick : " + placementId);
            if (listener != null)
                listener.onADClick(name());
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            TGSDKUtil.debug("Vungle onAdLeftApplication : " + placementId);
        }

        @Override
        public void onAdRewarded(String placementId) {
            TGSDKUtil.debug("Vungle onAdRewarded : " + placementId);
            if (listener != null) {
                // Completion is reported for every placement.
                listener.onADComplete(name());
            }
            if (monitorListener != null) {
                // The award follows only for the reward placement.
                if (!TextUtils.isEmpty(rewardVideoPlacementId) && !TextUtils.isEmpty(placementId) && rewardVideoPlacementId.equals(placementId)) {
                    monitorListener.onADAward(true, name());
                }
            }
        }

        @Override
        public void onError(String placementId, VungleException e) {
            TGSDKUtil.debug("Vungle onUnableToPlayAd: " + placementId);
            if (null != listener) {
                // The failure message joins the placement id and the exception's localized
                // message.
                listener.onShowFailed(name(), placementId + ":  " + e.getLocalizedMessage());
            }
            try {
                // 9: SDK not initialized
                switch (e.getExceptionCode()) {
                    case 9:
                        // Playback failed because the SDK is not initialized, so init runs again;
                        // its success callback then loads the queue.
                        initializeVungleSDK();
                        break;
                    default:
                        break;
                }
            } catch (ClassCastException cex) {
                TGSDKUtil.debug("onError: " + cex.getMessage());
            }
        }
    };


    /**
     * Does nothing until preload has stored the application context. It uses the app id read on
     * the first preload and applies the same consent mapping as preload.
     */
    private void initializeVungleSDK() {
        if (applicationContext != null) {
            Vungle.init(vungleAppId, applicationContext, initCallback);
            String consentStatus = TGSDK.getUserGDPRConsentStatus();
            if (!TextUtils.isEmpty(consentStatus)) {
                if ("yes".equalsIgnoreCase(consentStatus)) {
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, version());
                } else if ("no".equalsIgnoreCase(consentStatus)) {
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, version());
                }
            }
        }
    }
    /**
     * Receives the result of each loadAd made by fetchADFromPlacement; both branches clear
     * isLoading.
     */
    private LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {

            TGSDKUtil.debug("Vungle rewarded video AD onAdLoad: " + placementId);

            if (preloadListener != null) {
                preloadListener.onVideoADLoaded(name());
            }
            // Cleared before the next fetch, otherwise fetchADFromPlacement would see a load in
            // flight and return.
            isLoading = false;
            fetchADFromPlacement();
        }

        @Override
        public void onError(String placementId, VungleException e) {

            TGSDKUtil.warning("Vungle onError : " + placementId + ", " + e.getLocalizedMessage());

            if (monitorListener != null) {
                monitorListener.onADFetchFailed(name(), placementId);
            }

            isLoading = false;
            // The failed placement goes back into the queue but is not fetched here. It loads on
            // the next trigger: a preload, reloadAd, init success, another successful load or the
            // end of a play.
            placementIdQueue.add(placementId);

            try {
                // 9: SDK not initialized
                switch (e.getExceptionCode()) {
                    case 9:
                        initializeVungleSDK();
                        break;
                    default:
                        break;
                }
            } catch (ClassCastException ex) {

            }
        }
    };

    private InitCallback initCallback = new InitCallback() {
        @Override
        public void onSuccess() {
            //SDK  is init
            TGSDKUtil.debug("Vungle init onSuccess");

            // Init success starts draining the queue that preload filled while the SDK was not
            // ready.
            fetchADFromPlacement();
        }

        @Override
        public void onError(VungleException e) {
            //SDK could not init.
            String detail = "null";
            if (null != e) {
                // The detail stays the literal "null" when no exception was passed.
                detail = e.getLocalizedMessage();
            }
            TGSDKUtil.warning("Vungle init onFailure : " + detail);
        }

        @Override
        public void onAutoCacheAdAvailable(String placementId) {
            if (preloadListener != null) {
                // An ad cached by Vungle itself is reported as loaded without using the queue or
                // isLoading.
                preloadListener.onVideoADLoaded(name());
            }
        }
    };
}
