/*
 * Connects the Oneway SDK's rewarded, interstitial and interstitial-image ads to the TGSDK ad
 * interface. preload configures the SDK once and passes one Oneway listener per format to its init
 * call. couldShow and show pick the Oneway class from config.type. The three anonymous Oneway
 * listeners turn SDK callbacks into calls on the preload, ad, reward and monitor listeners kept in
 * fields. Those fields are shared by all three formats, so every callback goes to whichever
 * listener was stored last. Each Oneway listener is handed to the SDK only inside preload, and the
 * lifecycle, banner and cache hooks do nothing beyond logging.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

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

import mobi.oneway.sdk.OWInterstitialAd;
import mobi.oneway.sdk.OWInterstitialAdListener;
import mobi.oneway.sdk.OWInterstitialImageAd;
import mobi.oneway.sdk.OWInterstitialImageAdListener;
import mobi.oneway.sdk.OWRewardedAd;
import mobi.oneway.sdk.OWRewardedAdListener;
import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;

/**
 * Per-instance state: the configure and init guards live in instance fields, so a second adapter
 * instance would configure the SDK again.
 */
public final class TGSDKADOneway extends TGSDKADOnewayVersion {
    /**
     * Told of show success or failure, clicks, completion and close for all three formats; every
     * setter ignores null, so a stored listener can be replaced but never cleared.
     */
    private ITGADListener adListener = null;
    /**
     * Stored by preload and told when a format becomes ready: video loaded for rewarded and
     * interstitial ads, CP loaded for image ads.
     */
    private ITGPreloadListener preloadListener = null;
    /**
     * Read only by the rewarded listener's close handler, which reports award success or failure
     * to it.
     */
    private ITGRewardVideoADListener rewardAdListener = null;
    /**
     * Receives each SDK error as a fetch failure, and the award outcome of a rewarded close when a
     * reward listener is also set.
     */
    private ITGADMonitorListener monitorListener = null;

    /**
     * Guards OnewaySdk.configure, so only the first preload's activity and publish id are used.
     */
    private boolean hasInited = false;
    /**
     * Guards OWInterstitialAd.init, run on the first TGAdType3rdVideo preload.
     */
    private boolean videoInited = false;
    /**
     * Guards OWRewardedAd.init, run on the first TGAdType3rdAward preload.
     */
    private boolean rewardInited = false;
    /**
     * Guards OWInterstitialImageAd.init, run on the first TGAdType3rdCP or TGAdType3rdPop preload.
     */
    private boolean interstitialInited = false;


    @Override
    public void init(TGSDKAD adapter) {

    }

    @Override
    public boolean checkParams(TGSDKAD adapter) {

        // Needs the OneWayPublishId value that preload later reads; because of &&, the activity
        // check runs only when that parameter check passes.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "OneWayPublishId")
                && checkADSDK(adapter);
    }

    @Override
    public boolean checkADSDK(TGSDKAD adapter) {
        // Passes the Oneway show activity's class name to the factory, which decides whether the
        // SDK can run.
        return TGSDKADSDKFactory.checkADSDKActivity(name(),
                "mobi.oneway.sdk.AdShowActivity");
    }

    @Override
    public String name() {
        // Used as the source tag in every listener callback and log line here.
        return "oneway";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_ONEWAY;
    }

