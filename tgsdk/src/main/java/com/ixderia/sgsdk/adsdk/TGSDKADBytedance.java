/*
 * Adapts the TTAdSdk ad library to the host SDK's ad interface for three ad types: interstitial
 * pop-ups, rewarded videos and banners. preload() stores the activity, ad data and preload
 * listener, initialises the library once, and then starts a fetch for the requested type. Load
 * callbacks keep the loaded ad and set a ready flag, and couldShow() checks both. show() plays a
 * ready ad and clears its ad, loader and flag, and the close or dismiss callback then starts the
 * next fetch. Banners are loaded at show time instead, with a background handler posting a timeout
 * message that the load or error callback cancels.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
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

public final class TGSDKADBytedance extends TGSDKADBytedanceVersion {

    /**
     * Receives show, click, complete and close events for both full-screen types; each callback
     * skips it while null.
     */
    private ITGADListener listener = null;
    /**
     * Replaced on every preload() call, so only the most recent caller gets loaded events.
     */
    private ITGPreloadListener preloadListener = null;
    private ITGADMonitorListener monitorListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGBannerADListener bannerADListener = null;
    /**
     * Set before TTAdSdk.init is called, so init runs on the first preload only and is not retried
     * after the fail callback.
     */
    private boolean hasInit = false;
    /**
     * A non-null loader means a fetch for that type has already started, so the fetch methods do
     * nothing. show() sets it back to null so that the close callback can start the next fetch, and
     * a failed load does so that a later preload can.
     */
    private TTAdNative interstitialAdLoader = null;
    private TTAdNative rewardAdLoader = null;
    /**
     * A loaded reward ad counts as showable only after a cached callback sets rewardVideoIsReady;
     * couldShow() needs both the ad and the flag.
     */
    private TTRewardVideoAd rewardVideoAd = null;
    /**
     * Interstitials have no caching step, so this ad and its ready flag are set together in
     * onInteractionAdLoad.
     */
    private TTInteractionAd interstitialAd = null;
    private boolean interstitialIsReady = false;
    private boolean rewardVideoIsReady = false;
    /**
     * Set by preload(); the fetch methods read tgsdkad without a null check, so preload() must run
     * before any fetch, including the refetch on close.
     */
    private Activity activity = null;
    private TGSDKAD tgsdkad = null;
    /**
     * Re-read on every preload() whatever the ad type; an empty value makes couldShow() false for
     * banners.
     */
    private String bannerSlotID;
    private String bannerScene = null;
    /**
     * While non-null, couldShow() refuses another banner until closeBanner() clears it.
     */
    private View bannerView;
    /**
     * Copied from the config at banner show and applied as the slide interval when the banner
     * loads.
     */
    private int bannerInterval;
    /**
     * Created once, on the first banner preload, and runs on its own HandlerThread; its only
     * message is the banner timeout.
     */
    private Handler mHandler;

    @Override
    public void init(TGSDKAD tgsdkad) {
    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkad) {
        // Both the app ID parameter and the library's stub activity must be present for this
        // adapter to be usable.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "BytedanceAppID") && checkADSDK(tgsdkad);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkad) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Activity");
    }

    @Override
    public String name() {
        return "bytedance";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_BYTEDANCE;
    }

    /**
     * couldReward is reset to false by each non-banner show. Video completion, a download-bar
     * click or a reward-verify callback can then change it, and its value at close decides the
     * reward outcome.
     */
    private String showScene = "";
    private boolean couldReward = false;
    /**
     * Load callbacks for rewarded video. A load stores the ad, and a cached callback makes it
     * showable.
     */
    private final TTAdNative.RewardVideoAdListener rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            String err ="Bytedance reward video ad onError (" + code + ") " + message;
            TGSDKUtil.warning(err);
            rewardVideoAd = null;
            rewardAdLoader = null;
            if(null != monitorListener) {
                monitorListener.onADFetchFailed(name(), err);
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            TGSDKUtil.debug("Bytedance onRewardVideoAdLoad");
            // Stored, but not yet ready; show() still refuses it until one of the cached callbacks
            // fires.
            rewardVideoAd = ad;
            if (null != tgsdkad) {
                // The download bar is turned on only for "yes", in any letter case. Any other
                // non-empty value turns it off, and an empty value leaves the library default.
                final String showDownLoadBar = tgsdkad.getFromSGPROMO("BytedanceShowDownloadBar");

                if (!TextUtils.isEmpty(showDownLoadBar)) {
                    rewardVideoAd.setShowDownLoadBar("yes".equalsIgnoreCase(showDownLoadBar));
                }
            }

            // Every loaded reward ad reports to the same interaction listener, so the shared
            // fields hold the state of the ad most recently shown.
            rewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);
        }

        @Override
        public void onRewardVideoCached() {
            TGSDKUtil.debug("Bytedance onRewardVideoCached");
            // Both cached overloads do the same work, so whichever one the library calls marks the
            // ad ready and notifies the preload listener.
            rewardVideoIsReady = true;
            if (null != preloadListener) {
                preloadListener.onVideoADLoaded(name());
            }
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            TGSDKUtil.debug("Bytedance onRewardVideoCached");
            rewardVideoIsReady = true;
            if (null != preloadListener) {
                preloadListener.onVideoADLoaded(name());
            }
        }
    };
    private final TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener
            = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            TGSDKUtil.debug("Bytedance onAdShow");
            if (null != listener)
                listener.onShowSuccess(name());
        }

        @Override
        public void onAdVideoBarClick() {
            TGSDKUtil.debug("Bytedance onAdVideoBarClick");
            // A download-bar click also grants the reward, so clicking without finishing the video
            // still gives onADAwardSuccess on close.
            couldReward = true;
            if (null != listener)
                listener.onADClick(name());
        }

        @Override
        public void onAdClose() {
            TGSDKUtil.debug("Bytedance onAdClose couldReward:" + couldReward);
            // Refetch starts first. It can only run because show() cleared rewardAdLoader. The
            // reward result then goes to the monitor and the reward listener (success only when
            // couldReward) before the close reaches the ad listener.
            fetchRewardVideoAd();

            if (monitorListener != null) {
                monitorListener.onADAward(couldReward, name());
            }
            if (null != rewardAdListener) {
                if (couldReward) {
                    rewardAdListener.onADAwardSuccess(name());
                } else {
                    rewardAdListener.onADAwardFailed(name(), "Bytedance reward video not completed");
                }
            }
            if(null != listener) {
                listener.onADClose(name());
            }
        }

        @Override
        public void onVideoComplete() {
            TGSDKUtil.debug("Bytedance onVideoComplete");
            couldReward = true;
            if(null != listener) {
                listener.onADComplete(name());
            }
        }

        @Override
        public void onVideoError() {
            TGSDKUtil.debug("Bytedance onVideoError");
            // Reported as a show failure with an empty message; couldReward is left unchanged.
            if (null != listener)
                listener.onShowFailed(name(), "");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName
                , int errorCode, String errorMsg) {
            TGSDKUtil.debug("Bytedance onRewardVerify("
                    + rewardVerify
                    + ", " + rewardAmount
                    + "," + rewardName
                    + ", " + errorCode
                    + ", " + errorMsg
                    + ")");
            // Overwrites rather than combines. For example, completion followed by
            // onRewardVerify(false) leaves couldReward false, and the close then sends
            // onADAwardFailed.
            couldReward = rewardVerify;
        }

        @Override
        public void onSkippedVideo() {
            // Skips go only to the monitor; the ad listener is not told.
            if(monitorListener != null) {
                monitorListener.onADSkip(name());
            }
        }
    };

    /**
     * Load callbacks for interstitials; an error clears the ad and loader so a later preload can
     * fetch again.
     */
    private final TTAdNative.InteractionAdListener interactionAdListener = new TTAdNative.InteractionAdListener() {
        @Override
        public void onError(int code, String message) {
            String err = "Bytedance onError (" + code + ") " + message;
            TGSDKUtil.warning(err);
            interstitialAd = null;
            interstitialAdLoader = null;
            if(null != monitorListener) {
                monitorListener.onADFetchFailed(name(), err);
            }
        }

        @Override
        public void onInteractionAdLoad(TTInteractionAd ad) {
            TGSDKUtil.debug("Bytedance onInteractionAdLoad");
            interstitialAd = ad;
            // The interaction listener is attached before the ready flag is set, so the ad already
            // reports its events by the time couldShow() allows it.
            interstitialAd.setAdInteractionListener(adInteractionListener);
            interstitialIsReady = true;
            if (null != preloadListener) {
                preloadListener.onCPADLoaded(name());
            }
        }
    };
    private final TTInteractionAd.AdInteractionListener adInteractionListener = new TTInteractionAd.AdInteractionListener() {
        @Override
        public void onAdClicked() {
            TGSDKUtil.debug("Bytedance onAdClicked");
            if (null != listener)
                listener.onADClick(name());
        }

        @Override
        public void onAdShow() {
            TGSDKUtil.debug("Bytedance onAdShow");
            if (null != listener)
                listener.onShowSuccess(name());
        }

        @Override
        public void onAdDismiss() {
            TGSDKUtil.debug("Bytedance onAdDismiss");
            // Refetch after dismiss. Unlike the reward video, no reward result is sent.
            fetchInterstitialAd();
            if(null != listener) {
                listener.onADClose(name());
            }

        }
    };

    private void fetchRewardVideoAd() {
        // The slot ID is read on each call. An empty ID starts no fetch and sends no failure
        // callback, so couldShow() simply stays false.
        final String rewardSlotId = tgsdkad.getFromSGPROMO("BytedanceRewardSlotID");
        if (null == rewardAdLoader && !TextUtils.isEmpty(rewardSlotId)) {
            // Each fetch gets a new loader tied to the activity stored by preload().
            rewardAdLoader = TTAdSdk.getAdManager().createAdNative(activity);
            // Fixed request values: two ads, a 500x500 express view size and a 1080x1920 image
            // size.
            final AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(rewardSlotId)
                    .setSupportDeepLink(true)
                    .setAdCount(2)
                    .setExpressViewAcceptedSize(500, 500)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
            rewardAdLoader.loadRewardVideoAd(adSlot, rewardVideoAdListener);
        }
    }

    private void fetchInterstitialAd() {
        final String slotId = tgsdkad.getFromSGPROMO("BytedanceInterstitialSlotID");
        if (null == interstitialAdLoader && !TextUtils.isEmpty(slotId)) {
            interstitialAdLoader = TTAdSdk.getAdManager().createAdNative(activity);

            // The default size is 600x900. A value of "720" gives 720, while an unparsable one
            // such as "abc" falls back to the default. The same size is used for both the image
            // and the express view.
            int width = 600;
            final String widthStr = tgsdkad.getFromSGPROMO("BytedanceInterstitialWidth");
            if (!TextUtils.isEmpty(widthStr)) {
                try { width = Integer.parseInt(widthStr); } catch (NumberFormatException e) { width = 600; }
            }

            int height = 900;
            final String heightStr = tgsdkad.getFromSGPROMO("BytedanceInterstitialHeight");
            if (!TextUtils.isEmpty(heightStr)) {
                try { height = Integer.parseInt(heightStr); } catch (NumberFormatException e) { height = 900; }
            }

            final AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(slotId)
                    .setImageAcceptedSize(width, height)
                    .setExpressViewAcceptedSize(width, height)
                    .build();
            interstitialAdLoader.loadInteractionAd(adSlot, interactionAdListener);
        }
    }

    @Override
    public void preload(Activity activity, TGSDKAD tgsdkad, TGSDKADConfig adconfig, ITGPreloadListener preloadListener) {
        this.preloadListener = preloadListener;
        this.activity = activity;
        this.tgsdkad = tgsdkad;

        if (!hasInit) {
            hasInit = true;
            // An empty app name parameter falls back to a built-in default.
            String name = tgsdkad.getFromSGPROMO("BytedanceAppName");
            if (TextUtils.isEmpty(name)) {
                name = "YoMob";
            }
            // The app ID comes from the ad parameters, and library debug mode follows the host
            // SDK's debugEnv flag.
            TTAdSdk.init(activity, new TTAdConfig.Builder()
                    .appId(tgsdkad.getFromSGPROMO("BytedanceAppID"))
                    .appName(name)
                    .debug(TGSDK.getInstance().debugEnv)
                    .directDownloadNetworkType(new int[] {4, 3, 5})
                    .build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    TGSDKUtil.debug("Bytedance TTAdSdk init success");
                }

                @Override
                public void fail(int code, String msg) {
                    TGSDKUtil.warning("Bytedance TTAdSdk init fail: " + code + " " + msg);
                }
            });
        }

        bannerSlotID = tgsdkad.getFromSGPROMO("BytedanceBannerSlotID");

        switch (adconfig.type) {
            case TGAdType3rdPop:
                fetchInterstitialAd();
                break;
            case TGAdType3rdAward:
                fetchRewardVideoAd();
                break;
            case TGAdType3rdBanner:
                // The handler is created lazily, and later banner preloads reuse it.
                if (mHandler == null) {
                    HandlerThread bannerRefresh = new HandlerThread("bytedanceRefresh");
                    bannerRefresh.start();
                    mHandler = new Handler(bannerRefresh.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // Message 1 marks a banner load timeout
                            if (msg.what == 1) {
                                if (bannerADListener != null) {
                                     bannerADListener.onBannerFailed(bannerScene, name(), "Time out");
                                }
                            }
                        }
                    };
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkad) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adconfig) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adconfig) {
        switch (adconfig.type) {
            case TGAdType3rdPop:
                // Ready means both the stored ad and its flag are set; show() clears both, so a
                // second show fails until the refetch loads.
                return (null != interstitialAd && interstitialIsReady);
            case TGAdType3rdAward:
                return (null != rewardVideoAd && rewardVideoIsReady);
            case TGAdType3rdBanner:
                // For example, after a banner has loaded, bannerView is set and further banner
                // shows report onShowFailed until closeBanner().
                return !TextUtils.isEmpty(bannerSlotID) && bannerView == null;
            default:
                // Any other ad type is refused with a warning naming the scene.
                TGSDKUtil.warning(name() + " not support [" + adconfig.scene + "] AD type");
                return false;
        }
    }

    @Override
    public void setADListener(ITGADListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        this.rewardAdListener = listener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        this.monitorListener = listener;
    }

    @Override
    public void setBannerADListener(ITGBannerADListener listener) {
        this.bannerADListener = listener;
    }

    @Override
    public void show(Activity activity, final TGSDKAD tgsdkad, final TGSDKADConfig adconfig) {

        // Banner shows keep a separate scene, so a full-screen show does not change the scene that
        // banner callbacks report.
        if (adconfig.type == TGAdType.TGAdType3rdBanner) {
            bannerScene = adconfig.scene;
        } else {
            showScene = adconfig.scene;
            couldReward = false;
        }

        // A show that is not ready reports failure to the ad listener only, for banners as well as
        // full-screen types.
        if (couldShow(adconfig)) {
            switch (adconfig.type) {
                case TGAdType3rdPop:
                {
                    // State is cleared right after the show call, so couldShow() stays false until
                    // the refetch started on dismiss finishes loading.
                    interstitialAd.showInteractionAd(activity);
                    interstitialAd = null;
                    interstitialAdLoader = null;
                    interstitialIsReady = false;
                    break;
                }
                case TGAdType3rdAward:
                {
                    // Clearing rewardAdLoader here is what lets onAdClose start the next reward
                    // fetch.
                    rewardVideoAd.showRewardVideoAd(activity);
                    rewardVideoAd = null;
                    rewardAdLoader = null;
                    rewardVideoIsReady = false;
                    break;
                }
                case TGAdType3rdBanner:
                    bannerInterval = adconfig.bannerInterval;
                    // Only fills in values that preload() has not already set; onBannerAdLoad
                    // needs both before it will attach the view.
                    if (this.tgsdkad == null) {
                        this.tgsdkad = tgsdkad;
                    }
                    if (this.activity == null) {
                        this.activity = activity;
                    }
                    if (mHandler != null) {
                        // Posts the timeout 5000 ms ahead. The banner load and error callbacks
                        // remove it, so it fires only if neither arrives in time.
                        mHandler.sendEmptyMessageDelayed(1, 5000);
                    }
                    final AdSlot.Builder builder = new AdSlot.Builder()
                            .setCodeId(bannerSlotID)
                            .setSupportDeepLink(true);
                    // Image sizes by banner type: large 600x180, medium rectangle 600x500, and
                    // 600x100 for any other type.
                    switch (adconfig.bannerType) {
                        case TGBannerLarge: {
                            builder.setImageAcceptedSize(600, 180);
                        }
                            break;
                        case TGBannerMediumRectangle: {
                            builder.setImageAcceptedSize(600, 500);
                        }
                            break;
                        default:
                            builder.setImageAcceptedSize(600, 100);
                            break;
                    }
                    // A thrown exception is only logged. No failure callback is sent, so the
                    // pending timeout message is then the only failure report.
                    try {
                        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                        mTTAdNative.loadBannerAd(builder.build(), bannerAdListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        TGSDKUtil.warning("Bytedance   show: " + e.getLocalizedMessage());
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (null != listener)
                listener.onShowFailed(name(), "Bytedance not ready");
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
    public void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {

    }

    @Override
    public void cleanCache() {

    }

    @Override
    public void closeBanner() {
        // Runs on the UI thread. Clearing the view lets couldShow() accept a new banner, and
        // removing handler messages cancels any pending timeout.
        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView = null;
                }
                if (bannerADListener != null) {
                    bannerADListener.onBannerClose(bannerScene, name());
                }
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    private final TTAdNative.BannerAdListener bannerAdListener = new TTAdNative.BannerAdListener() {

        @Override
        public void onError(int code, String message) {
            // Cancelling the timeout first means the failure is reported once, with the library's
            // message, rather than also as a timeout.
            TGSDKUtil.debug("ByteDance  onError: "+ message);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }

            if (bannerADListener != null) {
                bannerADListener.onBannerFailed(bannerScene, name(), message);
            }
        }

        @Override
        public void onBannerAdLoad(final TTBannerAd ad) {
            TGSDKUtil.debug("Bytedance  onBannerAdLoad: ");
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }

            // The slide interval is the value captured by the most recent banner show.
            ad.setBannerInteractionListener(interactionListener);
            ad.setSlideIntervalTime(bannerInterval);
            bannerView = ad.getBannerView();
            // Without a view, tgsdkad or activity, the banner is reported as both a fetch failure
            // to the monitor and a banner failure to the banner listener.
            if (bannerView != null && tgsdkad != null && activity != null) {
                if (bannerADListener != null) {
                    bannerADListener.onBannerLoaded(bannerScene, name());

                }
                // The view is handed to the ad data only after the loaded callback has gone to the
                // banner listener.
                tgsdkad.setBannerView(activity, bannerView, bannerScene);
            } else {
                TGSDKUtil.debug("ByteDance  onError: bannerview is null");
                if (monitorListener != null) {
                    monitorListener.onADFetchFailed(name(), "Banner load failed");
                }

                if (bannerADListener != null) {
                    bannerADListener.onBannerFailed(bannerScene, name(), "bannerview is null");
                }
            }
        }
    };

    /**
     * Banner clicks are forwarded with the current banner scene; show events are ignored.
     */
    private final TTBannerAd.AdInteractionListener interactionListener = new TTBannerAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
            if (bannerADListener != null) {
                bannerADListener.onBannerClick(bannerScene, name());
            }
        }

        @Override
        public void onAdShow(View view, int type) {
        }
    };
}
