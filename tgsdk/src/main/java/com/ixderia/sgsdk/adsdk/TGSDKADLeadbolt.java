/*
 * Adapts the AppTracker SDK to the ITGSDKAD ad-platform interface under the name "leadbolt". init
 * registers this object as AppTracker's module listener and starts a session with the app key from
 * the SGPROMO settings. preload, couldShow and show map ad types to the "video" or "inapp" module,
 * and AppTracker's callbacks are forwarded to whichever listeners have been set. The couldReward
 * flag carries state between callbacks: onMediaFinished sets it, and onModuleClosed reads it and
 * then clears it.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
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
 * Implementing AppModuleListener lets init pass this object to AppTracker, so every on* callback
 * below arrives here.
 */
public final class TGSDKADLeadbolt extends TGSDKADLeadboltVersion implements AppModuleListener {

    /**
     * These listeners are assigned only through the setters and preload; a null argument is
     * ignored, so the previously set listener stays active.
     */
    private ITGADListener               listener            = null;
    private ITGPreloadListener          preloadListener     = null;
    private ITGRewardVideoADListener    rewardAdListener    = null;
    private ITGADMonitorListener        monitorListener     = null;

    /**
     * True only after onMediaFinished(true) and until the next onModuleClosed, which decides
     * between award success and award failure.
     */
    private boolean couldReward = false;

    @Override
    public void init(TGSDKAD helper) {
        // The listener is set before the session starts, so this object is already registered for
        // any callback the session raises.
        AppTracker.setModuleListener(this);

        String appKey = helper.getFromSGPROMO("LeadboltAppKey");  //获取SGPROMO的参数
        // The key name matches the one that checkParams asks the factory to check.
        AppTracker.startSession(helper.getContext(), appKey, AppTracker.ENABLE_AUTO_CACHE);

    }

    @Override
    public boolean checkParams(TGSDKAD helper) {
        // Both the app key and the module activity must pass; checkADSDK checks only the activity.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "LeadboltAppKey")
                && TGSDKADSDKFactory.checkADSDKActivity(name(), "com.apptracker.android.module.AppModuleActivity");
    }

    @Override
    public boolean checkADSDK(TGSDKAD helper) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.apptracker.android.module.AppModuleActivity");
    }

    @Override
    public String name() {
        return "leadbolt";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_LEADBOLT;
    }

    // ----------------------------- 广告能力 ------------------------------
    @Override
    public void preload(Activity context, TGSDKAD helper, TGSDKADConfig config, ITGPreloadListener listener) {
        if (null != listener)   preloadListener = listener;

        // TGAdType3rdVideo and TGAdType3rdAward use the "video" module, and every other type uses
        // "inapp"; couldShow and show repeat this mapping, so all three must stay in step.
        switch (config.type) {
            case TGAdType3rdVideo:
            case TGAdType3rdAward:
                // 激励视频广告
                AppTracker.loadModuleToCache(helper.getContext(), "video");
                break;
            default:
                AppTracker.loadModuleToCache(helper.getContext(), "inapp");
                break;
        }
    }

    @Override
    public void reloadAd(Activity context, TGSDKAD helper) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        // No AdFlow is offered for pricing.
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        switch (config.type) {
            case TGAdType3rdVideo:
            case TGAdType3rdAward:
                // 激励视频广告
                return AppTracker.isAdReady("video");
            default:
                // 插屏广告
                return AppTracker.isAdReady("inapp");
        }
    }

    @Override
    public void setADListener(ITGADListener l) {
        if (null != l) listener = l;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener l) {
        if (null != l) rewardAdListener = l;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener l) {
        if (null != l) monitorListener = l;
    }

    @Override
    public void show(Activity context, TGSDKAD helper, TGSDKADConfig config) {
        // Readiness is checked with the same module name that is then loaded; when the module is
        // not ready, only onShowFailed is reported.
        if (couldShow(config)) {
            switch (config.type) {
                case TGAdType3rdVideo:
                case TGAdType3rdAward:
                    // 激励视频广告
                    AppTracker.loadModule(context, "video");
                    break;
                default:
                    // 插屏广告
                    AppTracker.loadModule(context, "inapp");
                    break;
            }
        } else {
            if (null != listener)   listener.onShowFailed(name(), "Leadbolt not ready");
        }
    }

    // --------------------------- 生命周期 ---------------------------
    @Override
    public void back(Activity context) {

    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onPause(Activity context) {
    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {

    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void cleanCache() {

    }

    @Override
    public void setBannerADListener(ITGBannerADListener l) {

    }

    @Override
    public void closeBanner() {

    }

    /**
     * ----------------------------- AppModuleListener ------------------------------------
     */

    @Override
    public void onMediaFinished(boolean didFinish) {
        TGSDKUtil.debug("Leadbolt onMediaFinished: " + didFinish);

        // Each call overwrites the flag, so a later false clears an earlier true.
        couldReward = didFinish;
        // onADComplete fires only when the media ran to the end.
        if (null != listener && didFinish)  listener.onADComplete(name());
    }

    @Override
    public void onModuleCached(String moduleType) {
        TGSDKUtil.debug("Leadbolt onModuleCached: " + moduleType);

        // onVideoADLoaded is reported for every cached module, including "inapp".
        if (null != preloadListener)
            preloadListener.onVideoADLoaded(name());
    }

    @Override
    public void onModuleClicked(String moduleType) {
        TGSDKUtil.debug("Leadbolt onModuleClicked: " + moduleType);
        if (null != listener)   listener.onADClick(name());
    }

    @Override
    public void onModuleClosed(String moduleType) {
        TGSDKUtil.debug("Leadbolt onModuleClosed: " + moduleType);

        // The reward outcome is decided at close. For example, a video that finished gives
        // onADAwardSuccess then onADClose, while one closed early gives onADAwardFailed then
        // onADClose.
        if (null != rewardAdListener) {
            if(couldReward)
                rewardAdListener.onADAwardSuccess(name());
            else
                rewardAdListener.onADAwardFailed(name(), "Leadbolt AD not completed");
        }

        if (null != listener)   listener.onADClose(name());

        // 重置
        couldReward = false;
    }

    @Override
    public void onModuleFailed(String moduleType, String error, boolean isCache) {
        // The message carries the module type and the isCache flag, and it is reported as a fetch
        // failure in both the cache and the non-cache case.
        String message = "Leadbolt onModuleFailed: " + moduleType + ", " + isCache;
        TGSDKUtil.debug(message);

        if (null != monitorListener) monitorListener.onADFetchFailed(name(), message);
    }

    @Override
    public void onModuleLoaded(String moduleType) {
        TGSDKUtil.debug("Leadbolt onModuleLoaded: " + moduleType);

        // Loading a module is treated as the ad being shown.
        if (null != listener)   listener.onShowSuccess(name());
    }
}
