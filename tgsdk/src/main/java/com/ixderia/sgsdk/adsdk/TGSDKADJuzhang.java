/*
 * Adapts an ad platform whose interactive ads are shown as a web page inside TGInteractActivity.
 * preload reads the app key and an optional page template from the promo config once. couldShow
 * then depends on that key, and show formats the page address with it and starts the activity,
 * passing the ad listener through for callbacks. Calling show before preload therefore reports
 * onShowFailed. Lifecycle, banner and reload hooks do nothing here.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGInteractActivity;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

class TGSDKADJuzhang extends TGSDKADJuzhangVersion {
    private String appKey;
    /**
     * Set by the first preload call; later calls only swap the preload listener and never reread
     * the config.
     */
    private boolean hasInited = false;
    /**
     * Page template whose %s receives the app key in show; preload replaces it when the config
     * supplies a non-empty override.
     */
    private String url = "http://iad.api.adjuz.net/index.html?appkey=%s";
    private ITGADListener listener;
    private ITGADMonitorListener monitorListener;
    private ITGRewardVideoADListener rewardAdListener;
    private ITGPreloadListener preloadListener;

    @Override
    public void init(TGSDKAD platform_tgsdkad) {

    }

    @Override
    public boolean checkParams(TGSDKAD platform_tgsdkad) {
        // Requires both the app key entry in the config and the interact activity being declared.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "JuzhangAppKey") && checkADSDK(platform_tgsdkad);
    }

    @Override
    public boolean checkADSDK(TGSDKAD platform_tgsdkad) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.ixderia.sgsdk.tgsdklib.TGInteractActivity");
    }


    @Override
    public String name() {
        return "juzhang";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_JUZHANG;
    }

    @Override
    public void preload(Activity cur_act, TGSDKAD platform_tgsdkad, TGSDKADConfig newAdConfig, ITGPreloadListener listener) {
        this.preloadListener = listener;
        if (hasInited) {
            return;
        }
        hasInited = true;
        appKey = platform_tgsdkad.getFromSGPROMO("JuzhangAppKey");
        final String jzUrl = platform_tgsdkad.getFromSGPROMO("JuzhangAndroidURL");
        // A null or empty override leaves the built-in template in place.
        if (!TextUtils.isEmpty(jzUrl)) {
            url = jzUrl;
        }
    }

    @Override
    public void reloadAd(Activity cur_act, TGSDKAD platform_tgsdkad) {

    }

    @Override
    public void back(Activity cur_act) {

    }
    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig newAdConfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig newAdConfig) {
        // appKey stays null until preload runs, so this is false before then or when the config
        // has no key.
        return !TextUtils.isEmpty(appKey);
    }

    @Override
    public void setADListener(ITGADListener listener) {
        // A null argument is ignored, so the previously set listener stays.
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
    public void cleanCache() {

    }

    @Override
    public void show(Activity activity, TGSDKAD sgsdkad, TGSDKADConfig newAdConfig) {
        // Reports failure through the ad listener, if one is set, instead of opening anything.
        if (!this.couldShow(newAdConfig)) {
            if (this.listener != null) {
                this.listener.onShowFailed(this.name(), "show ad error");
            }
            return;
        }
        // Only a case-insensitive "yes" enables refresh; a missing or other value gives false.
        final String refresh = sgsdkad.getFromSGPROMO("JuzhangRefresh");
        // Only the third-party interact type is handled; any other type returns without a
        // callback.
        switch (newAdConfig.type) {
            case TGAdType3rdInteract: {
                // With appKey "k1", the %s in the template becomes k1.
                String openURL = String.format(url, appKey);
                TGInteractActivity.start(activity, openURL, this.name(), "yes".equalsIgnoreCase(refresh), this.listener);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data_intent) {

    }


    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {

    }

    @Override
    public void closeBanner() {

    }
}
