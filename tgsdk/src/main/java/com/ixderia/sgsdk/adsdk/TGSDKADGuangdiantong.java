/*
 * Connects one third-party ad library to the TGSDKAD framework for four kinds of ad: reward video,
 * interstitial (the CP and pop types), full-screen video and banner. preload keeps the activity
 * through a weak reference, starts the library's ad manager once, reads each type's ids from the
 * promo config and begins loading. couldShow and show then work on the loaded objects. The
 * anonymous listener fields turn library callbacks into calls on the framework's preload, show,
 * reward, monitor and banner listeners. Interstitial, full-screen and reward objects are dropped
 * on failure or close and rebuilt by their fetch method, and banners use a handler thread whose
 * delayed message serves as a load timeout.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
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

import java.lang.ref.WeakReference;
import java.util.Map;

public class TGSDKADGuangdiantong extends TGSDKADGuangdiantongVersion {

    /**
     * Framework listeners installed by the setters below; any of them may still be null when a
     * callback fires, so every use is guarded by a null check.
     */
    private ITGADListener             listener           = null;
    private ITGPreloadListener        preloadListener    = null;
    private ITGADMonitorListener      monitorListener    = null;
    private ITGRewardVideoADListener  rewardAdListener   = null;
    private ITGBannerADListener       bannerADListener   = null;

    /**
     * Filled by the first preload that finds it empty; while it stays non-empty the ad manager is
     * not initialized again.
     */
    private String                    appid              = null;
    private String                    interstitialId     = null;
    private UnifiedInterstitialAD     interstitialAD;
    private String                    fullscreenId       = null;
    private UnifiedInterstitialAD     fullscreenAD;
    /**
     * A weak reference does not keep a finished activity alive; each fetch method reads it and
     * loads nothing once it has been cleared.
     */
    private WeakReference<Activity>   activityRef        = null;
    private String                    bannerPosId;
    private UnifiedBannerView         bannerView;
    /**
     * Scene of the most recent banner show, passed to every banner callback, including the timeout
     * and failure reports.
     */
    private String                    bannerScene        = null;

    private RewardVideoAD             rewardVideoAD;
    private ExpressRewardVideoAD      expressRewardVideoAD;
    private String                    rewardVideoId      = null;
    /**
     * Raw config value; an equalsIgnoreCase match with "yes" selects the express reward video, and
     * any other value, null included, selects the standard reward video.
     */
    private String                    guangdiantongUseNativeExpressRewardVideoAd = null;

    /**
     * Created on the first banner preload with a looper on its own thread, so the timeout message
     * is handled off the main thread.
     */
    private Handler                   mHandler;

    /**
     * Does nothing; the library's setup happens lazily in preload, the first time appid is empty.
     */
    @Override
    public void init(TGSDKAD tgsdkAD) {

    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkAD) {
        // Requires the app id key in the config and the library's ad activity, both checked by the
        // factory under this adapter's name.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "GuangdiantongAppId") && checkADSDK(tgsdkAD);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkAD) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.qq.e.ads.ADActivity");
    }

    @Override
    public String name() {
        return "guangdiantong";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_GUANGDIANTONG;
    }

    @Override
    public void preload(Activity activity, TGSDKAD tgsdkAD, TGSDKADConfig adConfig, ITGPreloadListener listener) {
        this.preloadListener = listener;

        if (null != activity) {
            this.activityRef  = new WeakReference<>(activity);
        }

        // Runs only while appid is empty, so later preloads keep the first id; if the config
        // yields an empty id, initialization is tried again on the next preload.
        if (TextUtils.isEmpty(appid)) {
            appid = tgsdkAD.getFromSGPROMO("GuangdiantongAppId");
            GDTADManager.getInstance().initWith(activity, appid);
        }

        switch (adConfig.type) {
            case TGAdType3rdAward: {
                // Both fetch methods run, but their flag conditions exclude each other: with the
                // flag "YES" only the express one loads, and with null or "no" only the standard
                // one does.
                rewardVideoId  = tgsdkAD.getFromSGPROMO("GuangdiantongRewardVideoId");
                guangdiantongUseNativeExpressRewardVideoAd = tgsdkAD.getFromSGPROMO("GuangdiantongUseNativeExpressRewardVideoAd");
                fetchRewardVideoAD();
                fetchExpressRewardVideoAD();
                break;
            }
            case TGAdType3rdCP:
            case TGAdType3rdPop: {
                // The CP and pop types share one id and one interstitial object, so loading either
                // type serves both.
                interstitialId = tgsdkAD.getFromSGPROMO("GuangdiantongInterstitialId");
                fetchAD();
                break;
            }
            case TGAdType3rdVideo: {
                fullscreenId = tgsdkAD.getFromSGPROMO("GuangdiantongFullScreenVideoId");
                fetchFullscreenAD();
                break;
            }
            case TGAdType3rdBanner: {
                // The banner id is read only when the handler is first built, so a banner preload
                // after that keeps the first id.
                if (null == mHandler) {
                    bannerPosId = tgsdkAD.getFromSGPROMO("GuangdiantongBannerId");

                    HandlerThread handlerThread = new HandlerThread("guangdiantongRefresh");
                    handlerThread.start();
                    mHandler = new Handler(handlerThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Message 1 is the banner load timeout posted by show()
                            if (msg.what == 1) {
                                if (null != TGSDKADGuangdiantong.this.bannerADListener) {
                                    TGSDKADGuangdiantong.this.bannerADListener.onBannerFailed(bannerScene, name(), "Time out");
                                }
                            }
                        }
                    };
                }
                break;
            }
            default:
                break;
        }
    }

    private void fetchAD() {
        // An existing object, loaded or still loading, blocks a second request; the close and
        // no-ad callbacks null the field so that this method can build a new one.
        if (null != interstitialAD) {
            return;
        }

        Activity activity = null;
        if (null != activityRef) {
            activity = activityRef.get();
        }
        // Loads nothing if the activity has been collected or either id is empty; in that case the
        // next preload or close retries.
        if (null == interstitialAD && null != activity && !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(interstitialId)) {
            this.interstitialAD = new UnifiedInterstitialAD(activity, interstitialId, interstitialADListener);

            interstitialAD.loadAD();
        }
    }

    private void fetchFullscreenAD() {
        if (null != fullscreenAD) {
            return;
        }

        Activity activity = null;
        if (null != activityRef) {
            activity = activityRef.get();
        }
        if (null == fullscreenAD && null != activity && !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(fullscreenId)) {
            this.fullscreenAD = new UnifiedInterstitialAD(activity, fullscreenId, fullscreenADListener);
            // The media listener must be attached before the full-screen load starts so that it
            // receives the video callbacks.
            this.fullscreenAD.setMediaListener(fullscreenMediaListener);

            this.fullscreenAD.loadFullScreenAD();
        }
    }

    private void fetchRewardVideoAD() {
        if (null != rewardVideoAD) {
            return;
        }

        Activity activity = null;
        if (null != activityRef) {
            activity = activityRef.get();
        }

        // Example: with an id set and the flag "no", the second clause holds and a standard reward
        // video loads; with the flag "Yes" it fails here and the express method loads instead.
        if (
            null != activity && !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(rewardVideoId)
            && (
                    TextUtils.isEmpty(guangdiantongUseNativeExpressRewardVideoAd) || !guangdiantongUseNativeExpressRewardVideoAd.equalsIgnoreCase("yes")
            )
        ) {
            if (null == rewardVideoAD) {
                this.rewardVideoAD = new RewardVideoAD(activity, rewardVideoId, rewardVideoADListener);
            }

            this.rewardVideoAD.loadAD();
        }
    }

    private void fetchExpressRewardVideoAD() {
        if (null != expressRewardVideoAD) {
            return;
        }

        Activity activity = null;
        if (null != activityRef) {
            activity = activityRef.get();
        }

        // Mirror image of the standard fetch: the flag must be non-empty and equal to "yes"
        // ignoring case.
        if (
            null != activity && !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(rewardVideoId)
                && !TextUtils.isEmpty(guangdiantongUseNativeExpressRewardVideoAd) && guangdiantongUseNativeExpressRewardVideoAd.equalsIgnoreCase("yes")
            && null == expressRewardVideoAD
        ) {
            this.expressRewardVideoAD = new ExpressRewardVideoAD(activity, rewardVideoId, expressRewardVideoAdListener);

            this.expressRewardVideoAD.loadAD();
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkAD) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {
        // Gives the framework no price-based flow for this adapter.
        return null;
    }

    private boolean rewardVideoADCouldShow() {
        // The library's expiry value is compared directly with this elapsed-realtime clock,
        // keeping one second in hand.
        long curTime = SystemClock.elapsedRealtime();

        // Example: with an expiry of 60000, a reading of 58500 passes because 58500 < 59000, while
        // 59500 fails and the ad counts as unusable.
        if (null != rewardVideoAD && !rewardVideoAD.hasShown() && curTime < (rewardVideoAD.getExpireTimestamp() - 1000)) {
            return true;
        }

        // Reached only when the standard ad is absent, already shown or near expiry, so an unshown
        // express ad still within its time also counts as ready.
        if (null != expressRewardVideoAD && !expressRewardVideoAD.hasShown() && curTime < (expressRewardVideoAD.getExpireTimestamp() - 1000)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        switch (adConfig.type) {
            case TGAdType3rdAward: {
                return rewardVideoADCouldShow();
            }
            case TGAdType3rdCP:
            case TGAdType3rdPop: {
                // Needs both a loaded object and the library's own validity check; a null object
                // after no-ad or close reads as not ready.
                return interstitialAD != null && interstitialAD.isValid();
            }
            case TGAdType3rdVideo: {
                return fullscreenAD != null && fullscreenAD.isValid();
            }
            case TGAdType3rdBanner: {
                // Means a banner can be created, not that one is loaded: an id must be configured
                // and no banner view may exist yet, so a second show while a banner is up reports
                // not ready.
                return !TextUtils.isEmpty(bannerPosId) && bannerView == null;
            }
            default: {
                // Any type outside the four handled above is refused, and only a warning is
                // logged.
                TGSDKUtil.warning(name() + " not support [" + adConfig.scene + "] AD type");
                return false;
            }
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

    private String  showScene = "";

    @Override
    public void show(Activity activity, TGSDKAD tgsdkAD, TGSDKADConfig adConfig) {
        if (null != activity) {
            // Refreshes the weak activity, so the reload triggered after this ad closes is built
            // on the activity that showed it.
            this.activityRef  = new WeakReference<Activity>(activity);
        }

        // Banner callbacks read bannerScene, kept apart from the scene of other shows so the two
        // kinds of ad can run at once.
        if (adConfig.type == TGAdType.TGAdType3rdBanner) {
            bannerScene = adConfig.scene;
        } else {
            this.showScene = adConfig.scene;
        }

        // Cleared before every show so that a reward earned in an earlier session cannot carry
        // over into this one's close result.
        couldReward = false;
        if (couldShow(adConfig)) {
            switch (adConfig.type) {
                case TGAdType3rdAward: {
                    // The express ad wins only when the flag still says "yes"; otherwise a loaded
                    // standard ad is used.
                    if (null != expressRewardVideoAD && !TextUtils.isEmpty(guangdiantongUseNativeExpressRewardVideoAd)
                            && guangdiantongUseNativeExpressRewardVideoAd.equalsIgnoreCase("yes")
                    ) {
                        expressRewardVideoAD.showAD(activity);
                    } else if (null != rewardVideoAD) {
                        rewardVideoAD.showAD(activity);
                    } else {
                        // Reached only if couldShow passed on an express ad while the flag no
                        // longer selects it and no standard ad exists.
                        if (null != listener) {
                            listener.onShowFailed(name(), "Guangdiantong reward video unknown type");
                        }
                    }
                    break;
                }
                case TGAdType3rdCP:
                case TGAdType3rdPop: {
                    // couldShow already required a non-null object; the check repeats it as a
                    // guard at the call.
                    if (null != interstitialAD) {
                        interstitialAD.show(activity);
                    }
                    break;
                }
                case TGAdType3rdVideo: {
                    if (null != fullscreenAD) {
                        fullscreenAD.showFullScreenAD(activity);
                    }
                    break;
                }
                case TGAdType3rdBanner: {
                    if (mHandler != null) {
                        // Starts a 5000 ms timeout that reports onBannerFailed unless the banner
                        // listener's onNoAD or onADReceive, or closeBanner, clears it first.
                        mHandler.sendEmptyMessageDelayed(1, 5000);
                    }

                    if (null == bannerView) {
                        // The view is built once per banner, with its refresh interval taken from
                        // the config before the load starts.
                        bannerView = new UnifiedBannerView(activity, bannerPosId, bannerListener);
                        bannerView.setRefresh(adConfig.bannerInterval);
                        bannerView.loadAD();

                        // Hands the view to the framework for placement on the activity, tagged
                        // with the banner scene.
                        tgsdkAD.setBannerView(activity, bannerView, bannerScene);
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (adConfig.type == TGAdType.TGAdType3rdBanner) {
            // A banner that is not ready reports with the banner scene just recorded.
            if (null != bannerADListener) {
                bannerADListener.onBannerFailed(bannerScene, name(), "Guangdiantong not ready");
            }
        } else {
            // Every other type that is not ready reports to the ad listener.
            if (null != listener) {
                listener.onShowFailed(name(), "Guangdiantong not ready");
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
    public void closeBanner() {
        // Runs on the UI thread through the SDK, so destroying the view happens on the main thread
        // whatever thread calls closeBanner.
        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bannerView != null) {
                        // Nulling the view lets couldShow accept a new banner; if destroy throws,
                        // the field stays set.
                        bannerView.destroy();
                        bannerView = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block reports the close and drops the pending timeout even when
                    // no banner exists or destroy throws.
                    if (null != bannerADListener) {
                        bannerADListener.onBannerClose(bannerScene, name());
                    }
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }
            }
        });
    }

    /**
     * Forwards interstitial events to the preload, monitor and show listeners; the CP and pop
     * types both use it.
     */
    private final UnifiedInterstitialADListener interstitialADListener = new UnifiedInterstitialADListener() {
        @Override
        public void onADReceive() {
            TGSDKUtil.debug("Guangdiantong Interstitial onADReceive");

            if (null != preloadListener) {
                preloadListener.onCPADLoaded(name());
            }
        }

        @Override
        public void onVideoCached() {
            TGSDKUtil.debug("Guangdiantong Interstitial onVideoCached");
        }

        @Override
        public void onNoAD(AdError adError) {
            TGSDKUtil.warning("Guangdiantong Interstitial onNoAD: " + adError.getErrorMsg());
            // Clearing the object lets the next preload build a new one, and makes couldShow
            // report not ready.
            interstitialAD = null;

            if (null != monitorListener) {
                monitorListener.onADFetchFailed(name(), adError.getErrorMsg());
            }
        }

        @Override
        public void onADOpened() {
            TGSDKUtil.debug("Guangdiantong Interstitial onADOpened");

            if (null != listener) {
                listener.onShowSuccess(name());
            }
        }

        @Override
        public void onADExposure() {
            TGSDKUtil.debug("Guangdiantong Interstitial onADExposure");
        }

        @Override
        public void onADClicked() {
            TGSDKUtil.debug("Guangdiantong Interstitial onADClicked");

            if (null != listener) {
                listener.onADClick(name());
            }
        }

        @Override
        public void onADLeftApplication() {
            TGSDKUtil.debug("Guangdiantong Interstitial onADLeftApplication");
        }

        @Override
        public void onADClosed() {
            TGSDKUtil.debug("Guangdiantong Interstitial onADClosed");

            if (null != listener) {
                listener.onADClose(name());
            }

            // The shown object is closed, destroyed and released before fetchAD, since fetchAD
            // returns at once while the field is set.
            if (null != interstitialAD) {
                interstitialAD.close();
                interstitialAD.destroy();
                interstitialAD = null;
            }
            fetchAD();
        }

        @Override
        public void onRenderSuccess() {
            TGSDKUtil.debug("Guangdiantong Interstitial onRenderSuccess");
        }

        @Override
        public void onRenderFail() {
            TGSDKUtil.warning("Guangdiantong Interstitial onRenderFail");
        }
    };

    /**
     * Same flow as the interstitial listener, except that a loaded full-screen ad is reported to
     * the preload listener as a video ad, not a CP ad.
     */
    private final UnifiedInterstitialADListener fullscreenADListener = new UnifiedInterstitialADListener() {
        @Override
        public void onADReceive() {
            TGSDKUtil.debug("Guangdiantong FullScreen onADReceive");

            if (null != preloadListener) {
                preloadListener.onVideoADLoaded(name());
            }
        }

        @Override
        public void onVideoCached() {
            TGSDKUtil.debug("Guangdiantong FullScreen onVideoCached");
        }

        @Override
        public void onNoAD(AdError adError) {
            TGSDKUtil.warning("Guangdiantong FullScreen onNoAD: " + adError.getErrorMsg());
            fullscreenAD = null;

            if (null != monitorListener) {
                monitorListener.onADFetchFailed(name(), adError.getErrorMsg());
            }
        }

        @Override
        public void onADOpened() {
            TGSDKUtil.debug("Guangdiantong FullScreen onADOpened");

            if (null != listener) {
                listener.onShowSuccess(name());
            }
        }

        @Override
        public void onADExposure() {
            TGSDKUtil.debug("Guangdiantong FullScreen onADExposure");
        }

        @Override
        public void onADClicked() {
            TGSDKUtil.debug("Guangdiantong FullScreen onADClicked");

            if (null != listener) {
                listener.onADClick(name());
            }
        }

        @Override
        public void onADLeftApplication() {
            TGSDKUtil.debug("Guangdiantong FullScreen onADLeftApplication");
        }

        @Override
        public void onADClosed() {
            TGSDKUtil.debug("Guangdiantong FullScreen onADClosed");

            if (null != listener) {
                listener.onADClose(name());
            }

            if (null != fullscreenAD) {
                fullscreenAD.close();
                fullscreenAD.destroy();
                fullscreenAD = null;
            }
            fetchFullscreenAD();
        }

        @Override
        public void onRenderSuccess() {
            TGSDKUtil.debug("Guangdiantong FullScreen onRenderSuccess");
        }

        @Override
        public void onRenderFail() {
            TGSDKUtil.warning("Guangdiantong FullScreen onRenderFail");
        }
    };

    /**
     * Only logs video progress; no framework listener hears these events.
     */
    private final UnifiedInterstitialMediaListener fullscreenMediaListener = new UnifiedInterstitialMediaListener() {
        @Override
        public void onVideoInit() {
            TGSDKUtil.debug("Guangdiantong FullScreen onVideoInit");
        }

        @Override
        public void onVideoLoading() {
            TGSDKUtil.debug("Guangdiantong FullScreen onVideoInit");
        }

        @Override
        public void onVideoReady(long videoDuration) {
            TGSDKUtil.debug("Guangdiantong FullScreen onVideoReady");
        }

        @Override
        public void onVideoStart() {
            TGSDKUtil.debug("Guangdiantong FullScreen onVideoStart");
        }

        @Override
        public void onVideoPause() {
            TGSDKUtil.debug("Guangdiantong FullScreen onVideoPause");
        }

        @Override
        public void onVideoComplete() {
            TGSDKUtil.debug("Guangdiantong FullScreen onVideoComplete");
        }

        @Override
        public void onVideoError(AdError adError) {
            TGSDKUtil.debug("Guangdiantong FullScreen onVideoError");
        }

        @Override
        public void onVideoPageOpen() {
            TGSDKUtil.debug("Guangdiantong FullScreen onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose() {
            TGSDKUtil.debug("Guangdiantong FullScreen onVideoPageClose");
        }
    };

    /**
     * Shared by both reward listeners: show clears it, either onReward sets it, and the matching
     * close reads it to choose award success or failure.
     */
    private boolean couldReward = false;
    /**
     * Maps standard reward video callbacks; the ad it serves is rebuilt after every close and
     * dropped on every error.
     */
    private final RewardVideoADListener rewardVideoADListener = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onADLoad");

            if (null != preloadListener) {
                preloadListener.onVideoADLoaded(name());
            }
        }

        @Override
        public void onVideoCached() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onVideoCached");
        }

        @Override
        public void onADShow() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onADShow");

            if (null != listener) {
                listener.onShowSuccess(name());
            }

        }

        @Override
        public void onADExpose() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onADExpose");

        }

        @Override
        public void onReward(Map<String, Object> map) {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onReward");

            couldReward = true;
        }

        @Override
        public void onADClick() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onADClick");

            if (null != listener) {
                listener.onADClick(name());
            }
        }

        @Override
        public void onVideoComplete() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onVideoComplete");

            if (null != listener) {
                listener.onADComplete(name());
            }
        }

        @Override
        public void onADClose() {
            TGSDKUtil.debug("Guangdiantong RewardVideoAD onADClose");

            // Example: a user who closes before onReward arrives leaves couldReward false, so the
            // failure message is sent instead of the award.
            if (null != rewardAdListener) {
                if (couldReward) {
                    rewardAdListener.onADAwardSuccess(name());
                } else {
                    rewardAdListener.onADAwardFailed(name(), "Guangdiantong RewardVideoAD not rewarded");
                }
            }

            if (null != listener) {
                // Closes after the reward result gathered during this session. Then the shown ad
                // is dropped and a new one is loaded.
                listener.onADClose(name());
            }

            if (null != rewardVideoAD) {
                // With the field null, fetchRewardVideoAD passes its early return and starts a
                // fresh load if the activity and flag still allow it.
                rewardVideoAD = null;
            }
            fetchRewardVideoAD();
        }

        @Override
        public void onError(AdError adError) {
            // Nulling on error lets a later preload or close rebuild the object; the error goes to
            // the monitor listener, not the show listener.
            rewardVideoAD = null;

            String message = "Guangdiantong RewardVideoAD onError : " + adError.getErrorMsg();
            TGSDKUtil.warning(message);

            if (null != monitorListener) {
                monitorListener.onADFetchFailed(name(), message);
            }
        }
    };

    /**
     * Same flow as the standard reward listener for the express reward video, sharing the
     * couldReward flag.
     */
    private final ExpressRewardVideoAdListener expressRewardVideoAdListener = new ExpressRewardVideoAdListener() {
        @Override
        public void onAdLoaded() {
            TGSDKUtil.debug("Guangdiantong ExpressRewardVideoAD onADLoad");

            if (null != preloadListener) {
                preloadListener.onVideoADLoaded(name());
            }
        }

        @Override
        public void onVideoCached() {
            TGSDKUtil.debug("Guangdiantong ExpressRewardVideoAD onVideoCached");
        }

        @Override
        public void onShow() {
            TGSDKUtil.debug("Guangdiantong ExpressRewardVideoAD onADShow");

            if (null != listener) {
                listener.onShowSuccess(name());
            }
        }

        @Override
        public void onExpose() {
            TGSDKUtil.debug("Guangdiantong ExpressRewardVideoAD onADExpose");

        }

        @Override
        public void onReward(Map<String, Object> map) {
            TGSDKUtil.debug("Guangdiantong ExpressRewardVideoAD onReward");

            couldReward = true;
        }

        @Override
        public void onClick() {
            TGSDKUtil.debug("Guangdiantong ExpressRewardVideoAD onADClick");

            if (null != listener) {
                listener.onADClick(name());
            }
        }

        @Override
        public void onVideoComplete() {
            TGSDKUtil.debug("Guangdiantong ExpressRewardVideoAD onVideoComplete");

            if (null != listener) {
                listener.onADComplete(name());
            }
        }

        @Override
        public void onClose() {
            TGSDKUtil.debug("Guangdiantong ExpressRewardVideoAD onADClose");

            if (null != rewardAdListener) {
                if (couldReward) {
                    rewardAdListener.onADAwardSuccess(name());
                } else {
                    rewardAdListener.onADAwardFailed(name(), "Guangdiantong ExpressRewardVideoAD not rewarded");
                }
            }

            if (null != listener) {
                // Same order as the standard reward video: report the reward result and the close,
                // drop the shown ad, load another.
                listener.onADClose(name());
            }

            if (null != expressRewardVideoAD) {
                // Cleared before the fetch so that fetchExpressRewardVideoAD is not stopped by its
                // early return.
                expressRewardVideoAD = null;
            }
            fetchExpressRewardVideoAD();
        }

        @Override
        public void onError(AdError adError) {
            // Dropped on error so that a later preload can build and load a new express object.
            expressRewardVideoAD = null;

            String message = "Guangdiantong ExpressRewardVideoAD onError : " + adError.getErrorMsg();
            TGSDKUtil.warning(message);

            if (null != monitorListener) {
                monitorListener.onADFetchFailed(name(), message);
            }
        }
    };

    /**
     * Maps banner callbacks to the banner listener, each tagged with the last banner scene, and
     * clears the timeout on load or no-fill.
     */
    private final UnifiedBannerADListener bannerListener = new UnifiedBannerADListener() {
        @Override
        public void onNoAD(AdError adError) {
            if (null != mHandler) {
                // Clears the pending timeout before reporting, so a banner with no fill gets
                // exactly one onBannerFailed, not a second "Time out".
                mHandler.removeCallbacksAndMessages(null);
            }
            TGSDKUtil.debug("Guangdiantont onNoAD: " + adError.getErrorMsg());
            if (null != bannerADListener) {
                bannerADListener.onBannerFailed(bannerScene, name(), adError.getErrorMsg());
            }
        }

        @Override
        public void onADReceive() {
            if (null != mHandler) {
                // Removing the delayed message stops a late "Time out" failure after a successful
                // load.
                mHandler.removeCallbacksAndMessages(null);
            }
            TGSDKUtil.debug("Guangdiantong   onADReceiv: ");
            if (null != bannerADListener) {
                bannerADListener.onBannerLoaded(bannerScene, name());
            }
        }

        @Override
        public void onADExposure() {
            TGSDKUtil.debug("Guangdiantong   onADExposure: ");
        }

        @Override
        public void onADClosed() {
            TGSDKUtil.debug("Guangdiantong   onADClosed: ");
            if (null != bannerADListener) {
                bannerADListener.onBannerClose(bannerScene, name());
            }
            // Clearing the view lets couldShow accept a new banner show after the user closes this
            // one.
            bannerView = null;
        }

        @Override
        public void onADClicked() {
            TGSDKUtil.debug("Guangdiantong   onADClicked: ");
            if (null != bannerADListener) {
                bannerADListener.onBannerClick(bannerScene, name());
            }
        }

        @Override
        public void onADLeftApplication() {
            TGSDKUtil.debug("Guangdiantong   onADLeftApplication: ");
        }

        @Override
        public void onADOpenOverlay() {
            TGSDKUtil.debug("Guangdiantong   onADOpenOverlay: ");
        }

        @Override
        public void onADCloseOverlay() {
            TGSDKUtil.debug("Guangdiantong   onADCloseOverlay: ");
        }
    };

}
