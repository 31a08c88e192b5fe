/*
 * Serves a web-page "3rd interact" ad slot through TGInteractActivity. For a TGAdType3rdInteract
 * config, preload reads the app key, the sign and an optional URL template from the SDK's promo
 * settings, then sets hasInited. couldShow needs all three values to be non-empty, and show
 * formats the key and sign into the template before opening the page with the refresh flag and the
 * listener. Listeners are replaced only by non-null arguments, so passing null keeps the earlier
 * one. preload must run before show; otherwise show reports onShowFailed.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGInteractActivity;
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
 * Yima插屏
 */

public class TGSDKADYima extends TGSDKADYimaVersion {
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    /**
     * Format template with two %s slots, filled in order with appKey and then appSign in show.
     * preload replaces it with YimaAndroidURL when that setting is non-empty.
     */
    private String url = "https://display.intdmp.com/site_login_ijf.htm?app_key=%s&user_id=not_login&sign=%s";
    private String appKey;
    private String appSign;

    /**
     * Set only by preload for an interact config and never cleared, so the settings are read at
     * most once per instance.
     */
    private boolean hasInited = false;

    public void init(final TGSDKAD sdk) {
    }

    @Override
    public boolean checkParams(TGSDKAD sdk) {
        // Passes only when both Yima settings and the TGInteractActivity registration pass the
        // factory checks. The && chain stops at the first failure.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "YimaAppKey")
                && TGSDKADSDKFactory.checkADSDKParams(name(), "YimaSign")
                && checkADSDK(sdk);
    }

    @Override
    public boolean checkADSDK(TGSDKAD sdk) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.ixderia.sgsdk.tgsdklib.TGInteractActivity");
    }

    @Override
    public String name() {
        return "yima";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_YIMA;
    }

    @Override
    public void preload(Activity act, final TGSDKAD sdk, final TGSDKADConfig adconfig, final ITGPreloadListener listener) {
        if (null != listener) {
            this.preloadListener = listener;
        }

        // Config is read only on the first interact call per instance. Later calls only swap the
        // preload listener.
        if (hasInited) {
            return;
        }

        // Other ad types leave hasInited false, so a later interact preload still loads the
        // settings.
        switch (adconfig.type) {
            case TGAdType3rdInteract:
                hasInited = true;
                appKey = sdk.getFromSGPROMO("YimaAppKey");
                appSign = sdk.getFromSGPROMO("YimaSign");

                String yimaURL = sdk.getFromSGPROMO("YimaAndroidURL");
                // TextUtils.isEmpty treats null and "" alike, so a missing setting keeps the
                // built-in template.
                if (!TextUtils.isEmpty(yimaURL)) {
                    url = yimaURL;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void reloadAd(Activity act, TGSDKAD sdk) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adconfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adconfig) {
        switch (adconfig.type) {
            case TGAdType3rdInteract:
                // True only after an interact preload has supplied a non-empty key and sign.
                // Before that, appKey and appSign are null, which counts as empty.
                return !(TextUtils.isEmpty(url) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSign));
            default:
                TGSDKUtil.warning(name() + " not support ["+adconfig.scene+"] AD type");
                return false;
        }
    }

    @Override
    public void setADListener(ITGADListener l) {
        if (null != l) {
            this.listener = l;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener l) {
        if (null != l) {
            this.rewardAdListener = l;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener l) {
        if (null != l) {
            this.monitorListener = l;
        }
    }


    @Override
    public void show(Activity act, final TGSDKAD sdk, final TGSDKADConfig adconfig) {
        // Non-interact types also fail here, because couldShow returns false for them.
        if (!couldShow(adconfig)) {
            if (listener != null) {
                listener.onShowFailed(name(), "show ad error");
            }
            return;
        }

        // Read again on every show. Only a case-insensitive "yes" enables refresh; null or any
        // other value gives false.
        String refresh = sdk.getFromSGPROMO("YimaRefresh");

        switch (adconfig.type) {
            case TGAdType3rdInteract:
                // String.format fills the slots by position: "a=%s&s=%s" with key K and sign S
                // gives "a=K&s=S". A template with fewer slots ignores the extra arguments, and
                // one with more throws MissingFormatArgumentException.
                String openURL = String.format(url, appKey, appSign);
                // The shared listener is handed to the activity, so that activity reports its
                // events to it.
                TGInteractActivity.start(act, openURL, name(), "yes".equalsIgnoreCase(refresh), listener);
                break;
            default:
                if (null != listener) {
                    listener.onShowFailed(name(), "unknow ad type");
                }
                break;
        }
    }

    @Override
    public void back(Activity act) {
    }

    @Override
    public void onStart(Activity act) {

    }

    @Override
    public void onStop(Activity act) {

    }

    @Override
    public void onPause(Activity act) {

    }

    @Override
    public void onResume(Activity act) {

    }


    @Override
    public void onDestroy(Activity act) {

    }


    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {

    }


    @Override
    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void cleanCache() {
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {

    }

    @Override
    public void closeBanner() {

    }
}
