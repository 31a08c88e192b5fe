package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Bridges Unity Ads to TGSDK. This one instance is the Unity Ads listener, so it gets the
 * callbacks for both the video zone and the reward zone.
 */
public class TGSDKADUnityads extends TGSDKADUnityadsVersion implements IUnityAdsListener {

    private boolean hasInit = false;
    /**
     * These are the placement ids used when the config key is missing or empty.
     */
    private String rewardedVideoZone = "rewardedVideoZone";
    private String defaultZone = "defaultZone";

    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    @Override
    public void init(TGSDKAD parent) {
    }

    @Override
    public boolean checkParams(TGSDKAD parent) {
        // Both the game id and a declared AdUnitActivity are needed. Without either one, this
        // network is not used.
        if (!TGSDKADSDKFactory.checkADSDKParams(name(), "UnityadsGameId") ||
                !TGSDKADSDKFactory.checkADSDKActivity(name(), "com.unity3d.ads.adunit.AdUnitActivity")) {
            return false;
        }
        return true;
    }

    @Override
    public String name() {
        return "unityads";
    }

    @Override
    public String platformId() {
        return "5";
    }

    @Override
    public void preload(TGSDKAD parent, TGSDKADConfig config, ITGPreloadListener listener) {
        // A null listener keeps the earlier preload listener.
        if (null != listener) {
            preloadListener = listener;
        }
        // Only the first preload initializes and reads the zone overrides. Later calls only
        // replace the preload listener, so zone changes in config after that have no effect.
        if (!hasInit) {

            String gameId = parent.getFromSGPROMO("UnityadsGameId");
            String defZone = parent.getFromSGPROMO("UnityadsDefaultZone");
            if (null != defZone && defZone.length() > 0) {
                defaultZone = defZone;
            }
            String rewardZone = parent.getFromSGPROMO("UnityadsRewardZone");
            if (null != rewardZone && rewardZone.length() > 0) {
                rewardedVideoZone = rewardZone;
            }

            // getContext() must return an Activity, or this cast throws. The debug flag also runs
            // Unity Ads in test mode.
            UnityAds.initialize((Activity) parent.getContext(), gameId, this, TGSDK.getInstance().debugEnv);
            if (TGSDK.getInstance().debugEnv) {
                UnityAds.setDebugMode(true);
            }

            // Set only after initialize returns. If initialize throws, the flag stays false and
            // the next preload tries again.
            hasInit = true;
        }
    }

    /**
     * Used only in debug log output.
     */
    private String showPlacementState(String placementId) {
        UnityAds.PlacementState state =  UnityAds.getPlacementState(placementId);
        switch (state) {
            case DISABLED:
                return "DISABLED";
            case NO_FILL:
                return "NO_FILL";
            case NOT_AVAILABLE:
                return "NOT_AVAILABLE";
            case READY:
                return "READY";
            case WAITING:
                return "WAITING";
            default:
                return "unknow";
        }
    }
    @Override
    public boolean couldShow(TGSDKADConfig config) {
        // Ad types other than video and reward can never show through this adapter.
        switch (config.type) {
            case TGAdType3rdVideo :
                if (TGSDK.getInstance().debugEnv)
                    TGSDKUtil.debug("UnityAds Video AD " + defaultZone + " State : " + showPlacementState(defaultZone));
                return UnityAds.isReady(defaultZone);
            case TGAdType3rdAward:
                if (TGSDK.getInstance().debugEnv)
                    TGSDKUtil.debug("UnityAds Reward AD " + rewardedVideoZone + " State : " + showPlacementState(rewardedVideoZone));
                return UnityAds.isReady(rewardedVideoZone);
            default:
                return false;
        }
    }

    @Override
    public void setADListener(ITGADListener newListener) {
        listener = newListener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener newListener) {
        rewardAdListener = newListener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener newListener) {
        // Null is ignored here and the earlier monitor listener is kept. setADListener, by
        // contrast, accepts null and clears it.
        if (null != newListener) {
            monitorListener = newListener;
        }
    }

