/*
 * Connects the NativeX monetization SDK to the TGSDK ad-platform interface for a single placement.
 * init picks the placement name, sets NativeX logging and calls onResume. onResume opens a NativeX
 * session and, once the session callback fires, fetches an ad with this object as the event
 * listener. onEvent turns NativeX ad events into calls on the TGSDK listeners that have been set:
 * loaded, shown, clicked, completed, closed, rewarded and fetch-failed. init must run before
 * onResume because session setup reads the TGSDKAD that init stores.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;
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

/**
 * Provides NativeX video advertisements through MonetizationManager.
 */
public class TGSDKADNativex extends TGSDKADNativexVersion implements OnAdEventV2, RewardListener {
    /**
     * Set by init and read by onResume for the context and the app ID, so it stays null until init
     * has run.
     */
    private TGSDKAD _tgsdkad = null;
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Used for ready checks, fetching and showing. It stays "adscene" unless the promo value
     * NativeXPlacementName is present and non-empty.
     */
    private String _placementName = "adscene";

    public void init(TGSDKAD tgsdkAD) {
        _tgsdkad = tgsdkAD;

        String placementName = tgsdkAD.getFromSGPROMO("NativeXPlacementName");
        if(null != placementName && placementName.length()>0) {
            _placementName = placementName;
        }

        MonetizationManager.enableLogging(TGSDK.getInstance().enableLog);

        // The context is cast to Activity, so init throws ClassCastException for any other
        // context. This call starts the first session and ad fetch.
        onResume((Activity) tgsdkAD.getContext());
    }

    /**
     * Stricter than checkADSDK because it also requires the NativeXAPPID parameter that onResume
     * passes to createSession.
     */
    public boolean checkParams(TGSDKAD tgsdkAD) {
        return TGSDKADSDKFactory.checkADSDKParams(this.name(), "NativeXAPPID")
                && TGSDKADSDKFactory.checkADSDKActivity(this.name(), "com.nativex.videoplayer.VideoActivity");
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkAD) {
        return TGSDKADSDKFactory.checkADSDKActivity(this.name(), "com.nativex.videoplayer.VideoActivity");
    }

    @Override
    public String name() {
        return "nativex";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_NATIVEX;
    }

    @Override
    public void preload(Activity activity, TGSDKAD tgsdkAD, TGSDKADConfig adConfig, ITGPreloadListener listener) {
        // A null listener keeps the one stored earlier, so FETCHED events still reach it.
        if(null != listener) {
            preloadListener = listener;
        }

        // Registers this object for NativeX reward callbacks each time preload runs. onRedeem
        // ignores them, and rewards are reported through AD_CONVERTED in onEvent instead.
        MonetizationManager.setRewardListener(this);
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkAD) {
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        // Readiness depends only on NativeX having an ad for the current placement; adConfig is
        // not consulted.
        return MonetizationManager.isAdReady(_placementName);
    }

    @Override
    public void setADListener(ITGADListener _listener) {
        listener = _listener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener _listener) {
        rewardAdListener = _listener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener _listener) {
        // Unlike setADListener, a null argument is ignored and the earlier monitor listener stays
        // in place.
        if(null != _listener) {
            monitorListener = _listener;
        }
    }

    @Override
    public void show(final Activity activity, TGSDKAD tgsdkAD, TGSDKADConfig adConfig) {
        // Passing this object routes the shown ad's display, click, completion and dismissal
        // events into onEvent.
        MonetizationManager.showAd(activity, _placementName, this);
    }

    @Override
    public void back(Activity activity) { }

