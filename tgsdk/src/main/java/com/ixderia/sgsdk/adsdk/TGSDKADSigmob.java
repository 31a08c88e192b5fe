/*
 * Connects the Sigmob ad library to the ITGSDKAD contract for rewarded video (TGAdType3rdAward)
 * and interstitial (TGAdType3rdVideo) ads. The first preload starts WindAds. Each preload reads a
 * placement id once per type and starts one load. show plays a ready ad, or else reports "NOT
 * READY". The class is the listener for both Sigmob ad objects, so their callbacks return here and
 * are forwarded to the preload, general, reward and monitor listeners the caller set. Per-type
 * fetch flags stop repeat loads; closing an ad clears its flag and loads the next, and a load
 * failure also clears the placement id so a later preload reads it again.
 */
package com.ixderia.sgsdk.adsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.WindConsentStatus;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdListener;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;

@SuppressWarnings("unused")
public final class TGSDKADSigmob extends TGSDKADSigmobVersion implements WindRewardedVideoAdListener, WindInterstitialAdListener {
    // 监听
    private ITGADListener listener = null;
    /**
     * Replaced on every preload call; it is told about successful loads of either ad type.
     */
    private ITGPreloadListener preloadListener = null;
    /**
     * Receives onADFetchFailed for load and preload failures of both ad types.
     */
    private ITGADMonitorListener monitorListener = null;
    /**
     * Only rewarded video closes report to this listener, with success or failure of the reward.
     */
    private ITGRewardVideoADListener rewardAdListener = null;
    // 当前上下文
    private WeakReference<Activity> activityWeakReference = null;
    /**
     * Set on each show() to the scene of the most recent show call; the listener callbacks take
     * only the ad name, so no event reports it.
     */
    private String showScene = null;
    // Sigmob SDK对象
    private WindAds windAds = null;
    // 广告对象
    private WindRewardedVideoAd windRewardedVideoAd;
    /**
     * Recreated on every successful fetch, so couldShow and show always act on the newest object.
     */
    private WindInterstitialAd windInterstitialAd;
    // 渠道信息
    private String sigmobRewardAdPlacementId = null;
    /**
     * Null means not read yet: preload reads each id only while it is null, and the failure
     * callbacks reset it to null so the next preload reads it again and retries.
     */
    private String sigmobFullscreenAdPlacementId = null;
    // 是否已请求
    private boolean hasFetchRewardedVideoAD = false;
    /**
     * Cleared by interstitial load or preload failures, and on close, which fetches the next ad.
     */
    private boolean hasFetchFullscreenVideoAD = false;
    // 广告请求
    private WindRewardAdRequest windRewardAdRequest = null;
    /**
     * Both request objects are built on the first fetch and then reused by every later fetch,
     * whatever placement id is passed then.
     */
    private WindInterstitialAdRequest windInterstitialAdRequest = null;

    @Override
    public void init(TGSDKAD sdkAD) {
        // 空方法
    }

    @Override
    public boolean checkParams(TGSDKAD sdkAD) {
        // Both config keys must pass before the activity check runs; && stops at the first false.
        return TGSDKADSDKFactory.checkADSDKParams(this.name(), "SigmobAppId") && TGSDKADSDKFactory.checkADSDKParams(this.name(), "SigmobApiKey") && this.checkADSDK(sdkAD);
    }

    @Override
    public boolean checkADSDK(TGSDKAD sdkAD) {
        // Passes the adapter name and the Sigmob activity class name to the factory's check.
        return TGSDKADSDKFactory.checkADSDKActivity(this.name(), "com.sigmob.sdk.base.common.AdActivity");
    }

    @Override
    public String name() {
        // Used as the source name in every listener callback and in the factory parameter checks.
        return "sigmob";
    }

    @Override
    public String platformId() {
        return "44";
    }

    /**
     * Does nothing when the id is empty, a load is already flagged, or the activity is gone.
     * Example: two preloads before the first load ends give only one loadAd call, because the flag
     * is already true.
     */
    private void fetchRewardedVideoAd(String placementId) {
        if (!TextUtils.isEmpty(placementId) && !this.hasFetchRewardedVideoAD && null != activityWeakReference && null != activityWeakReference.get()) {
            this.hasFetchRewardedVideoAD = true;
            if (null == windRewardAdRequest) {
                // 请求对象
                windRewardAdRequest = new WindRewardAdRequest(placementId, TGSDK.getInstance().tgid, new HashMap<String, String>(0));
            }
            // 创建RewardedVideoAd对象
            windRewardedVideoAd = new WindRewardedVideoAd(activityWeakReference.get(), windRewardAdRequest);
            // The listener is set before loadAd so that the result of this load comes back to
            // onVideoAdLoadSuccess or onVideoAdLoadError.
            windRewardedVideoAd.setWindRewardedVideoAdListener(this);
            windRewardedVideoAd.loadAd();
        }
    }