    @Override
    public void show(Activity activity, TGSDKAD parent, TGSDKADConfig config) {
        switch (config.type) {
            case TGAdType3rdVideo :
                // Readiness is checked again when showing. A zone that is not ready is reported
                // through onShowFailed and nothing is thrown.
                if (UnityAds.isReady(defaultZone)) {
                    UnityAds.show(activity, defaultZone);
                } else {
                    if (null != listener)
                        listener.onShowFailed(name(), "UnityAds AD " + defaultZone + " not ready");
                }
                break;
            case TGAdType3rdAward :
                if (UnityAds.isReady(rewardedVideoZone)) {
                    UnityAds.show(activity, rewardedVideoZone);
                } else {
                    if (null != listener)
                        listener.onShowFailed(name(), "UnityAds AD " + rewardedVideoZone + " not ready");
                }
                break;
            default:{
                TGSDKUtil.debug("I am UnityAds, I could to play video ad.");
                if (null != listener)
                    listener.onShowFailed(name(), "I am UnityAds, I could to play video ad.");
                break;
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
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data_intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    // unityads interface
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        String errorss = "unknow";
        switch (error) {
            case AD_BLOCKER_DETECTED:
                errorss = "AD_BLOCKER_DETECTED";
                break;
            case DEVICE_ID_ERROR:
                errorss = "DEVICE_ID_ERROR";
                break;
            case FILE_IO_ERROR:
                errorss = "FILE_IO_ERROR";
                break;
            case INIT_SANITY_CHECK_FAIL:
                errorss = "INIT_SANITY_CHECK_FAIL";
                break;
            case INITIALIZE_FAILED:
                errorss = "INITIALIZE_FAILED";
                break;
            case INTERNAL_ERROR:
                errorss = "INTERNAL_ERROR";
                break;
            case NOT_INITIALIZED:
                errorss = "NOT_INITIALIZED";
                break;
            case SHOW_ERROR:
                errorss = "SHOW_ERROR";
                break;
            case VIDEO_PLAYER_ERROR:
                errorss = "VIDEO_PLAYER_ERROR";
                break;
            default:
                errorss = "UNKNOW";
                break;
        }
        TGSDKUtil.debug("UnityAds " + "onUnityAdsError: " + message + ", " + errorss);
        // Each Unity Ads error goes out both as a show failure and as a fetch failure, whether or
        // not a show is running.
        if (null != listener) {
            listener.onShowFailed(name(), errorss);
        }
        if (null != monitorListener) {
            monitorListener.onADFetchFailed(name(), errorss);
        }
    }

    @Override
    public void onUnityAdsFinish(String zone, UnityAds.FinishState result) {
        boolean finished = false;
        switch (result) {
            case COMPLETED:
                TGSDKUtil.debug("UnityAds " + "onUnityAdsFinish: " + zone + ", COMPLETED");
                finished = true;
                break;
            case ERROR:
                TGSDKUtil.debug("UnityAds " + "onUnityAdsFinish: " + zone + ", ERROR");
                break;
            case SKIPPED:
                TGSDKUtil.debug("UnityAds " + "onUnityAdsFinish: " + zone + ", SKIPPED");
                // A skip is counted here, and the award callback below still reports it as not
                // completed.
                if (null != monitorListener) {
                    monitorListener.onADSkip(name());
                }
                break;
            default:
                TGSDKUtil.debug("UnityAds " + "onUnityAdsFinish: " + zone + ", OTHER");
                break;
        }

        // Runs on every finish, whatever the zone. A skipped or failed plain video also reaches
        // onADAwardFailed when a reward listener is set.
        if (null != rewardAdListener) {
            if (finished) {
                rewardAdListener.onADAwardSuccess(name());
            } else {
                rewardAdListener.onADAwardFailed(name(), "unityads AD not completed");
            }
        }

        // onADComplete fires only on COMPLETED. onADClose fires for every finish state, after the
        // award callback.
        if (null != listener) {
            if (finished) {
                listener.onADComplete(name());
            }
            listener.onADClose(name());
        }
    }

    @Override
    public void onUnityAdsReady(String zone) {
        TGSDKUtil.debug("UnityAds " + "onUnityAdsReady");
        // Any zone becoming ready counts as a loaded video.
        if (null != preloadListener) {
            preloadListener.onVideoADLoaded(name());
        }
    }

    @Override
    public void onUnityAdsStart(String zone) {
        TGSDKUtil.debug("UnityAds " + "onUnityAdsStart");
        if (null != listener) {
            listener.onShowSuccess(name());
        }
    }
}
