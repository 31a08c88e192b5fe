/*
 * Opens a third-party interact ad by filling a URL template and launching TGInteractActivity with
 * it. preload collects the template, app key and device id from promo config and the telephony
 * service. couldShow checks that all three are present, and show formats them into the URL and
 * passes on the ad listener. Only the interact ad type is served; other types are logged and
 * refused, and most lifecycle hooks do nothing.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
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

public class TGSDKADBianxianmao extends TGSDKADBianxianmaoVersion {

    /**
     * Each listener field keeps its last non-null value; the setters and preload ignore null, so a
     * listener can be replaced but never cleared.
     */
    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    /**
     * Format template with two %s slots, filled in show with appKey then deviceId; preload may
     * replace it from promo config.
     */
    private String url = "https://m.bianxianmao.com?appKey=%s&appType=app&appEntrance=4&business=money&i=%s";
    private String appKey = null;
    private String deviceId = null;
    /**
     * Set only by a preload for the interact type, so preloads of other ad types never end setup.
     */
    private boolean hasInited = false;

    @Override
    public void init(TGSDKAD tgSDKAD) {
    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // Both the app-key parameter check and checkADSDK must pass.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "BianxianmaoAppKey")
                && checkADSDK(tgsdkad);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkad) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.ixderia.sgsdk.tgsdklib.TGInteractActivity");
    }

    @Override
    public String name() {
        return "bianxianmao";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_BIANXIANMAO;
    }

    @Override
    public void preload(Activity activity, TGSDKAD sgAD, TGSDKADConfig adconfig, ITGPreloadListener l) {
        if (null != l) {
            preloadListener = l;
        }
        // Setup ends at the first interact preload. Later calls only replace the listener, so url,
        // appKey and deviceId stay as that call set them.
        if (!this.hasInited) {
            // Until setup ends, every preload, whatever its type, can replace the template with a
            // non-empty promo value.
            String bxmURL = sgAD.getFromSGPROMO("BianxianmaoAndroidURL");
            if (!TextUtils.isEmpty(bxmURL)) {
                this.url = bxmURL;
            }

            switch (adconfig.type) {
                case TGAdType3rdInteract:
                    this.hasInited = true;
                    // Any exception from the telephony lookup switches to the device id held in
                    // promo config instead.
                    try {
                        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        this.deviceId = telephony.getDeviceId();
                    } catch (Exception e) {
                        this.deviceId = sgAD.getFromSGPROMO("TGSDK_DEVICE_ID");
                    }
                    this.appKey = sgAD.getFromSGPROMO("BianxianmaoAppKey");
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void reloadAd(Activity activity, TGSDKAD sgAD) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adconfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adconfig) {
        switch (adconfig.type) {
            case TGAdType3rdInteract:
                // All three values must be non-empty; before an interact preload appKey and
                // deviceId are still null, so this returns false.
                return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(url);
            default:
                TGSDKUtil.warning(name() + " not support [" + adconfig.scene + "] AD type");
                return false;
        }
    }

    @Override
    public void setADListener(ITGADListener l) {
        if (null != l) {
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
    public void show(Activity activity, TGSDKAD sgAD, TGSDKADConfig adconfig) {
        // With no listener set, a refused show fails silently.
        if (!this.couldShow(adconfig)) {
            if (null != listener) {
                listener.onShowFailed(name(), "couldShow return false");
            }
            return;
        }
        // Read at each show, so a promo change applies without a new preload.
        String refresh = sgAD.getFromSGPROMO("BianxianmaoRefresh");
        switch (adconfig.type) {
            case TGAdType3rdInteract:
                // A custom template must keep two %s slots in this order: extra arguments are
                // ignored, but a missing slot makes String.format throw. For example appKey k1 and
                // deviceId d9 put k1 in the first slot and d9 in the second.
                String openURL = String.format(url, appKey, deviceId);
                // Refresh is on only for the value yes in any letter case; a missing value gives
                // false.
                TGInteractActivity.start(activity, openURL, name(), "yes".equalsIgnoreCase(refresh), listener);
                break;
            default:
                String err = "not support this ad type";
                if (listener != null) {
                    listener.onShowFailed(name(), err);
                }
                break;
        }
    }

    /**
     * Back and lifecycle callbacks do nothing for this adapter.
     */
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
        // Only logs a debug line.
        TGSDKUtil.debug(this.name() + " not support cleanCache");
    }

    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {

    }

    @Override
    public void closeBanner() {

    }
}
