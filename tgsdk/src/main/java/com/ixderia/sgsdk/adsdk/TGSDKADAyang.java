/*
 * Connects a KSCADAgent video ad to the TGSDKAD adapter contract. init hands the agent the app and
 * slot ids from the SDK config and registers this object as its event listener. The agent's
 * callbacks then drive two flags and forward results to listeners the host has set. hasLoaded
 * decides whether show may play. couldReward is cleared when a video is shown, set on completion,
 * and read when the video or landing page closes to choose between award success and failure. Each
 * setter ignores null, so a listener once set cannot be cleared through it.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.ksc.client.ads.KSCADAgent;
import com.ksc.client.ads.callback.KSCAdEventListener;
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

public final class TGSDKADAyang extends TGSDKADAyangVersion implements KSCAdEventListener {

    //SDK 中以适配者的角色存在
    private ITGADListener adListener = null;
    /**
     * Stays null until preload receives a listener, and is notified only from onVideoCached when
     * cached is true.
     */
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    /**
     * Both onAdExist and onVideoCached write this, so whichever agent callback came last decides
     * it; show clears it so that one load allows one show.
     */
    private boolean hasLoaded = false;
    private boolean couldReward = false;

    @Override
    public void init(TGSDKAD sdk) {
        // The context is cast to Activity, so sdk.getContext() must return an Activity or a
        // ClassCastException is thrown here.
        KSCADAgent.getInstance().init(
                (Activity) sdk.getContext(),
                sdk.getFromSGPROMO("AyangAppId"),
                sdk.getFromSGPROMO("AyangADSlotId"),
                this
        );
        // The debug setting is copied once, at init, from the global TGSDK flag.
        KSCADAgent.getInstance().setDebug(TGSDK.getInstance().debugEnv);
    }

    @Override
    public boolean checkParams(TGSDKAD sdk) {
        // Both ids must pass; && skips the second check once the first fails.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "AyangAppId") &&
                TGSDKADSDKFactory.checkADSDKParams(name(), "AyangADSlotId");
    }

    @Override
    public boolean checkADSDK(TGSDKAD sdk) {
        return true;
    }

    @Override
    public String name() {
        return "ayang";
    }

    @Override
    public String platformId() {
        return "10";
    }

    @Override
    public void preload(Activity activity, TGSDKAD sdk, TGSDKADConfig adconfig, ITGPreloadListener listener) {
        // Only the listener is stored; no request is made, so loaded state comes solely from agent
        // callbacks.
        if (null != listener) {
            preloadListener = listener;
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD sdk) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adconfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adconfig) {
        // adconfig is ignored; the answer reflects only the latest load callback.
        return hasLoaded;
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
    public void show(Activity activity, TGSDKAD sdk, TGSDKADConfig adconfig) {
        if (!couldShow(adconfig)) {
            if (null != adListener) {
                adListener.onShowFailed(name(), "couldShow return false");
            }
            return;
        }

        // Cleared for any ad type reaching this line, so another show needs a fresh true from
        // onAdExist or onVideoCached.
        hasLoaded = false;
        // each shown video has to be completed again to earn its reward
        couldReward = false;

        // Only the two third-party video types start playback; other types return without an agent
        // call or listener callback.
        switch (adconfig.type) {
            case TGAdType3rdVideo:
            case TGAdType3rdAward:
                KSCADAgent.getInstance().showAdVideo(activity);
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
        // Pause, resume, destroy and permission results are forwarded to the agent singleton
        // unchanged.
        KSCADAgent.getInstance().onPause();
    }

    @Override
    public void onResume(Activity activity) {
        KSCADAgent.getInstance().onResume();
    }

    @Override
    public void onDestroy(Activity activity) {
        KSCADAgent.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        KSCADAgent.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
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
    public void onAdExist(boolean exist, long value) {
        TGSDKUtil.debug("AYang onAdExist (" + String.valueOf(exist) + ", " + String.valueOf(value) + ")");
        // A false report also clears the flag, so couldShow turns false even after an earlier
        // successful cache.
        hasLoaded = exist;
    }

    @Override
    public void onVideoCached(boolean cached) {
        TGSDKUtil.debug("AYang onVideoCached (" + String.valueOf(cached) + ")");
        hasLoaded = cached;

        // Loaded is announced only on success; a failed cache just clears hasLoaded and sends no
        // preload callback.
        if (cached && null != preloadListener) {
            preloadListener.onVideoADLoaded(name());
        }
    }

    @Override
    public void onVideoStart() {
        TGSDKUtil.debug("AYang onVideoStart");
        if (null != adListener) {
            adListener.onShowSuccess(name());
        }
    }

    @Override
    public void onVideoCompletion() {
        TGSDKUtil.debug("AYang onVideoCompletion");
        // The only place couldReward becomes true; both close callbacks read it.
        couldReward = true;
        if (null != adListener) {
            adListener.onADComplete(name());
        }
    }

    @Override
    public void onVideoClose(int duration) {
        // Integer division drops the remainder, so a duration of 2500 logs as 2.
        TGSDKUtil.debug("AYang onVideoClose : " + String.valueOf(duration / 1000));

        if (null != rewardAdListener) {
            // Example: a closed video whose onVideoCompletion never fired leaves couldReward
            // false, giving onADAwardFailed and then onADSkip.
            if (couldReward) {
                rewardAdListener.onADAwardSuccess(name());
            } else {
                rewardAdListener.onADAwardFailed(name(), "AYang Video not completed");
            }
        }

        if (null != monitorListener && !couldReward) {
            monitorListener.onADSkip(name());
        }

        if (null != adListener) {
            adListener.onADClose(name());
        }
    }

    @Override
    public void onVideoError(String message) {
        TGSDKUtil.debug("AYang onVideoError " + String.valueOf(message));
        if (null != adListener) {
            adListener.onShowFailed(name(), message);
        }
    }

    @Override
    public void onLandingPageClose(boolean status) {
        TGSDKUtil.debug("AYang onLandingPageClose " + String.valueOf(status));
        if (null != rewardAdListener) {
            // Uses the same couldReward rule as onVideoClose; neither callback resets the flag, so
            // each reports the same outcome until the next show.
            if (couldReward) {
                rewardAdListener.onADAwardSuccess(name());
            } else {
                rewardAdListener.onADAwardFailed(name(), "AYang Video not completed");
            }
        }

        if (null != monitorListener && !couldReward) {
            monitorListener.onADSkip(name());
        }

        if (null != adListener) {
            adListener.onADClose(name());
        }
    }

    @Override
    public void onNetRequestError(String message) {
        TGSDKUtil.debug("AYang onNetRequestError " + String.valueOf(message));
        if (null != monitorListener) {
            // Only the monitor listener hears of fetch errors; hasLoaded is left as it was.
            monitorListener.onADFetchFailed(name(), message);
        }
    }
}
