/*
 * Adapts the Chartboost ad SDK to the TGSDKAD adapter interface, using the single "Default"
 * location for every request. The framework's video, CP and pop types all map to Chartboost
 * interstitials, and the award type maps to rewarded video. init registers this object as the SDK
 * delegate, so the did* callbacks below arrive here and are forwarded to whichever listeners were
 * set. The couldReward flag is cleared on each show and set by rewarded click or completion, and
 * it decides at close whether award success or failure is reported. Activity lifecycle calls are
 * passed straight through to Chartboost.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

public class TGSDKADChartboost extends TGSDKADChartboostVersion implements ITGSDKAD {

    //广告监听
    private ITGADListener listener = null;
    //预加载监听
    private ITGPreloadListener preloadListener = null;
    //激励视频监听
    private ITGRewardVideoADListener rewardAdListener = null;
    //第三方监听
    private ITGADMonitorListener monitorListener = null;
    //激励视频用来标记是否有奖励
    private boolean couldReward = false;

    @Override
    public String name() {
        return "chartboost";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_CHARTBOOST;
    }

    @Override
    public void init(TGSDKAD adcore) {
        // adcore's context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) adcore.getContext();
        String appid = adcore.getFromSGPROMO("ChartboostAppId");
        String appsig = adcore.getFromSGPROMO("ChartboostAppSignature");
        Chartboost.startWithAppId(activity, appid, appsig);
        // Registering this adapter as the delegate is how the did* overrides below receive
        // Chartboost events.
        Chartboost.setDelegate(this);
        Chartboost.setAutoCacheAds(true);
        // init forwards onCreate and onStart itself; later lifecycle events arrive through the
        // onStart, onPause, onResume, onStop and onDestroy overrides.
        Chartboost.onCreate(activity);
        Chartboost.onStart(activity);
    }

    @Override
    public boolean checkParams(TGSDKAD adcore) {
        // Both the app id and the signature must pass the factory check, or the result is false.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "ChartboostAppId")
            && TGSDKADSDKFactory.checkADSDKParams(name(), "ChartboostAppSignature");
    }

    @Override
    public boolean checkADSDK(TGSDKAD adcore) {
        // Always true, so no extra SDK check is made beyond checkParams.
        return true;
    }

    @Override
    public void preload(Activity activity, TGSDKAD adcore, TGSDKADConfig adConfig, ITGPreloadListener preloadListener) {
        // A null argument keeps the previously stored listener rather than clearing it; the same
        // rule holds for all three listener setters.
        if (null != preloadListener) {
            this.preloadListener = preloadListener;
        }
        // Unlisted types cache nothing and get no loaded callback; this mapping must match the
        // ones in couldShow and show.
        switch (adConfig.type) {
            case TGAdType3rdVideo:
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                Chartboost.cacheInterstitial("Default");
                break;
            case TGAdType3rdAward:
                Chartboost.cacheRewardedVideo("Default");
                break;
            default:
                break;
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD adcore) {
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
        // Returns null, so this adapter offers no price-based flow.
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        // Readiness is read from the same cache that preload fills, e.g. a CP request is ready
        // only once an interstitial is cached at "Default".
        switch (adConfig.type) {
            case TGAdType3rdVideo:
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                return Chartboost.hasInterstitial("Default");
            case TGAdType3rdAward:
                return Chartboost.hasRewardedVideo("Default");
            default:
                return false;
        }
    }

    @Override
    public void setADListener(ITGADListener listener) {
        if (null != listener) {
            this.listener = listener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        if (null != listener) {
            this.rewardAdListener = listener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (null != listener) {
            this.monitorListener = listener;
        }
    }

    @Override
    public void show(Activity activity, TGSDKAD adcore, TGSDKADConfig adConfig) {
        // Cleared before every show, so only a click or completion during this impression can
        // grant the reward.
        couldReward = false;
        switch (adConfig.type) {
            case TGAdType3rdVideo:
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                Chartboost.showInterstitial("Default");
                break;
            case TGAdType3rdAward:
                Chartboost.showRewardedVideo("Default");
                break;
            default:
                // Unknown types fail at once through onShowFailed instead of waiting for an SDK
                // callback that will never come.
                TGSDKUtil.debug("Chartboost unknow ad type");
                if (null != listener) {
                    listener.onShowFailed(name(), "Chartboost unknow ad type");
                }
                break;
        }
    }

    @Override
    public void didDisplayInterstitial(String location) {
        TGSDKUtil.debug("Chartboost didDisplayInterstitial: " + location);
        if (null != listener) {
            listener.onShowSuccess(name());
        }
        super.didDisplayInterstitial(location);
        // Re-caching right after display lets couldShow report a ready interstitial for the next
        // request.
        Chartboost.cacheInterstitial("Default");
    }

    @Override
    public void didCacheInterstitial(String location) {
        TGSDKUtil.debug("Chartboost didCacheInterstitial: " + location);
        if (null != preloadListener) {
            // Every interstitial type, including video, reports as a CP load because all of them
            // share one interstitial cache.
            preloadListener.onCPADLoaded(name());
        }
        super.didCacheInterstitial(location);
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        // Load failures go to the monitor listener, not the preload listener; error must be
        // non-null for toString.
        String err = "Chartboost didFailToLoadInterstitial : " + location + " - " + error.toString();
        TGSDKUtil.debug(err);
        if (null != monitorListener) {
            monitorListener.onADFetchFailed(name(), err);
        }
        super.didFailToLoadInterstitial(location, error);
    }

    @Override
    public void didDismissInterstitial(String location) {
        // Dismiss only logs; completion and close are reported from didCloseInterstitial.
        TGSDKUtil.debug("Chartboost didDismissInterstitial: " + location);
        super.didDismissInterstitial(location);
    }

    @Override
    public void didCloseInterstitial(String location) {
        TGSDKUtil.debug("Chartboost didCloseInterstitial: " + location);
        if (null != listener) {
            // Interstitials have no reward condition, so every close reports complete and then
            // close.
            listener.onADComplete(name());
            listener.onADClose(name());
        }
        couldReward = false;
        super.didCloseInterstitial(location);
    }

    @Override
    public void didClickInterstitial(String location) {
        TGSDKUtil.debug("Chartboost didClickInterstitial: " + location);
        if (null != listener) {
            listener.onADClick(name());
        }
        super.didClickInterstitial(location);
    }

    @Override
    public void didDisplayRewardedVideo(String location) {
        TGSDKUtil.debug("Chartboost didDisplayRewardedVideo: " + location);
        if (null != listener) {
            listener.onShowSuccess(name());
        }
        super.didDisplayRewardedVideo(location);
        Chartboost.cacheRewardedVideo("Default");
    }

    @Override
    public void didCacheRewardedVideo(String location) {
        TGSDKUtil.debug("Chartboost didCacheRewardedVideo: " + location);
        if (null != preloadListener) {
            preloadListener.onVideoADLoaded(name());
        }
        super.didCacheRewardedVideo(location);
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        String err = "Chartboost didFailToLoadRewardedVideo : " + location + " - " + error.toString();
        TGSDKUtil.debug(err);
        if (null != monitorListener) {
            monitorListener.onADFetchFailed(name(), err);
        }
        super.didFailToLoadRewardedVideo(location, error);
    }

    @Override
    public void didDismissRewardedVideo(String location) {
        TGSDKUtil.debug("Chartboost didDismissRewardedVideo: " + location);
        super.didDismissRewardedVideo(location);
    }

    @Override
    public void didCloseRewardedVideo(String location) {
        TGSDKUtil.debug("Chartboost didCloseRewardedVideo: " + location);
        if (null != rewardAdListener) {
            // Example: the user watches to the end, didCompleteRewardedVideo sets the flag, and
            // close reports award success, complete and close; the user quits early without
            // clicking, so award failed is sent and only onADClose follows.
            if (couldReward) {
                rewardAdListener.onADAwardSuccess(name());
            } else {
                rewardAdListener.onADAwardFailed(name(), "Chartboost RewardVideo not complete");
            }
        }
        if (null != listener) {
            if (couldReward) {
                listener.onADComplete(name());
            }
            listener.onADClose(name());
        }
        couldReward = false;
        super.didCloseRewardedVideo(location);
    }

    @Override
    public void didClickRewardedVideo(String location) {
        TGSDKUtil.debug("Chartboost didClickRewardedVideo: " + location);
        // A click also sets the flag, so clicking grants the reward even if the video is not
        // finished.
        couldReward = true;
        if (null != listener) {
            listener.onADClick(name());
        }
        super.didClickRewardedVideo(location);
    }

    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
        TGSDKUtil.debug("Chartboost didCompleteRewardedVideo: " + location);
        couldReward = true;
        super.didCompleteRewardedVideo(location, reward);
    }

    @Override
    public void back(Activity activity) {
        // Gives Chartboost the back press, letting an open ad react to it.
        Chartboost.onBackPressed();
    }

    @Override
    public void onPause(Activity activity) {
        Chartboost.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Chartboost.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Chartboost.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Chartboost.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Chartboost.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void cleanCache() {
        // Only logs, since nothing is cleared here.
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {
    }

    @Override
    public void closeBanner() {
    }

}
