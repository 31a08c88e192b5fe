/*
 * Adapts Facebook interstitial and rewarded video ads to the SDK's ad-platform interface. preload
 * picks a placement ID from the promo config, builds one ad object per kind on first use and
 * starts a load. couldShow and show then act on that same object, and onDestroy releases both. The
 * instance registers itself as the listener of each ad object, so every ad callback arrives here
 * and is forwarded to whichever of the four listener fields the caller has set. The couldReward
 * flag links the show, completion and close of a rewarded video.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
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
 * Both ad kinds share one set of listener fields and callbacks, so for the shared callbacks
 * (click, load, error) the source kind cannot be told apart.
 */
public class TGSDKADFacebook extends TGSDKADFacebookVersion implements InterstitialAdListener, RewardedVideoAdListener {
    
    /**
     * Receives show, click, completion and close events; setADListener ignores null, so once set
     * it is never cleared.
     */
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;
    private InterstitialAd interstitialAd = null;
    private RewardedVideoAd rewardedVideoAd = null;
    /**
     * Set only by onRewardedVideoCompleted and reset at the start of each show, so a completion
     * from an earlier showing cannot grant a later award.
     */
    private boolean couldReward = false;
    @Override
    public void init(TGSDKAD adsdk) {
        
    }
    
    @Override
    public boolean checkParams(TGSDKAD adsdk) {
        // Validation is delegated to the factory and names only the general placement key; the
        // kind-specific keys read in preload are optional.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "FacebookPlacementId");
    }
    
    @Override
    public boolean checkADSDK(TGSDKAD adsdk) {
        return true;
    }
    
