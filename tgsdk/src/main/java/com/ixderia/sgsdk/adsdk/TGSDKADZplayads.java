/*
 * Connects the PlayableAds SDK to the ITGSDKAD contract for the TGAdType3rdAward (rewarded) type;
 * every other type is ignored by preload and show and rejected by couldShow. The first rewarded
 * preload initializes the SDK and requests an ad, passing this object as the preloading listener.
 * Show later presents that ad unit with this object as the loading listener. SDK callbacks are
 * then forwarded to whichever preload, show, reward and monitor listeners are stored in the fields
 * at that moment. A listener that has not been set by then simply receives nothing.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.playableads.PlayLoadingListener;
import com.playableads.PlayPreloadingListener;
import com.playableads.PlayableAds;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

public class TGSDKADZplayads extends TGSDKADZplayadsVersion implements PlayPreloadingListener, PlayLoadingListener {
    private PlayableAds ads;
    /**
     * Set once the SDK has been initialized and the first request sent, so later preload calls
     * only swap the preload listener and never request again on this instance.
     */
    private boolean hasInit = false;
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Stays null until the first rewarded preload reads it from the ad configuration; couldShow,
     * show and the load callbacks all query this unit.
     */
    private String adUnitId;

    @Override
    public void init(TGSDKAD ad) {

    }

    @Override
    public boolean checkParams(TGSDKAD ad) {
        // Both PlayableAds keys must pass the factory parameter check, and the SDK activity check
        // must succeed as well.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "ZplayAdsAppId")
                && TGSDKADSDKFactory.checkADSDKParams(name(), "ZplayAdsAdUnitId")
                && checkADSDK(ad);
    }

    @Override
    public boolean checkADSDK(TGSDKAD ad) {
        // Passes the SDK's own activity class name to the factory check, so the result depends on
        // that activity being available to the app.
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.playableads.activity.PlayableADActivity");
    }

    @Override
    public String name() {
        return "zplayads";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_ZPLAYADS;
    }

    @Override
    public void preload(Activity activity, TGSDKAD ad, TGSDKADConfig config, ITGPreloadListener l) {
        // A null listener leaves the previously stored one in place; the same rule holds in every
        // setter below.
        if (null != l) {
            preloadListener = l;
        }

        switch (config.type) {
            case TGAdType3rdAward:
                // The config values are read only on the first call; a changed app id or unit id
                // in later configs is not picked up.
                if (!hasInit) {
                    String appId = ad.getFromSGPROMO("ZplayAdsAppId");
                    adUnitId =  ad.getFromSGPROMO("ZplayAdsAdUnitId");
                    ads = PlayableAds.init(activity,appId);
                    ads.requestPlayableAds(adUnitId,this);
                    hasInit = true;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD ad) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        switch (config.type) {
            case TGAdType3rdAward:
                // Before any rewarded preload, adUnitId is still null at this point.
                return PlayableAds.getInstance().canPresentAd(adUnitId);

            default:
                TGSDKUtil.warning(name() + " not support [" + config.scene + "] AD type");
                break;
        }
        return false;

    }

    @Override
    public void setADListener(ITGADListener l) {
        if (l != null) {
            listener = l;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener l) {
        if (null != l) {
            rewardAdListener = l;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener l) {
        if (null != l) {
            monitorListener = l;
        }
    }

    @Override
    public void show(Activity activity, TGSDKAD ad, TGSDKADConfig config) {
        switch (config.type) {
            case TGAdType3rdAward:
                // The ads field is set only by a rewarded preload, so calling show before one does
                // nothing, and no failure callback is sent.
                if (couldShow(config) && ads != null) {
                    ads.presentPlayableAD(adUnitId, this);
                }
                break;
            default:
                break;
        }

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
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void cleanCache() {
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void onLoadFinished() {
        TGSDKUtil.debug("Zplayads onLoadFinished: ");
        if (preloadListener != null) {
            preloadListener.onVideoADLoaded(name());
        }
    }

    @Override
    public void onLoadFailed(int errorCode, String message) {
        TGSDKUtil.debug("Zplayads onLoadFailed: ");
        // A failure whose message is exactly "ads filled" is reported as loaded when the unit can
        // be presented. Any other failure goes only to the monitor listener as a fetch failure,
        // and the preload listener hears nothing.
        if (!TextUtils.isEmpty(message) && message.equals("ads filled") && ads.canPresentAd(adUnitId)) {
            if (null != preloadListener) {
                preloadListener.onVideoADLoaded(name());
            }
        } else if (monitorListener != null) {
            monitorListener.onADFetchFailed(name(), message);
        }
    }

    @Override
    public void onVideoStart() {
        TGSDKUtil.debug("Zplayads onVideoStart");
        if (listener != null) {
            listener.onShowSuccess(name());
        }
    }

    @Override
    public void onVideoFinished() {
        TGSDKUtil.debug("Zplayads onVideoFinished: ");
        if (listener != null) {
            listener.onADComplete(name());
        }
    }

    @Override
    public void playableAdsIncentive() {
        TGSDKUtil.debug("Zplayads playableAdsIncentive: ");
        if (monitorListener != null) {
            monitorListener.onADAward(true, name());
        }
        if (rewardAdListener != null) {
            rewardAdListener.onADAwardSuccess(name());
        }
    }

    @Override
    public void onLandingPageInstallBtnClicked() {
        TGSDKUtil.debug("Zplayads onLandingPageInstallBtnClicked: ");
        if (listener != null) {
            listener.onADClick(name());
        }
    }

    @Override
    public void onAdClosed() {
        TGSDKUtil.debug("Zplayads onAdClosed: ");
        if (listener != null) {
            listener.onADClose(name());
        }
    }

    @Override
    public void onAdsError(int errorCode, String message) {
        // A playback error fans out to all three listeners: a show failure, an award failure, and
        // a monitor award marked false.
        TGSDKUtil.debug("Zplayads onAdsError: ");
        if (listener != null) {
            listener.onShowFailed(name(), message);
        }
        if (rewardAdListener != null) {
            rewardAdListener.onADAwardFailed(name(), message);
        }
        if (monitorListener != null) {
            monitorListener.onADAward(false, name());
        }

    }

    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {

    }

    @Override
    public void closeBanner() {

    }

}