    @Override
    public void preload(Activity activity, TGSDKAD adapter, TGSDKADConfig config, ITGPreloadListener listener) {
        // A null listener keeps the one stored by an earlier call.
        if (null != listener) {
            preloadListener = listener;
        }

        // Flag is set before configure is called, so a configure that throws is not retried on
        // later preloads.
        if (!hasInited) {
            hasInited = true;
            // Same key that checkParams validates.
            String publishid = adapter.getFromSGPROMO("OneWayPublishId");
            // Debug mode is set before configure and follows TGSDK's debugEnv flag.
            OnewaySdk.setDebugMode(TGSDK.getInstance().debugEnv);
            OnewaySdk.configure(activity, publishid);
        }

        // Each format is initialised once. CP and Pop share the image ad class, so preloading one
        // of them also covers the other. Any other type gets no init.
        switch (config.type) {
            case TGAdType3rdAward:
                if (!rewardInited) {
                    rewardInited = true;
                    OWRewardedAd.init(rewardedAdListener);
                }
                break;
            case TGAdType3rdVideo:
                if (!videoInited) {
                    videoInited = true;
                    OWInterstitialAd.init(interstitialListener);
                }
                break;
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                if (!interstitialInited) {
                    interstitialInited = true;
                    OWInterstitialImageAd.init(imageAdListener);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD adapter) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        // No price-based flow is offered for this network.
        return null;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        if (null != listener) {
            adListener = listener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        if (null != listener) {
            rewardAdListener = listener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (null != listener) {
            monitorListener = listener;
        }
    }

    @Override
    public void show(Activity activity, TGSDKAD adapter, TGSDKADConfig config) {
        // Readiness is checked first, so the SDK's show is called only for a ready, supported
        // format; an unsupported type makes couldShow return false and lands in the else branch.
        if (couldShow(config)) {
            switch (config.type) {
                case TGAdType3rdAward:
                    OWRewardedAd.show(activity);
                    break;
                case TGAdType3rdVideo:
                    OWInterstitialAd.show(activity);
                    break;
                case TGAdType3rdCP:
                case TGAdType3rdPop:
                    OWInterstitialImageAd.show(activity);
                    break;
                // Not reached: couldShow returns false for any other type, which sends it to the
                // else branch.
                default:

                    break;
            }

        } else {
            // With no ad listener set, the failed show is not reported anywhere.
            if (null != adListener) {
                adListener.onShowFailed(name(), "couldShow return false");
            }
        }
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        // Starts false so unsupported types are never shown; the warning names config.scene, not
        // the type.
        boolean couldShow = false;
        switch (config.type) {
            case TGAdType3rdAward:
                couldShow = OWRewardedAd.isReady();
                break;
            case TGAdType3rdVideo:
                couldShow = OWInterstitialAd.isReady();
                break;
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                couldShow = OWInterstitialImageAd.isReady();
                break;
            default:
                TGSDKUtil.warning(name() + " not support [" + config.scene + "] AD type");
                break;
        }
        return couldShow;
    }

    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {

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

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {

    }

    @Override
    public void cleanCache() {
        // Logs only; cached Oneway ads are left as they are.
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    /**
     * Built with the instance and passed to OWRewardedAd.init on the first rewarded preload; it
     * reads the shared listener fields at callback time, so listeners set after preload still
     * receive events.
     */
    private OWRewardedAdListener rewardedAdListener = new OWRewardedAdListener() {
        @Override
        public void onAdReady() {
            TGSDKUtil.debug("OneWay onAdReady: ");
            if (null != preloadListener) {
                // A rewarded ad's readiness is reported as a video load.
                preloadListener.onVideoADLoaded(name());
            }
        }

        @Override
        public void onAdShow(String placement) {
            TGSDKUtil.debug("OneWay onAdStart: " + placement);
            if (null != adListener) {
                // Logged as a start but reported as show success.
                adListener.onShowSuccess(name());
            }
        }

        @Override
        public void onAdClick(String placement) {
            if(adListener != null){
                adListener.onADClick(name());
            }
        }

        @Override
        public void onAdClose(String placement, OnewayAdCloseType type) {
            // Only a COMPLETED close earns the award; a skipped or failed ad reports it failed. Both
            // are reported only when a reward listener is set, and the monitor hears of the award
            // only in that same case.
            boolean completed = type == OnewayAdCloseType.COMPLETED;
            if (null != rewardAdListener) {
                if (completed) {
                    rewardAdListener.onADAwardSuccess(name());
                } else {
                    rewardAdListener.onADAwardFailed(name(), "OneWay AD closed with " + type);
                }
                if (monitorListener != null) {
                    monitorListener.onADAward(completed, name());
                }
            }

            // Runs whether or not a reward listener exists. For a COMPLETED close the full order
            // is award success, monitor award(true), then complete and close on the ad listener.
            if (null != adListener) {
                //do complete and then close
                if (completed) {
                    adListener.onADComplete(name());
                }
                adListener.onADClose(name());
            }
        }

        @Override
        public void onSdkError(OnewaySdkError error, String message) {
            // Each listed constant maps to its own name; this default stays only for a constant
            // that no case matches.
            String errorMsg = "unknow";
            switch (error) {
                case NOT_INITIALIZED:
                    errorMsg = "NOT_INITIALIZED";
                    break;
                case INITIALIZE_FAILED:
                    errorMsg = "INITIALIZE_FAILED";
                    break;
                case INVALID_ARGUMENT:
                    errorMsg = "INVALID_ARGUMENT";
                    break;
                case VIDEO_PLAYER_ERROR:
                    errorMsg = "VIDEO_PLAYER_ERROR";
                    break;
                case INIT_SANITY_CHECK_FAIL:
                    errorMsg = "INIT_SANITY_CHECK_FAIL";
                    break;
                case AD_BLOCKER_DETECTED:
                    errorMsg = "AD_BLOCKER_DETECTED";
                    break;
                case FILE_IO_ERROR:
                    errorMsg = "FILE_IO_ERROR";
                    break;
                case DEVICE_ID_ERROR:
                    errorMsg = "DEVICE_ID_ERROR";
                    break;
                case SHOW_ERROR:
                    errorMsg = "SHOW_ERROR";
                    // SHOW_ERROR is the only error also reported to the ad listener as a show
                    // failure; it still goes to the monitor below as a fetch failure, like every
                    // other error.
                    if (null != adListener) {
                        adListener.onShowFailed(name(), errorMsg);
                    }
                    break;
                case INTERNAL_ERROR:
                    errorMsg = "INTERNAL_ERROR";
                    break;
                case CAMPAIGN_NO_FILL:
                    errorMsg = "CAMPAIGN_NO_FILL";
                    break;
                default:
                    break;
            }
            TGSDKUtil.debug("OneWay onSdkError: " + errorMsg);
            // Every SDK error, including show errors, reaches the monitor as a fetch failure.
            if (null != monitorListener) {
                monitorListener.onADFetchFailed(name(), errorMsg);
            }
        }
    };
    /**
     * This mirrors the rewarded listener but has no award step. Close gives only complete (for a
     * COMPLETED close) and then close.
     */
    private OWInterstitialAdListener interstitialListener = new OWInterstitialAdListener() {
        @Override
        public void onAdReady() {
            TGSDKUtil.debug("OneWay onAdReady: ");
            if (null != preloadListener){
                // Interstitial readiness is reported as a video load, the same as rewarded.
                preloadListener.onVideoADLoaded(name());
            }
        }

        @Override
        public void onAdShow(String placement) {
              TGSDKUtil.debug("OneWay onAdStart: " + placement);
            if (null != adListener) {
                adListener.onShowSuccess(name());
            }
        }

        @Override
        public void onAdClick(String placement) {
            if(adListener != null){
                adListener.onADClick(name());
            }
        }

        @Override
        public void onAdClose(String placement, OnewayAdCloseType type) {
            // No reward or monitor call: only the ad listener hears of the close.
            if (null != adListener) {
                //do complete and then close
                if (type == OnewayAdCloseType.COMPLETED) {
                    adListener.onADComplete(name());
                }
                adListener.onADClose(name());
            }
        }

        @Override
        public void onSdkError(OnewaySdkError error, String message) {
            // Same mapping as the rewarded listener: each constant to its name, with SHOW_ERROR
            // also sent to the ad listener.
            String errorMsg = "unknow";
            switch (error) {
                case NOT_INITIALIZED:
                    errorMsg = "NOT_INITIALIZED";
                    break;
                case INITIALIZE_FAILED:
                    errorMsg = "INITIALIZE_FAILED";
                    break;
                case INVALID_ARGUMENT:
                    errorMsg = "INVALID_ARGUMENT";
                    break;
                case VIDEO_PLAYER_ERROR:
                    errorMsg = "VIDEO_PLAYER_ERROR";
                    break;
                case INIT_SANITY_CHECK_FAIL:
                    errorMsg = "INIT_SANITY_CHECK_FAIL";
                    break;
                case AD_BLOCKER_DETECTED:
                    errorMsg = "AD_BLOCKER_DETECTED";
                    break;
                case FILE_IO_ERROR:
                    errorMsg = "FILE_IO_ERROR";
                    break;
                case DEVICE_ID_ERROR:
                    errorMsg = "DEVICE_ID_ERROR";
                    break;
                case SHOW_ERROR:
                    errorMsg = "SHOW_ERROR";
                    if (null != adListener) {
                        adListener.onShowFailed(name(), errorMsg);
                    }
                    break;
                case INTERNAL_ERROR:
                    errorMsg = "INTERNAL_ERROR";
                    break;
                case CAMPAIGN_NO_FILL:
                    errorMsg = "CAMPAIGN_NO_FILL";
                    break;
                default:
                    break;
            }
            TGSDKUtil.debug("OneWay onSdkError: " + errorMsg);
            if (null != monitorListener) {
                monitorListener.onADFetchFailed(name(), errorMsg);
            }
        }
    };
    /**
     * Handed to OWInterstitialImageAd.init by the first CP or Pop preload; both types share this
     * listener and its events.
     */
    private OWInterstitialImageAdListener imageAdListener = new OWInterstitialImageAdListener() {
        @Override
        public void onAdReady() {
            TGSDKUtil.debug("OneWay onAdReady: ");
            if (null != preloadListener){
                // Image ads report a CP load rather than a video load.
                preloadListener.onCPADLoaded(name());
            }
        }

        @Override
        public void onAdShow(String placement) {
           TGSDKUtil.debug("OneWay onAdStart: " + placement);
            if (null != adListener) {
                adListener.onShowSuccess(name());
            }
        }

        @Override
        public void onAdClick(String placement) {
            if(adListener != null){
                adListener.onADClick(name());
            }
        }

        @Override
        public void onAdClose(String placement, OnewayAdCloseType type) {
            // Unlike the other two formats, completion is reported on every close, whatever the
            // close type.
            if (null != adListener) {
                //do complete and then close
                adListener.onADComplete(name());
                adListener.onADClose(name());
            }
        }

        @Override
        public void onSdkError(OnewaySdkError error, String message) {
            // Same mapping as the other two listeners; SHOW_ERROR also reaches the ad listener.
            String errorMsg = "unknow";
            switch (error) {
                case NOT_INITIALIZED:
                    errorMsg = "NOT_INITIALIZED";
                    break;
                case INITIALIZE_FAILED:
                    errorMsg = "INITIALIZE_FAILED";
                    break;
                case INVALID_ARGUMENT:
                    errorMsg = "INVALID_ARGUMENT";
                    break;
                case VIDEO_PLAYER_ERROR:
                    errorMsg = "VIDEO_PLAYER_ERROR";
                    break;
                case INIT_SANITY_CHECK_FAIL:
                    errorMsg = "INIT_SANITY_CHECK_FAIL";
                    break;
                case AD_BLOCKER_DETECTED:
                    errorMsg = "AD_BLOCKER_DETECTED";
                    break;
                case FILE_IO_ERROR:
                    errorMsg = "FILE_IO_ERROR";
                    break;
                case DEVICE_ID_ERROR:
                    errorMsg = "DEVICE_ID_ERROR";
                    break;
                case SHOW_ERROR:
                    errorMsg = "SHOW_ERROR";
                    if (null != adListener) {
                        adListener.onShowFailed(name(), errorMsg);
                    }
                    break;
                case INTERNAL_ERROR:
                    errorMsg = "INTERNAL_ERROR";
                    break;
                case CAMPAIGN_NO_FILL:
                    errorMsg = "CAMPAIGN_NO_FILL";
                    break;
                default:
                    break;
            }
            TGSDKUtil.debug("OneWay onSdkError: " + errorMsg);
            // Every image ad error reaches the monitor as a fetch failure.
            if (null != monitorListener) {
                monitorListener.onADFetchFailed(name(), errorMsg);
            }
        }
    };
}