    @Override
    public void onStart(Activity activity) { }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(final Activity activity) {
        // Each call opens a new NativeX session using the application context and the configured
        // NativeXAPPID.
        MonetizationManager.createSession(_tgsdkad.getContext().getApplicationContext(), _tgsdkad.getFromSGPROMO("NativeXAPPID"), new SessionListener() {
            @Override
            public void createSessionCompleted(boolean success, boolean isOfferWallEnabled,
                                               String sessionId) {
                TGSDKUtil.debug("NativeX createSessionCompleted("
                        + success + ", "
                        + isOfferWallEnabled + ", "
                        + sessionId + ",)");
                // The fetch runs whether or not success is true, and its outcome arrives later
                // through onEvent.
                MonetizationManager.fetchAd(activity, _placementName, TGSDKADNativex.this);
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) { }

    @Override
    public void cleanCache() { }

    @Override
    public void setBannerADListener(ITGBannerADListener _listener) { }

    @Override
    public void closeBanner() { }

    @Override
    public void onRedeem(RedeemRewardData redeemRewardData) {
    }

    @Override
    public void onEvent(AdEvent adEvent, AdInfo adInfo, String message) {
        // Only DISMISSED, DISPLAYED, ERROR, FETCHED, NO_AD, USER_NAVIGATES_OUT_OF_APP,
        // AD_CONVERTED and VIDEO_COMPLETED reach TGSDK listeners, each after a null check. All
        // other events are only logged.
        switch (adEvent) {
            case ALREADY_FETCHED:
                TGSDKUtil.debug("NativeX onEvent(ALREADY_FETCHED, " + message + ")");
                break;
            case ALREADY_SHOWN:
                TGSDKUtil.debug("NativeX onEvent(ALREADY_SHOWN, " + message + ")");
                break;
            case BEFORE_DISPLAY:
                TGSDKUtil.debug("NativeX onEvent(BEFORE_DISPLAY, " + message + ")");
                break;
            case DISMISSED:
                TGSDKUtil.debug("NativeX onEvent(DISMISSED, " + message + ")");
                if (null != listener) listener.onADClose(this.name());
                break;
            case DISPLAYED:
                TGSDKUtil.debug("NativeX onEvent(DISPLAYED, " + message + ")");
                if (null != listener) listener.onShowSuccess(this.name());
                break;
            case DOWNLOADING:
                TGSDKUtil.debug("NativeX onEvent(DOWNLOADING, " + message + ")");
                break;
            case ERROR:
                TGSDKUtil.debug("NativeX onEvent(ERROR, " + message + ")");
                // ERROR and NO_AD are both reported to the monitor listener as fetch failures,
                // with the logged text as the reason.
                if (null != monitorListener) monitorListener.onADFetchFailed(this.name() , "NativeX onEvent(ERROR, " + message + ")");
                break;
            case EXPIRED:
                TGSDKUtil.debug("NativeX onEvent(EXPIRED, " + message + ")");
                break;
            case FETCHED:
                TGSDKUtil.debug("NativeX onEvent(FETCHED, " + message + ")");
                if (null != preloadListener) preloadListener.onVideoADLoaded(this.name());
                break;
            case NO_AD:
                TGSDKUtil.debug("NativeX onEvent(NO_AD, " + message + ")");
                if (null != monitorListener) monitorListener.onADFetchFailed(this.name() , "NativeX onEvent(NO_AD, " + message + ")");
                break;
            case USER_NAVIGATES_OUT_OF_APP:
                TGSDKUtil.debug("NativeX onEvent(USER_NAVIGATES_OUT_OF_APP, " + message + ")");
                // The user leaving the app through the ad is reported as a click.
                if (null != listener) listener.onADClick(this.name());
                break;
            case IMPRESSION_CONFIRMED:
                TGSDKUtil.debug("NativeX onEvent(IMPRESSION_CONFIRMED, " + message + ")");
                break;
            case AD_CONVERTED:
                TGSDKUtil.debug("NativeX onEvent(AD_CONVERTED, " + message + ")");
                // The reward success signal comes from AD_CONVERTED, not from VIDEO_COMPLETED or
                // onRedeem.
                if (null != rewardAdListener) rewardAdListener.onADAwardSuccess(this.name());
                break;
            case VIDEO_COMPLETED:
                TGSDKUtil.debug("NativeX onEvent(VIDEO_COMPLETED, " + message + ")");
                if (null != listener) listener.onADComplete(this.name());
                break;
            default:
                TGSDKUtil.debug("NativeX onEvent(UNKNOW, "+ message + ")");
                break;
        }
    }
}
