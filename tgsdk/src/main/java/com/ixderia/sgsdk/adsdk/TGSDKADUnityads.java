/*
 * Connects the Unity Ads SDK to the TGSDK ad interface. It handles two ad types: plain third-party
 * video and rewarded video. preload starts Unity Ads once and registers this object for Unity's
 * callbacks. When initialization completes, it loads the default zone and the reward zone, both
 * read from the SGPROMO configuration. show plays a placement chosen from the flow list for the
 * current show count, or else the configured zone for the requested type. Unity's start, finish,
 * ready and error callbacks then drive the ad, preload, reward and monitor listeners, with the
 * rewardShow flag set by show deciding whether a finish reports an award.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;
import com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

import java.util.List;

public class TGSDKADUnityads extends TGSDKADUnityadsVersion implements IUnityAdsLoadListener, IUnityAdsListener {
    /**
     * Guards preload so that initialization, listener registration and the flow lookup run once.
     * It is set even if initialization later fails, so a failed init is never retried from here.
     */
    private boolean hasInit = false;

    /**
     * Placement ids read lazily from configuration. Null or empty means not fetched yet.
     * onUnityAdsError resets a matching id to null, after which the fetch methods would read it
     * again.
     */
    private String rewardedVideoZone = null;
    private String defaultZone = null;

    private TGSDKAD tgsdkad = null;

    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;
    private String showScene;
    private boolean rewardShow = false;
    /**
     * Flow entries for this network, indexed by how many ads have been shown so far. Stays null
     * when the config has no entry for "unityads".
     */
    private List<TGSDKADFlow.AdFlow> flows;

    @Override
    public void init(TGSDKAD sdk) {

    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // Both the game id config key and the declared Unity ad activity must be present for the
        // adapter to be usable.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "UnityadsGameId") && checkADSDK(tgsdkad);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkad) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.unity3d.services.ads.adunit.AdUnitActivity");
    }

    @Override
    public String name() {
        return "unityads";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_UNITYADS;
    }

    /**
     * The zone is read and loaded only while it is empty, so a repeat call after a successful read
     * does nothing. It also does nothing before preload has stored tgsdkad. An empty config value
     * leaves the zone empty and skips the load.
     */
    private void fetchRewardedVideoAd() {
        TGSDKUtil.debug("Unityads fetchRewardedVideoAd...");
        if (null != tgsdkad && TextUtils.isEmpty(rewardedVideoZone)) {
            rewardedVideoZone = tgsdkad.getFromSGPROMO("UnityadsRewardZone");
            TGSDKUtil.debug("Unityads UnityadsRewardZone = " + rewardedVideoZone);
            if (!TextUtils.isEmpty(rewardedVideoZone)) {
                TGSDKUtil.debug("Unityads fetchRewardedVideoAd: " + rewardedVideoZone);
                UnityAds.load(rewardedVideoZone, this);
            }
        }
    }

    /**
     * Same lazy read-and-load as fetchRewardedVideoAd, for the plain video zone.
     */
    private void fetchInterstitialVideoAd() {
        TGSDKUtil.debug("Unityads fetchInterstitialVideoAd...");
        if (null != tgsdkad && TextUtils.isEmpty(defaultZone)) {
            defaultZone = tgsdkad.getFromSGPROMO("UnityadsDefaultZone");
            TGSDKUtil.debug("Unityads UnityadsDefaultZone = " + defaultZone);
            if (!TextUtils.isEmpty(defaultZone)) {
                TGSDKUtil.debug("Unityads fetchInterstitialVideoAd: " + defaultZone);
                UnityAds.load(defaultZone, this);
            }
        }
    }


    /**
     * Load results are only logged here. Readiness reaches the preload listener through
     * onUnityAdsReady instead.
     */
    @Override
    public void onUnityAdsAdLoaded(String placementId) {
        TGSDKUtil.debug("Unityads onUnityAdsAdLoaded: " + placementId);
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
        TGSDKUtil.warning("Unityads onUnityAdsFailedToLoad: " + placementId + ", " + message);
    }

    @Override
    public void preload(final Activity activity, final TGSDKAD tgSDKAD, TGSDKADConfig adConfig, final ITGPreloadListener listener) {
        // The listener and tgsdkad are replaced on every call, even after init, so the latest
        // preload's listener receives ready events.
        preloadListener = listener;
        tgsdkad = tgSDKAD;
        if (!hasInit) {
            // Every link of the chain is null-checked. If any is missing, flows stays null and
            // checkPrice returns null.
            if (tgSDKAD.adflow != null && tgSDKAD.adflow.adflow != null && tgSDKAD.adflow.adflow.containsKey(name())) {
                flows = tgSDKAD.adflow.adflow.get(name());
            }
            String gameid = tgSDKAD.getFromSGPROMO("UnityadsGameId");
            // The game id may be null when unconfigured. TGSDK's debugEnv flag is passed as
            // Unity's test-mode argument.
            UnityAds.initialize(activity.getApplicationContext(), gameid, TGSDK.getInstance().debugEnv, true, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    TGSDKUtil.debug("Unityads onInitializationComplete");
                    // Zone fetching is posted to the UI thread rather than run on the init
                    // callback's thread.
                    TGSDK.getInstance().runAtUIThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchRewardedVideoAd();
                            fetchInterstitialVideoAd();
                        }
                    });
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                    TGSDKUtil.warning("Unityads onInitializationFailed: " + unityAdsInitializationError.toString() + ", " + message);
                }
            });

            // Registers this object for the ready, start, finish and error callbacks below.
            UnityAds.addListener(this);
            String debugMode = tgSDKAD.getFromSGPROMO("UnityadsDebugMode");
            // Debug mode is turned on only for a case-insensitive "yes". Any other value leaves
            // the SDK default.
            if (!TextUtils.isEmpty(debugMode) && "yes".equalsIgnoreCase(debugMode))
                UnityAds.setDebugMode(true);

            // Set right after the asynchronous initialize call, not on its completion.
            hasInit = true;
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkad) {
    }

    /**
     * Turns a placement state into a name for debug logs only. Any unmatched state becomes
     * "unknow".
     */
    private String showPlacementState(String placement) {
        UnityAds.PlacementState state = UnityAds.getPlacementState(placement);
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

    /**
     * Uses the stored count of shown ads as an index into flows. Example: with times = 2 and three
     * flows, flows.get(2) is returned if its type equals the requested type and its placement is
     * ready. With two or fewer flows, a type mismatch, or an unready placement, it returns null
     * and show falls back to the configured zone.
     */
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
        int times = TGDatabaseHelper.getInstance().getShowADTimes();
        if (flows != null) {
            if (flows.size() > times) {
                TGSDKADFlow.AdFlow flow = flows.get(times);
                if (flow != null && flow.type == adConfig.type && UnityAds.isReady(flow.placement)) {
                    return flow;
                }
            }
        }

        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        // True only when the zone for the requested type is non-empty and Unity reports it ready.
        // Other ad types are logged and refused.
        switch (adConfig.type) {
            case TGAdType3rdVideo:
                if (TGSDK.getInstance().debugEnv)
                    TGSDKUtil.debug("UnityAds Video AD " + defaultZone + " State : " + showPlacementState(defaultZone));
                return !TextUtils.isEmpty(defaultZone) && UnityAds.isReady(defaultZone);
            case TGAdType3rdAward:
                if (TGSDK.getInstance().debugEnv)
                    TGSDKUtil.debug("UnityAds Reward AD " + rewardedVideoZone + " State : " + showPlacementState(rewardedVideoZone));
                return !TextUtils.isEmpty(rewardedVideoZone) && UnityAds.isReady(rewardedVideoZone);
            default:
                TGSDKUtil.warning(name() + " not support [" + adConfig.scene + "] AD type");
                return false;
        }
    }

    @Override
    public void setADListener(ITGADListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener newListener) {
        rewardAdListener = newListener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        monitorListener = listener;
    }

    @Override
    public void show(final Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adConfig) {
        // The scene and kind of the latest show; the start, finish and error callbacks carry
        // neither, and the listener callbacks take only the ad name.
        showScene = adConfig.scene;
        // Stays set until the next show and decides whether onUnityAdsFinish reports an award.
        rewardShow = adConfig.type == TGAdType.TGAdType3rdAward;
        switch (adConfig.type) {
            case TGAdType3rdVideo: {
                // A ready flow placement takes priority over the default zone.
                TGSDKADFlow.AdFlow flow = checkPrice(adConfig);
                if (flow != null) {
                    UnityAds.show(activity, flow.placement);
                } else {
                    if (couldShow(adConfig)) {
                        UnityAds.show(activity, defaultZone);
                    } else {
                        if (null != listener) {
                            // The failure is reported at once; no Unity callback follows for this
                            // attempt.
                            listener.onShowFailed(name(), "UnityAds AD " + defaultZone + " not ready");
                        }
                    }
                }
            }
            break;
            case TGAdType3rdAward: {
                TGSDKADFlow.AdFlow flow = checkPrice(adConfig);
                if (flow != null) {
                    UnityAds.show(activity, flow.placement);
                } else {
                    if (couldShow(adConfig)) {
                        UnityAds.show(activity, rewardedVideoZone);
                    } else {
                        if (null != listener) {
                            listener.onShowFailed(name(), "UnityAds AD " + rewardedVideoZone + " not ready");
                        }
                    }
                }
            }
            break;
            // Any other ad type fails immediately through the ad listener.
            default:
                TGSDKUtil.debug("I am UnityAds, I could to play video ad.");
                if (null != listener) {
                    listener.onShowFailed(name(), "I am UnityAds, I could to play video ad.");
                }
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
        // Only logs; no cached state is cleared.
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void setBannerADListener(ITGBannerADListener listener) {

    }

    @Override
    public void closeBanner() {

    }

    /**
     * Show and video-player errors are reported as show failures. Every other error is treated as
     * a fetch failure: the zone matching s is cleared and the monitor is told. Example: an error
     * whose s equals defaultZone sets defaultZone to null, so couldShow returns false for plain
     * video while it stays null.
     */
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        String error;
        switch (unityAdsError) {
            case AD_BLOCKER_DETECTED:
                error = "AD_BLOCKER_DETECTED";
                break;
            case DEVICE_ID_ERROR:
                error = "DEVICE_ID_ERROR";
                break;
            case FILE_IO_ERROR:
                error = "FILE_IO_ERROR";
                break;
            case INIT_SANITY_CHECK_FAIL:
                error = "INIT_SANITY_CHECK_FAIL";
                break;
            case INITIALIZE_FAILED:
                error = "INITIALIZE_FAILED";
                break;
            case INTERNAL_ERROR:
                error = "INTERNAL_ERROR";
                break;
            case NOT_INITIALIZED:
                error = "NOT_INITIALIZED";
                break;
            case SHOW_ERROR:
                error = "SHOW_ERROR";
                break;
            case VIDEO_PLAYER_ERROR:
                error = "VIDEO_PLAYER_ERROR";
                break;
            default:
                error = "UNKNOW";
                break;
        }
        TGSDKUtil.warning("UnityAds onUnityAdsError: " + String.valueOf(s) + ", " + error);
        if (unityAdsError == UnityAds.UnityAdsError.SHOW_ERROR) {
            if (null != listener) {
                listener.onShowFailed(name(), error);
            }
        } else if (unityAdsError == UnityAds.UnityAdsError.VIDEO_PLAYER_ERROR) {
            if (null != listener) {
                listener.onShowFailed(name(), error);
            }
        } else {
            // When s matches neither zone, nothing is cleared, but the monitor is still notified
            // below.
            if (!TextUtils.isEmpty(defaultZone) && defaultZone.equals(s)) {
                defaultZone = null;
            } else if (!TextUtils.isEmpty(rewardedVideoZone) && rewardedVideoZone.equals(s)) {
                rewardedVideoZone = null;
            }

            if (null != monitorListener) {
                monitorListener.onADFetchFailed(name(), error);
            }
        }
    }


    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Only COMPLETED counts as a finished view. ERROR, SKIPPED and any other state leave this
        // false.
        boolean couldReward = false;
        switch (finishState) {
            case COMPLETED:
                TGSDKUtil.debug("UnityAds onUnityAdsFinish: " + String.valueOf(placementId) + ", COMPLETED");
                couldReward = true;
                break;
            case ERROR:
                TGSDKUtil.debug("UnityAds onUnityAdsFinish: " + String.valueOf(placementId) + ", ERROR");
                break;
            case SKIPPED:
                TGSDKUtil.debug("UnityAds onUnityAdsFinish: " + String.valueOf(placementId) + ", SKIPPED");
                if (null != monitorListener) {
                    monitorListener.onADSkip(name());
                }
                break;
            default:
                TGSDKUtil.debug("UnityAds onUnityAdsFinish: " + String.valueOf(placementId) + ", OTHER");
                break;
        }
        // Only a rewarded show reports an award, to the monitor and the reward listener, whether
        // it played rewardedVideoZone or a flow placement.
        if (rewardShow) {
            if (monitorListener != null) {
                monitorListener.onADAward(couldReward, name());
            }
            if (null != rewardAdListener) {
                if (couldReward) {
                    rewardAdListener.onADAwardSuccess(name());
                } else {
                    rewardAdListener.onADAwardFailed(name(), "unityads AD not completed");
                }
            }
        }
        // Complete is sent only for a completed view, while close is sent for every finish state.
        if (null != listener) {
            if (couldReward) {
                listener.onADComplete(name());
            }
            listener.onADClose(name());
        }
        // Reloads whichever placement just finished, flow placements included, so it can be shown
        // again.
        UnityAds.load(placementId, this);
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        TGSDKUtil.debug("UnityAds onUnityAdsReady   " + placementId);
        // Only the two configured zones are reported. Flow placements raise no preload event.
        if (null != preloadListener) {
            if (!TextUtils.isEmpty(rewardedVideoZone) && rewardedVideoZone.equals(placementId)) {
                // Both zones raise the same onVideoADLoaded event, so the listener cannot tell
                // which type became ready.
                preloadListener.onVideoADLoaded(name());
            } else if (!TextUtils.isEmpty(defaultZone) && defaultZone.equals(placementId)) {
                preloadListener.onVideoADLoaded(name());
            }
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        TGSDKUtil.debug("UnityAds onUnityAdsStart");
        // A show counts as successful once Unity reports the start, not when show is called.
        if (null != listener) {
            listener.onShowSuccess(name());
        }
    }
}
