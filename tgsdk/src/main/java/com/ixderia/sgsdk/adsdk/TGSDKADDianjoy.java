/*
 * Adapts the Dianjoy video SDK to the ad plugin interface so the host SDK can check, show and
 * track Dianjoy videos. init reads an app ID and two placement IDs from the promo data and starts
 * the Dianjoy SDK, and couldShow and show both depend on those values, so init must run first. Ad
 * configs of type TGAdType3rdAward use the reward placement and every other type uses the video
 * placement. During playback Dianjoy calls back into this object; the award callbacks set
 * couldReward, and onVideoPlayClose reads it to decide which reward and completion events go to
 * the host listeners.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dianjoy.video.DianViewListener;
import com.dianjoy.video.DianViewVideo;
import com.dianjoy.video.DianViewVideoPlayListener;
import com.dianjoy.video.ScreenOrientationTpye;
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
 * Dianjoy广告插件
 *
 */

public class TGSDKADDianjoy extends TGSDKADDianjoyVersion implements DianViewVideoPlayListener {
    private Context context = null;
    private ITGPreloadListener preloadListener = null;
    private ITGADListener adListener = null;
    private ITGRewardVideoADListener rewardListener = null;
    private ITGADMonitorListener monitorListener = null;

    private String videoPlacement = null;
    private String rewardPlacement = null;

    /**
     * Set to true or false by the award callbacks during a playback and read at close; show clears
     * it first, so an award from an earlier playback never counts for the next one.
     */
    private boolean couldReward = false;

    @Override
    public void init(TGSDKAD data) {
        context = data.getContext();

        videoPlacement = data.getFromSGPROMO("DianJoyVideoPlacement");
        rewardPlacement = data.getFromSGPROMO("DianJoyRewardPlacement");

        // The init listener only logs, on the UI thread, and records no ready state; readiness is
        // instead asked of the SDK per placement in couldShow.
        DianViewVideo.init(data.getContext(), data.getFromSGPROMO("DianJoyAppID"), TGSDK.getInstance().appID,
                new DianViewListener() {
                    public void onComplete(Object o) {
                        TGSDK.getInstance().runAtUIThread(new Runnable() {
                            @Override
                            public void run() {
                                TGSDKUtil.debug("Dianjoy init onComplete");
                            }
                        });
                    }

                    public void onVideoError(Object o) {
                        TGSDK.getInstance().runAtUIThread(new Runnable() {
                            @Override
                            public void run() {
                                TGSDKUtil.debug("Dianjoy init onVideoError");
                            }
                        });
                    }
                });
    }

    @Override
    public boolean checkParams(TGSDKAD data) {
        boolean result = true;
        // The && chain stops at the first missing key, so if DianJoyAppID fails, the two placement
        // keys are not checked at all.
        result = result && TGSDKADSDKFactory.checkADSDKParams(name(), "DianJoyAppID");
        result = result && TGSDKADSDKFactory.checkADSDKParams(name(), "DianJoyVideoPlacement");
        result = result && TGSDKADSDKFactory.checkADSDKParams(name(), "DianJoyRewardPlacement");

        return result;
    }

    @Override
    public boolean checkADSDK(TGSDKAD data) {
        return true;
    }

    @Override
    public String name() {
        return "dianjoy";
    }

    @Override
    public String platformId() { return ADPlatform.PLATFORM_DIANJOY; }

    @Override
    public void preload(Activity activity, TGSDKAD data, TGSDKADConfig adconfig, ITGPreloadListener listener) {
        // Only a non-null listener is stored, so passing null keeps the earlier one; no load is
        // started here.
        if (null != listener) {
            preloadListener = listener;
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD data) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adconfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adconfig) {
        boolean result = false;

        // Which placement is checked must match the choice in show, so both switches key on the
        // same type.
        switch (adconfig.type) {
            case TGAdType3rdAward: {
                result = DianViewVideo.canShowBuffer(context, rewardPlacement);
                break;
            }
            default: {
                result = DianViewVideo.canShowBuffer(context, videoPlacement);
                break;
            }
        }

        return result;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        if (null != listener) {
            adListener = listener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        if (null != listener) {
            rewardListener = listener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (null != listener) {
            monitorListener = listener;
        }
    }

    @Override
    public void show(Activity activity, TGSDKAD data, TGSDKADConfig adconfig) {
        // Cleared before the availability check, so a failed show also leaves no reward pending.
        couldReward = false;

        // Checking again here means an unavailable placement is reported through onShowFailed and
        // playBuffer is never called.
        if (couldShow(adconfig)) {
            switch (adconfig.type) {
                case TGAdType3rdAward: {
                    // Passing this routes every playback callback to the DianViewVideoPlayListener
                    // methods below.
                    DianViewVideo.playBuffer(activity, rewardPlacement, ScreenOrientationTpye.AUTO, this);
                    break;
                }
                default: {
                    DianViewVideo.playBuffer(activity, videoPlacement, ScreenOrientationTpye.AUTO, this);
                    break;
                }
            }
        } else {
            if (null != adListener) {
                adListener.onShowFailed(name(), "Dianjoy couldShow return false");
            }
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
    public void setBannerADListener(ITGBannerADListener bannerADListener) {

    }

    @Override
    public void closeBanner() {

    }

    @Override
    public void onVideoPlaySuccess() {
        TGSDKUtil.debug("Dianjoy onVideoPlaySuccess");

        if (null != adListener) {
            adListener.onShowSuccess(name());
        }
    }

    @Override
    public void onVideoPlaySkip() {
        TGSDKUtil.debug("Dianjoy onVideoPlaySkip");

        // A skip goes only to the monitor listener; couldReward is left unchanged, so the outcome
        // is still decided at close.
        if (null != monitorListener) {
            monitorListener.onADSkip(name());
        }
    }

    @Override
    public void onVideoPlayFail() {
        TGSDKUtil.debug("Dianjoy onVideoPlayFail");

        if (null != adListener) {
            adListener.onShowFailed(name(), "Dianjoy onVideoPlayFail");
        }
    }

    @Override
    public void onVideoPlayAwardSuccess() {
        TGSDKUtil.debug("Dianjoy onVideoPlayAwardSuccess");

        // Only recorded here; the reward listener is told when the video closes.
        couldReward = true;
    }

    @Override
    public void onVideoPlayAwardFail() {
        TGSDKUtil.debug("Dianjoy onVideoPlayAwardFail");

        // A failed award cancels an earlier success in the same playback, since the last value set
        // before close wins.
        couldReward = false;
    }

    @Override
    public void onVideoPlayClose() {
        // For example, an award success followed by a close sends onADAwardSuccess, then
        // onADComplete, then onADClose; with no award success, the listeners get onADAwardFailed
        // and then onADClose only.
        if (null != rewardListener) {
            if (couldReward) {
                rewardListener.onADAwardSuccess(name());
            } else {
                rewardListener.onADAwardFailed(name(), "Dianjoy couldReward is false");
            }
        }

        // onADClose is sent whether or not a reward was earned, but onADComplete is sent only when
        // couldReward is true.
        if (null != adListener) {
            if (couldReward) {
                adListener.onADComplete(name());
            }

            adListener.onADClose(name());
        }
    }
}
