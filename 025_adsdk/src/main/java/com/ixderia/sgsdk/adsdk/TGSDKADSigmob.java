package com.ixderia.sgsdk.adsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.WindConsentStatus;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

import java.util.HashMap;

/**
 * Rewarded-video adapter for Sigmob. It registers itself as the Sigmob listener and only serves
 * TGAdType3rdAward. Every other ad type is ignored in preload and reported as not showable.
 */
public final class TGSDKADSigmob
        extends TGSDKADSigmobVersion
        implements WindRewardedVideoAdListener {

    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGADMonitorListener monitorListener = null;
    private String showScene = null;

    private WindAds windAds = null;
    private String sigmobRewardAdPlacementId = null;

    /**
     * Prevents a second load while one is outstanding. It is set before loadAd and cleared only
     * when an ad is closed.
     */
    private boolean hasFetchRewardedVideoAD = false;

    @Override
    public void init(TGSDKAD sgsdkad) {
    }

    @Override
    public boolean checkParams(TGSDKAD sgsdkad) {
        // All three keys must be configured and the Sigmob activity declared. The && chain stops
        // at the first failing check.
        return (TGSDKADSDKFactory.checkADSDKParams(name(), "SigmobAppId")
                && TGSDKADSDKFactory.checkADSDKParams(name(), "SigmobApiKey")
                && TGSDKADSDKFactory.checkADSDKParams(name(), "SigmobRewardAdPlacementId")
                && checkADSDK(sgsdkad));
    }

    @Override
    public boolean checkADSDK(TGSDKAD sgsdkad) {
        return (TGSDKADSDKFactory.checkADSDKActivity(name(), "com.sigmob.sdk.base.common.AdActivity"));
    }

    @Override
    public String name() {
        return "sigmob";
    }

    @Override
    public String platformId() {
        return "44";
    }

    private void fetchRewardedVideoAd(String placementId) {
        // An empty placement or a fetch already in flight makes this call a no-op.
        if (TextUtils.isEmpty(placementId) || hasFetchRewardedVideoAD) {
            return;
        }

        hasFetchRewardedVideoAD = true;
        // The listener is set before loadAd so that the load callbacks reach this instance.
        WindRewardedVideoAd.sharedInstance().setWindRewardedVideoAdListener(this);
        WindRewardedVideoAd.sharedInstance().loadAd(new WindAdRequest(placementId, TGSDK.getInstance().tgid, new HashMap<>()));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void preload(Activity mainActivity, TGSDKAD sgsdkad, TGSDKADConfig adconfig, ITGPreloadListener preloads) {
        preloadListener = preloads;

        // SDK setup runs only on the first preload. Later calls reuse windAds.
        if (null == windAds) {
            windAds = WindAds.sharedAds();
            if (TGSDK.getInstance().debugEnv) {
                windAds.setDebugEnable(true);
            }
            String ugcss = TGSDK.getUserGDPRConsentStatus();
            // With no consent value, no status is passed to Sigmob. Any value other than "yes"
            // (case ignored) is sent as DENIED.
            if (!TextUtils.isEmpty(ugcss)) {
                if ("yes".equalsIgnoreCase(ugcss)) {
                    windAds.setUserGDPRConsentStatus(WindConsentStatus.ACCEPT);
                } else {
                    windAds.setUserGDPRConsentStatus(WindConsentStatus.DENIED);
                }
            }
            // Debug mode and consent are applied before startWithOptions so the SDK starts with
            // them.
            windAds.startWithOptions(mainActivity, new WindAdOptions(sgsdkad.getFromSGPROMO("SigmobAppId"),
                    sgsdkad.getFromSGPROMO("SigmobApiKey")));
        }

        switch (adconfig.type) {
            case TGAdType3rdAward:
                // The placement id is read only once. Later preloads do not trigger a fetch;
                // reloading is driven by onVideoAdClosed.
                if (null == sigmobRewardAdPlacementId) {
                    sigmobRewardAdPlacementId = sgsdkad.getFromSGPROMO("SigmobRewardAdPlacementId");
                    if (!TextUtils.isEmpty(sigmobRewardAdPlacementId)) {
                        fetchRewardedVideoAd(sigmobRewardAdPlacementId);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void reloadAd(Activity mainActivity, TGSDKAD sgsdkad) {
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adconfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adconfig) {
        switch (adconfig.type) {
            case TGAdType3rdAward:
                if (!TextUtils.isEmpty(sigmobRewardAdPlacementId)) {
                    return WindRewardedVideoAd.sharedInstance().isReady(sigmobRewardAdPlacementId);
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    @Override
    public void setADListener(ITGADListener adlistener) {
        listener = adlistener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener admonitorlistener) {
        monitorListener = admonitorlistener;
    }

    @Override
    public void show(Activity mainActivity, TGSDKAD sgsdkad, TGSDKADConfig adconfig) {
        // The scene is stored so the asynchronous play callbacks can report against it.
        showScene = adconfig.scene;

        final boolean couldShow = couldShow(adconfig);
        if (couldShow) {
            switch (adconfig.type) {
                case TGAdType3rdAward:
                    WindRewardedVideoAd.sharedInstance().show(
                            mainActivity,
                            new WindAdRequest(
                                    sigmobRewardAdPlacementId,
                                    TGSDK.getInstance().tgid,
                                    new HashMap<>()));
                    break;
                default:
                    break;
            }
        } else {
            // When no ad is ready, failure is reported right away with the caller's scene, and no
            // show is attempted.
            if (null != listener)
                listener.onShowFailed(adconfig.scene, name(), "NOT READY");
        }
    }

    @Override
    public void back(Activity mainActivity) {
    }

    @Override
    public void onStart(Activity mainActivity) {
    }

    @Override
    public void onStop(Activity mainActivity) {
    }

    @Override
    public void onPause(Activity mainActivity) {
    }

    @Override
    public void onResume(Activity mainActivity) {
    }

    @Override
    public void onDestroy(Activity mainActivity) {
    }

    @Override
    public void onActivityResult(Activity mainActivity, int i, int i1, Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(Activity mainActivity, int i, String[] strings, int[] ints) {
    }

    @Override
    public void cleanCache() {
    }

    @Override
    public void closeBanner() {
    }

    @Override
    public void onVideoAdLoadSuccess(String placementId) {
        TGSDKUtil.debug("Sigmob onVideoAdLoadSuccess: " + placementId);

        if (null != preloadListener) {
            preloadListener.onAwardVideoLoaded(name());
        }
    }

    @Override
    public void onVideoAdPlayStart(String placementId) {
        TGSDKUtil.debug("Sigmob onVideoAdPlayStart: " + placementId);

        if (null != listener) {
            listener.onShowSuccess(showScene, name());
        }
    }

    @Override
    public void onVideoAdPlayEnd(String placementId) {
        TGSDKUtil.debug("Sigmob onVideoAdPlayEnd: " + placementId);
    }

    @Override
    public void onVideoAdClicked(String placementId) {
        TGSDKUtil.debug("Sigmob onVideoAdClicked: " + placementId);

        if (null != listener) {
            listener.onADClick(showScene, name());
        }
    }

    @Override
    public void onVideoAdClosed(WindRewardInfo windRewardInfo, String placementId) {
        // windRewardInfo is dereferenced without a null check, so Sigmob must always supply it.
        boolean isComplete = windRewardInfo.isComplete();
        if (isComplete) {
            TGSDKUtil.debug("Sigmob onVideoAdClosed true : " + placementId);
        } else {
            TGSDKUtil.debug("Sigmob onVideoAdClosed false : " + placementId);
        }

        if (null != monitorListener) {
            if (isComplete) {
                // onADComplete fires only for a fully watched video, and before the close is
                // reported.
                monitorListener.onADComplete(showScene, name());
            }
            if (null != listener) {
                listener.onADClose(showScene, name(), isComplete);
            }
        }

        // Load the next rewarded video once the current one is closed
        hasFetchRewardedVideoAD = false;
        // This loads only because the flag was cleared just above. Otherwise fetchRewardedVideoAd
        // would return immediately.
        fetchRewardedVideoAd(sigmobRewardAdPlacementId);
    }

    @Override
    public void onVideoAdLoadError(WindAdError windAdError, String placementId) {
        // The Sigmob error code is kept in the message passed to the monitor listener.
        String errorString = "Sigmob onVideoAdLoadError: " + placementId + " : " + windAdError.getErrorCode();
        TGSDKUtil.warning(errorString);

        if (null != monitorListener) {
            monitorListener.onADFetchFailed(name(), errorString);
        }
    }

    @Override
    public void onVideoAdPlayError(WindAdError windAdError, String placementId) {
        String errorString = "Sigmob onVideoAdPlayError: " + placementId + " : " + windAdError.getErrorCode();
        TGSDKUtil.warning(errorString);

        if (null != listener) {
            // Play errors report against the scene stored by the latest show call.
            listener.onShowFailed(showScene, name(), errorString);
        }
    }

    @Override
    public void onVideoAdPreLoadSuccess(String placementId) {
        // Preload success is only logged. Readiness is signalled through onVideoAdLoadSuccess.
        TGSDKUtil.debug("Sigmob onVideoAdPreLoadSuccess: " + placementId);
    }

    @Override
    public void onVideoAdPreLoadFail(String placementId) {
        TGSDKUtil.warning("Sigmob onVideoAdPreLoadFail: " + placementId);
    }
}