    /**
     * Same guards and flag handling as the rewarded fetch, for the interstitial ad.
     */
    private void fetchFullscreenVideoAd(String placementId) {
        if (!TextUtils.isEmpty(placementId) && !this.hasFetchFullscreenVideoAD && null != activityWeakReference && null != activityWeakReference.get()) {
            this.hasFetchFullscreenVideoAD = true;
            if (null == windInterstitialAdRequest) {
                // 请求对象
                windInterstitialAdRequest = new WindInterstitialAdRequest(placementId, TGSDK.getInstance().tgid, new HashMap<String, String>(0));
            }
            // 创建InterstitialAd对象
            windInterstitialAd = new WindInterstitialAd(activityWeakReference.get(), windInterstitialAdRequest);
            windInterstitialAd.setWindInterstitialAdListener(this);
            // The result arrives through onInterstitialAdLoadSuccess or onInterstitialAdLoadError.
            windInterstitialAd.loadAd();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void preload(final Activity activity, final TGSDKAD sdkAD, final TGSDKADConfig adConfig, final ITGPreloadListener newPreloadListener) {
        // Later fetches build ad objects from this activity, and callbacks go to the newest
        // preload listener.
        this.activityWeakReference = new WeakReference<>(activity);
        this.preloadListener = newPreloadListener;
        // Sigmob只初始化一次
        if (null == this.windAds) {
            // windAds stays non-null from here on, so setup and startWithOptions run once per
            // adapter instance.
            this.windAds = WindAds.sharedAds();
            // debug环境
            if (TGSDK.getInstance().debugEnv) {
                this.windAds.setDebugEnable(true);
            }
            String userGDPRConsentStatus = TGSDK.getUserGDPRConsentStatus();
            // An empty status leaves the library's consent setting untouched. "yes" in any case
            // gives ACCEPT, and any other non-empty value, such as "no", gives DENIED.
            if (!TextUtils.isEmpty(userGDPRConsentStatus)) {
                if ("yes".equalsIgnoreCase(userGDPRConsentStatus)) {
                    windAds.setUserGDPRConsentStatus(WindConsentStatus.ACCEPT);
                } else {
                    windAds.setUserGDPRConsentStatus(WindConsentStatus.DENIED);
                }
            }
            // App id and API key come from the same keys that checkParams requires.
            windAds.startWithOptions(activity, new WindAdOptions(sdkAD.getFromSGPROMO("SigmobAppId"), sdkAD.getFromSGPROMO("SigmobApiKey"), false));
        }
        // Other ad types fall through and nothing is loaded.
        switch (adConfig.type) {
            case TGAdType3rdAward:
                // After a successful first read, later preloads of this type do nothing; later
                // loads come from onVideoAdClosed instead.
                if (null == this.sigmobRewardAdPlacementId) {
                    this.sigmobRewardAdPlacementId = sdkAD.getFromSGPROMO("SigmobRewardAdPlacementId");
                    // 请求广告
                    if (!TextUtils.isEmpty(this.sigmobRewardAdPlacementId)) {
                        this.fetchRewardedVideoAd(this.sigmobRewardAdPlacementId);
                    }
                }
                break;
            case TGAdType3rdVideo:
                // Same once-only read as the rewarded id; reloads come from
                // onInterstitialAdClosed.
                if (null == this.sigmobFullscreenAdPlacementId) {
                    this.sigmobFullscreenAdPlacementId = sdkAD.getFromSGPROMO("SigmobFullscreenAdPlacementId");
                    // 请求广告
                    if (!TextUtils.isEmpty(this.sigmobFullscreenAdPlacementId)) {
                        this.fetchFullscreenVideoAd(this.sigmobFullscreenAdPlacementId);
                    }
                }
                break;
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD sdkAD) {
        // 空方法
    }
    
    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        switch (adConfig.type) {
            case TGAdType3rdAward:
                // False before the first fetch, because the ad object is still null, and false
                // after a load failure, because the id is cleared.
                return !TextUtils.isEmpty(this.sigmobRewardAdPlacementId) && (null != windRewardedVideoAd && windRewardedVideoAd.isReady());
            case TGAdType3rdVideo:
                return !TextUtils.isEmpty(this.sigmobFullscreenAdPlacementId) && (null != windInterstitialAd && windInterstitialAd.isReady());
            default:
                // No other ad type can be shown through this adapter.
                return false;
        }
    }

    @Override
    public void setADListener(ITGADListener newADListener) {
        this.listener = newADListener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener newRewardVideoADListener) {
        this.rewardAdListener = newRewardVideoADListener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener newADMonitorListener) {
        this.monitorListener = newADMonitorListener;
    }

    @Override
    public void show(Activity activity, TGSDKAD sdkAD, TGSDKADConfig adConfig) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.showScene = adConfig.scene;
        // Readiness is checked again here so that an unready ad reports a failure and is never
        // shown.
        if (couldShow(adConfig)) {
            switch (adConfig.type) {
                case TGAdType3rdAward:
                    // The outcome returns through onVideoAdPlayStart or onVideoAdPlayError.
                    windRewardedVideoAd.show(activity, null);
                    break;
                case TGAdType3rdVideo:
                    windInterstitialAd.show(activity, null);
                    break;
            }
        } else {
            if (null != this.listener) {
                // With no listener set, the failure is dropped silently.
                this.listener.onShowFailed(this.name(), "NOT READY");
            }
        }
    }

    @Override
    public void back(Activity activity) {
        // 空方法
    }

    @Override
    public void onStart(Activity activity) {
        // 空方法
    }

    @Override
    public void onStop(Activity activity) {
        // 空方法
    }

    @Override
    public void onPause(Activity activity) {
        // 空方法
    }

    @Override
    public void onResume(Activity activity) {
        // 空方法
    }

    @Override
    public void onDestroy(Activity activity) {
        // 空方法
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 空方法
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // 空方法
    }

    // Cache
    @Override
    public void cleanCache() {
        // 空方法
    }

    // Banner
    @Override
    public void setBannerADListener(ITGBannerADListener newBannerADListener) {
        // 空方法
    }

    @Override
    public void closeBanner() {
        // 空方法
    }

    // Other
    @Override
    public void onVideoAdLoadSuccess(String placementId) {
        TGSDKUtil.debug("Sigmob onVideoAdLoadSuccess: " + placementId);
        if (null != this.preloadListener) {
            // Both ad types report the same call with the same name, so the preload listener
            // cannot tell which type loaded.
            this.preloadListener.onVideoADLoaded(this.name());
        }
    }

    @Override
    public void onVideoAdPlayStart(String placementId) {
        TGSDKUtil.debug("Sigmob onVideoAdPlayStart: " + placementId);
        if (null != this.listener) {
            // The start of playback is what counts as a successful show.
            this.listener.onShowSuccess(this.name());
        }
    }

    @Override
    public void onVideoAdClicked(String placementId) {
        TGSDKUtil.debug("Sigmob onVideoAdClicked: " + placementId);
        if (null != this.listener) {
            this.listener.onADClick(this.name());
        }
    }

    @Override
    public void onVideoAdClosed(WindRewardInfo windRewardInfo, String placementId) {
        // The same completion flag drives the reward result and the listener's onADComplete.
        if (windRewardInfo.isComplete()) {
            // Example: a video watched to the end gives onADAwardSuccess, then onADComplete, then
            // onADClose; a video closed early gives onADAwardFailed, then onADClose.
            TGSDKUtil.debug("Sigmob onVideoAdClosed true : " + placementId);
        } else {
            TGSDKUtil.debug("Sigmob onVideoAdClosed false : " + placementId);
        }
        if (null != this.rewardAdListener) {
            if (windRewardInfo.isComplete()) {
                this.rewardAdListener.onADAwardSuccess(this.name());
            } else {
                this.rewardAdListener.onADAwardFailed(this.name(), "sigmob AD not completed");
            }
        }
        if (null != this.listener) {
            if (windRewardInfo.isComplete()) {
                this.listener.onADComplete(this.name());
            }
            this.listener.onADClose(this.name());
        }
        // 刷新广告
        this.hasFetchRewardedVideoAD = false;
        // The flag must be cleared first, or fetchRewardedVideoAd returns at once. The placement
        // id is still set, so the next ad loads with the same request.
        this.fetchRewardedVideoAd(this.sigmobRewardAdPlacementId);
    }

    @Override
    public void onVideoAdLoadError(WindAdError windAdError, String placementId) {
        // The message holds the placement id and Sigmob error code, and goes both to the log and
        // to the monitor listener.
        String errorMessage = "Sigmob onVideoAdLoadError: " + placementId + " : " + windAdError.getErrorCode();
        TGSDKUtil.warning(errorMessage);
        if (null != this.monitorListener) {
            this.monitorListener.onADFetchFailed(this.name(), errorMessage);
        }
        // With the id cleared, couldShow returns false, and the next preload reads the id again
        // and retries the fetch.
        this.sigmobRewardAdPlacementId = null;
        this.hasFetchRewardedVideoAD = false;
    }

    @Override
    public void onVideoAdPlayError(WindAdError windAdError, String placementId) {
        String errorMessage = "Sigmob onVideoAdPlayError: " + placementId + " : " + windAdError.getErrorCode();
        TGSDKUtil.warning(errorMessage);
        if (null != this.listener) {
            // Play errors leave the flag and id alone, so no new fetch starts here.
            this.listener.onShowFailed(this.name(), errorMessage);
        }
    }

    @Override
    public void onVideoAdPlayEnd(String placementId) {
        // Only logged; rewarded completion is taken from the reward info in onVideoAdClosed.
        TGSDKUtil.debug("Sigmob onVideoAdPlayEnd: " + placementId);
    }

    @Override
    public void onVideoAdPreLoadSuccess(String placementId) {
        TGSDKUtil.debug("Sigmob onVideoAdPreLoadSuccess: " + placementId);
    }

    @Override
    public void onVideoAdPreLoadFail(String placementId) {
        String errorMessage = "Sigmob onVideoAdPreLoadFail: " + placementId;
        TGSDKUtil.warning(errorMessage);
        if (null != this.monitorListener) {
            this.monitorListener.onADFetchFailed(this.name(), errorMessage);
        }
        // A preload failure resets the same state as a load failure.
        this.sigmobRewardAdPlacementId = null;
        this.hasFetchRewardedVideoAD = false;
    }

    @Override
    public void onInterstitialAdLoadSuccess(String placementId) {
        TGSDKUtil.debug("Sigmob onInterstitialAdLoadSuccess: " + placementId);
        if (null != this.preloadListener) {
            // Same callback and name as the rewarded load success.
            this.preloadListener.onVideoADLoaded(this.name());
        }
    }

    @Override
    public void onInterstitialAdPreLoadSuccess(String placementId) {
        TGSDKUtil.debug("Sigmob onInterstitialAdPreLoadSuccess: " + placementId);
    }

    @Override
    public void onInterstitialAdPreLoadFail(String placementId) {
        String errorMessage = "Sigmob onInterstitialAdPreLoadFail: " + placementId;
        TGSDKUtil.warning(errorMessage);
        if (null != this.monitorListener) {
            this.monitorListener.onADFetchFailed(this.name(), errorMessage);
        }
        // Same reset as onInterstitialAdLoadError, so the next preload retries.
        this.sigmobFullscreenAdPlacementId = null;
        this.hasFetchFullscreenVideoAD = false;
    }

    @Override
    public void onInterstitialAdPlayStart(String placementId) {
        TGSDKUtil.debug("Sigmob onInterstitialAdPlayStart: " + placementId);
        if (null != this.listener) {
            this.listener.onShowSuccess(this.name());
        }
    }

    @Override
    public void onInterstitialAdPlayEnd(String placementId) {
        TGSDKUtil.debug("Sigmob onInterstitialAdPlayEnd: " + placementId);
        if (null != this.listener) {
            // For interstitials, completion is reported when playback ends, before the close
            // callback.
            this.listener.onADComplete(this.name());
        }
    }

    @Override
    public void onInterstitialAdClicked(String placementId) {
        TGSDKUtil.debug("Sigmob onInterstitialAdClicked: " + placementId);
        if (null != this.listener) {
            this.listener.onADClick(this.name());
        }
    }

    @Override
    public void onInterstitialAdClosed(String placementId) {
        TGSDKUtil.debug("Sigmob onInterstitialAdClosed: " + placementId);
        if (null != this.listener) {
            // Interstitials grant no reward; completion is reported separately through
            // onADComplete.
            this.listener.onADClose(this.name());
        }
        // 刷新广告
        this.hasFetchFullscreenVideoAD = false;
        // The flag is cleared first so the fetch is not skipped, and the next interstitial loads
        // with the kept id.
        this.fetchFullscreenVideoAd(this.sigmobFullscreenAdPlacementId);
    }

    @Override
    public void onInterstitialAdLoadError(WindAdError windAdError, String placementId) {
        String errorMessage = "Sigmob onInterstitialAdLoadError: " + placementId + " : " + windAdError.getErrorCode();
        TGSDKUtil.warning(errorMessage);
        if (null != this.monitorListener) {
            this.monitorListener.onADFetchFailed(this.name(), errorMessage);
        }
        // Clearing the id makes couldShow false until a later preload reads it again.
        this.sigmobFullscreenAdPlacementId = null;
        this.hasFetchFullscreenVideoAD = false;
    }

    @Override
    public void onInterstitialAdPlayError(WindAdError windAdError, String placementId) {
        String errorMessage = "Sigmob onInterstitialAdPlayError: " + placementId + " : " + windAdError.getErrorCode();
        TGSDKUtil.warning(errorMessage);
        if (null != this.listener) {
            // The same message is logged and sent to the general listener, not the monitor
            // listener.
            this.listener.onShowFailed(this.name(), errorMessage);
        }
    }
}