    @Override
    public String name() {
        return "facebook";
    }
    
    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_FACEBOOK;
    }
    
    @Override
    public void preload(Activity activity, TGSDKAD adsdk, TGSDKADConfig config, ITGPreloadListener listener) {
        // A null argument keeps the listener registered by an earlier preload rather than clearing
        // it.
        if (null != listener) {
            preloadListener = listener;
        }
        // Used only as the fallback when a kind-specific placement key is missing.
        String placementId = adsdk.getFromSGPROMO("FacebookPlacementId");
        // Award and video types share one rewarded ad object, so whichever type preloads first
        // fixes its placement ID for both until onDestroy.
        switch (config.type) {
            case TGAdType3rdAward: {
                // The ad object is built once and reused; later preloads only call loadAd on it
                // again.
                if (null == rewardedVideoAd) {
                    String rewardedPlacementId = adsdk.getFromSGPROMO("FacebookRewardedPlacementId");
                    // Falls back to the general placement: with FacebookRewardedPlacementId absent
                    // and FacebookPlacementId set to P, the rewarded ad loads P.
                    if (null == rewardedPlacementId) {
                        rewardedPlacementId = placementId;
                    }
                    rewardedVideoAd = new RewardedVideoAd(adsdk.getContext(), rewardedPlacementId);
                    rewardedVideoAd.setAdListener(this);
                }
                rewardedVideoAd.loadAd();
                break;
            }
            
            case TGAdType3rdVideo: {
                if (null == rewardedVideoAd) {
                    String rewardedPlacementId = adsdk.getFromSGPROMO("FacebookRewardedPlacementId");
                    if (null == rewardedPlacementId) {
                        rewardedPlacementId = placementId;
                    }
                    rewardedVideoAd = new RewardedVideoAd(adsdk.getContext(), rewardedPlacementId);
                    rewardedVideoAd.setAdListener(this);
                }
                rewardedVideoAd.loadAd();
                break;
            }
            
            // Any type other than the two rewarded ones is served by the interstitial.
            default:
                if (null == interstitialAd) {
                    String interstitialPlacementId = adsdk.getFromSGPROMO("FacebookInterstitialPlacementId");
                    if (null == interstitialPlacementId) {
                        interstitialPlacementId = placementId;
                    }
                    interstitialAd = new InterstitialAd(adsdk.getContext(), interstitialPlacementId);
                    interstitialAd.setAdListener(this);
                }
                interstitialAd.loadAd();
        }
    }
    
    @Override
    public void reloadAd(Activity activity, TGSDKAD adsdk) {
        // do nothing
    }
    
    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        // Returns null, so this platform offers no price-based flow.
        return null;
    }
    
    @Override
    public boolean couldShow(TGSDKADConfig config) {
        // No ad object, before preload or after onDestroy, means not ready.
        switch (config.type) {
            case TGAdType3rdAward:
                // Both rewarded types test the same shared object, so one loaded ad counts as
                // ready for either type.
                return null != rewardedVideoAd && rewardedVideoAd.isAdLoaded();
            case TGAdType3rdVideo:
                return null != rewardedVideoAd && rewardedVideoAd.isAdLoaded();
            default:
                return null != interstitialAd && interstitialAd.isAdLoaded();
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
    public void show(Activity activity, TGSDKAD adsdk, TGSDKADConfig config) {
        couldReward = false;
        // Failing the readiness check reports a show failure instead of touching a null or
        // unloaded ad object.
        if (!couldShow(config)) {
            if (null != listener) {
                listener.onShowFailed(name(), "Facebook AD not ready");
            }
            return;
        }
        switch (config.type) {
            case TGAdType3rdAward: {
                // A false return from the ad's show is reported as a failure; the interstitial's
                // success is reported later by onInterstitialDisplayed, not here.
                if (!rewardedVideoAd.show()) {
                    if (null != listener) {
                        listener.onShowFailed(name(), "Facebook Reward AD show return false");
                    }
                }
                break;
            }
            case TGAdType3rdVideo: {
                if (!rewardedVideoAd.show()) {
                    if (null != listener) {
                        listener.onShowFailed(name(), "Facebook Reward AD show return false");
                    }
                }
                break;
            }
            default:
                if (!interstitialAd.show()) {
                    if (null != listener) {
                        listener.onShowFailed(name(), "Facebook AD show return false");
                    }
                }
        }
    }
    
    @Override
    public void back(Activity activity) {
        // do nothing
    }
    
    @Override
    public void onStart(Activity activity) {
        // do nothing
    }
    
    @Override
    public void onStop(Activity activity) {
        // do nothing
    }
    
    @Override
    public void onPause(Activity activity) {
        // do nothing
    }
    
    @Override
    public void onResume(Activity activity) {
        // do nothing
    }
    
    @Override
    public void onDestroy(Activity activity) {
        // Both ad objects are destroyed if they were created, and dropped, so the next preload
        // builds new ones.
        if (null != interstitialAd) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (null != rewardedVideoAd) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }
    
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // do nothing
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // do nothing
    }
    
    @Override
    public void cleanCache() {
        TGSDKUtil.debug(name() + " not support cleanCache");
    }
    
    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {
        // do nothing
    }
    
    @Override
    public void closeBanner() {
        // do nothing
    }
    
    // Facebook ADs Callback
    
    @Override
    public void onAdClicked(Ad ad) {
        // Registered on both ad objects, so clicks from either kind arrive here.
        TGSDKUtil.debug("Facebook onAdClicked: " + ad.getPlacementId());
        if (null != listener) {
            listener.onADClick(name());
        }
    }
    
    @Override
    public void onAdLoaded(Ad ad) {
        // Fires for both ad kinds, and each load, interstitial included, is reported to the
        // preload listener as a video load.
        TGSDKUtil.debug("Facebook onAdLoaded: " + ad.getPlacementId());
        if (null != preloadListener) {
            preloadListener.onVideoADLoaded(name());
        }
    }
    
    @Override
    public void onError(Ad ad, AdError adError) {
        // Errors from either ad go only to the monitor listener as fetch failures; the ad listener
        // is not told.
        String error = "Facebook onError: " + ad.getPlacementId() + ", " + adError.getErrorCode() + " - " + adError.getErrorMessage();
        TGSDKUtil.debug(error);
        if (null != monitorListener) {
            monitorListener.onADFetchFailed(name(), error);
        }
    }
    
    @Override
    public void onInterstitialDismissed(Ad ad) {
        TGSDKUtil.debug("Facebook onInterstitialDismissed: " + ad.getPlacementId());
        // The interstitial serves no award type, so its close grants no reward.
        if (null != listener) {
            listener.onADClose(name());
        }
    }
    
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        TGSDKUtil.debug("Facebook onInterstitialDisplayed: " + ad.getPlacementId());
        if (null != listener) {
            listener.onShowSuccess(name());
        }
    }
    
    @Override
    public void onRewardedVideoCompleted() {
        TGSDKUtil.debug("Facebook onRewardedVideoCompleted");
        // Recorded because the close callback carries no completion state of its own and reads
        // this flag to decide the award.
        couldReward = true;
        if (null != listener) {
            listener.onADComplete(name());
        }
    }
    
    @Override
    public void onLoggingImpression(Ad ad) {
        // Impressions are only logged; no listener is told.
        TGSDKUtil.debug("Facebook onLoggingImpression");
    }
    
    @Override
    public void onRewardedVideoClosed() {
        TGSDKUtil.debug("Facebook Reward AD onRewardedVideoClosed");
        // The award result is sent before the close event, so a listener already knows the outcome
        // when it handles the close; closing before completion reports an award failure.
        if (null != rewardAdListener) {
            if (couldReward) {
                rewardAdListener.onADAwardSuccess(name());
            } else {
                rewardAdListener.onADAwardFailed(name(), "Facebook Reward AD could not completed");
            }
        }
        if (null != listener) {
            listener.onADClose(name());
        }
    }
}
