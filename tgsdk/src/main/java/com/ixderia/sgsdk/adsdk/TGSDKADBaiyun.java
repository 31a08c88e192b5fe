/*
 * Adapter that serves only the third-party interact ad type by opening a web page in
 * TGInteractActivity. The first interact preload reads the app key, position id and an optional
 * URL template from the SGPROMO settings into fields. couldShow checks those fields, and show
 * fills the template with them and starts the activity with the ad listener. Because of this,
 * preload must run before show. Otherwise the key and position id are still null, and show reports
 * onShowFailed. The lifecycle, banner and reload hooks do nothing.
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

public class TGSDKADBaiyun extends TGSDKADBaiyunVersion {
    /**
     * Only listener this class uses: it receives show failures and is passed on to
     * TGInteractActivity. The setter ignores null, so an earlier listener stays in place.
     */
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;
    private String appKey;
    private String positionId;
    /**
     * Set only by an interact preload, so preloads of other types leave room for a later interact
     * preload to read the settings.
     */
    private boolean hasInited = false;
    /**
     * Template with two %s slots, filled in show with the app key first and the position id
     * second.
     */
    private String url = "https://ssp.59hi.com/ad/interactive.php?type=interactive&key=%s&position_id=%s";

    @Override
    public void init(TGSDKAD ad) {

        // Nothing to set up here; all settings are read lazily in preload.
        return;
    }

    @Override
    public boolean checkParams(TGSDKAD ad) {
        // All three checks must pass. checkADSDK adds the requirement that the interact activity
        // be declared.
        return
                TGSDKADSDKFactory.checkADSDKParams(name(), "BaiyunAppKey")
                        && TGSDKADSDKFactory.checkADSDKParams(name(), "BaiyunPositionId")
                        && checkADSDK(ad);
    }

    @Override
    public boolean checkADSDK(TGSDKAD ad) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(),
                "com.ixderia.sgsdk.tgsdklib.TGInteractActivity");
    }

    @Override
    public String name() {
        return "baiyun";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_BAIYUN;
    }

    @Override
    public void preload(Activity activity, TGSDKAD sdkad, TGSDKADConfig config, ITGPreloadListener listener) {
        // A null listener keeps the previously stored one instead of clearing it.
        if (null != listener) {
            preloadListener = listener;
        }
        // Only the first interact preload reads settings. Later calls only update the preload
        // listener, so changed SGPROMO values are not picked up by this instance.
        if (hasInited) {
            return;
        }
        // Other ad types are ignored and leave hasInited false.
        switch (config.type) {
            case TGAdType3rdInteract:
                hasInited = true;
                appKey = sdkad.getFromSGPROMO("BaiyunAppKey");
                positionId =sdkad.getFromSGPROMO("BaiyunPositionId");
                // A configured URL template replaces the built-in one
                String baiyunURL = sdkad.getFromSGPROMO("BaiyunAndroidURL");
                if (!TextUtils.isEmpty(baiyunURL)) {
                    url = baiyunURL;
                }
                break;
            default:
        }

        return;
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD sdkad) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        // This platform takes part in no price flow, so it always returns null.
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        switch (config.type) {
            case TGAdType3rdInteract:
                // appKey and positionId stay null until an interact preload has run. url starts
                // non-empty and is replaced only by a non-empty value.
                return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(positionId);
            default:
                TGSDKUtil.warning(name() + " not support [" + config.scene + "] AD type");
                return false;
        }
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
    public void show(Activity activity, TGSDKAD sdkad, TGSDKADConfig config) {
        // When no listener is set, a refused show ends silently.
        if (!couldShow(config)) {
            if (listener != null) {
                listener.onShowFailed(name(), "show ad error");
            }
            return;
        }
        // Read at every show, unlike the key and position id, which are fixed at the first
        // preload. Only "yes" in any letter case turns refresh on. A missing value gives false.
        String refresh = sdkad.getFromSGPROMO("BaiyunRefresh");
        switch (config.type) {
            case TGAdType3rdInteract:
                // For example, key "k1" and position "p7" fill the two slots in that order.
                String openURL = String.format(url, appKey, positionId);
                TGInteractActivity.start(activity, openURL, name(), "yes".equalsIgnoreCase(refresh),listener);
                break;
            default:
                if (null != listener) {
                    listener.onShowFailed(name(), "unknow ad type");
                }
                break;
        }
    }

    @Override
    public void back(Activity activity) {

    }

    /**
     * No per-activity state is kept, so the lifecycle hooks are empty.
     */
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
        return;
    }

    @Override
    public void cleanCache() {
        // Nothing is cached, so this only logs.
        TGSDKUtil.debug(name() + " not support cleanCache");
        return;
    }

    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {

    }

    @Override
    public void closeBanner() {

    }
}
