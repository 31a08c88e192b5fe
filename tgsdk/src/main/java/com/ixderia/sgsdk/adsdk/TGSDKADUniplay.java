/*
 * Connects the host ad framework to the Uniplay SDK for rewarded video, interstitial and banner
 * placements; pop and CP placements share one interstitial object. preload creates each SDK object
 * lazily and starts a load, couldShow reports whether it is ready, and show plays the ad or
 * attaches a banner. SDK callbacks are then passed on to the preload, ad, reward, monitor and
 * banner listeners stored in fields. The reward outcome depends on a flag that is set when the
 * video completes and read when it closes. A banner timeout only exists if preload ran for the
 * banner type before show, because that is where the handler is created.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;
import com.uniplay.adsdk.AdBannerListener;
import com.uniplay.adsdk.AdView;
import com.uniplay.adsdk.InterstitialAd;
import com.uniplay.adsdk.InterstitialAdListener;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;

/**
 * The instance registers itself as both the interstitial and the video listener, so one object
 * receives the callbacks for both ad kinds.
 */
public class TGSDKADUniplay extends TGSDKADUniplayVersion
    implements InterstitialAdListener , VideoAdListener {
    private ITGPreloadListener preloadListener = null;
    private ITGADListener adListener = null;
    private ITGRewardVideoADListener rewardListener = null;
    private ITGADMonitorListener monitorListener = null;

    private InterstitialAd interstitialAd = null;
    private VideoAd videoAd = null;
    /**
     * Set to true by onVideoAdReady and cleared when a video starts playing; readiness checks ask
     * the SDK directly instead.
     */
    private boolean videoAdIsReady = false;
    /**
     * Reset by every show, set by onVideoAdComplete and read by onVideoAdClose to choose between
     * the award success and failure paths.
     */
    private boolean isCouldReward = false;
    /**
     * Created once, by the first banner preload, on its own HandlerThread; message what 1 is the
     * pending banner timeout.
     */
    private Handler mHandler;


    @Override
    public void init(final TGSDKAD parent) {
    }
    @Override
    public boolean checkParams(TGSDKAD parent) {
        // Short-circuits, so the activity check runs only when the "UniplayPID" parameter check
        // passes.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "UniplayPID") &&
            checkADSDK(parent);
    }
        @Override
    public boolean checkADSDK(TGSDKAD parent) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.uniplay.adsdk.AdActivity");
    }

    @Override
    public String name() {
        return "uniplay";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_UNIPLAY;
    }

    @Override
    public void preload(Activity activity, TGSDKAD parent, TGSDKADConfig adConfig, ITGPreloadListener listener) {
        // A null listener keeps the earlier one, so preload callbacks still reach the last
        // non-null listener.
        if (null != listener) {
            preloadListener = listener;
        }
        String uniplayPID ;
        switch (adConfig.type) {
            case TGAdType3rdAward:{
                // VideoAd comes from a shared getInstance, and init runs only on the first
                // rewarded preload, so the PID read at that moment stays in use afterwards.
                if (null == videoAd) {
                    uniplayPID = parent.getFromSGPROMO("UniplayPID");
                    videoAd = VideoAd.getInstance().init(activity, uniplayPID, this);
                    videoAd.setVideoAdListener(this);
                }
                // Skips the load when a video is already buffered, so repeated preloads do not
                // trigger a fresh load.
                if (!videoAd.isVideoReady()) {
                    videoAd.loadVideoAd();
                }
                break;
            }
            case TGAdType3rdPop:
            case TGAdType3rdCP: {
                // An empty interstitial PID returns before any object is created, which keeps
                // couldShow false for pop and CP.
                uniplayPID = parent.getFromSGPROMO("UniplayInterstitialPID");
                if (TextUtils.isEmpty(uniplayPID))
                {
                    return;
                }
                if (null == interstitialAd) {
                    interstitialAd = new InterstitialAd(activity,uniplayPID);
                    interstitialAd.setInterstitialAdListener(this);
                }
                if (!interstitialAd.isInterstitialAdReady()) {
                    interstitialAd.loadInterstitialAd();
                }
                break;
            }
            case TGAdType3rdBanner:{
                // Read again on every banner preload; an empty value makes couldShow refuse
                // banners.
                bannerPid = parent.getFromSGPROMO("UniplayBannerPID");
                // Only the first banner preload starts the thread, and every later timeout is
                // posted to its looper.
                if (mHandler == null) {
                    HandlerThread handlerThread = new HandlerThread("uniplayRefresh");
                    handlerThread.start();
                    mHandler = new Handler(handlerThread.getLooper())
                    {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // The message is sent 5 seconds after show attaches a banner; if
                            // onAdShow or onAdError has not removed it by then, this reports "Time
                            // out" from the handler thread, not the main thread.
                            if (msg.what == 1){
                                if (bannerADListener != null){

                                    bannerADListener.onBannerFailed(bannerScene,name(),"Time out");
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

    @Override
    public void reloadAd(Activity activity, TGSDKAD parent) {
        // Only reloads objects that preload already created; an ad type that was never preloaded
        // is skipped.
        if (null != videoAd && !videoAd.isVideoReady()) {
            videoAd.loadVideoAd();
        }
        if (null != interstitialAd && !interstitialAd.isInterstitialAdReady()) {
            interstitialAd.loadInterstitialAd();
        }
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adConfig) {

            // This adapter supplies no price flow for any config.
            return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig adConfig) {
        switch (adConfig.type) {
            case TGAdType3rdAward:{
                // A null videoAd falls through to the warning and returns false.
                if (null != videoAd) {
                    return videoAd.isVideoReady();
                }
                break;
            }
            case TGAdType3rdPop:
            case TGAdType3rdCP: {
                if (null != interstitialAd) {
                    // When the ad is not ready, this check also starts a load, so a later
                    // couldShow call may return true.
                    boolean ready = interstitialAd.isInterstitialAdReady();
                    if (!ready) {
                        interstitialAd.loadInterstitialAd();
                    }
                    return ready;
                }
                break;
            }
            case TGAdType3rdBanner: {
                // For example, a medium-rectangle config with a non-empty PID and no attached view
                // returns true; a second show before closeBanner returns false because adView is
                // still set.
                return !TextUtils.isEmpty(bannerPid) && adView == null &&
                        (adConfig.bannerType != TGBannerType.TGBannerLarge);
            }
            default:
                break;
        }
        // Reached for unsupported types and for rewarded or interstitial types whose SDK object
        // was never created.
        TGSDKUtil.warning(name() + " not support [" + adConfig.scene + "] AD type");
        return false;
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
        if(null!=listener)
        {
            this.monitorListener=listener;
        }

    }

    @Override
    public void show(final Activity activity,final TGSDKAD parent,TGSDKADConfig adConfig) {
        // Cleared before couldShow so that a failed show cannot carry over a reward from an
        // earlier video.
        isCouldReward = false;
        // The else branch sends onShowFailed; for interstitials, couldShow has already started a
        // new load by that point.
        if (couldShow(adConfig)) {
            switch (adConfig.type) {
                case TGAdType3rdAward: {
                    isCouldReward = false;
                    videoAdIsReady = false;
                    videoAd.playVideoAd();
                    break;
                }
                case TGAdType3rdPop:
                case TGAdType3rdCP: {
                    interstitialAd.showInterstitialAd(activity);
                    break;
                }
                case TGAdType3rdBanner:{
                    bannerScene = adConfig.scene;
                    switch (adConfig.bannerType) {
                        case TGBannerMediumRectangle:{
                            // The medium-rectangle size uses the three-argument constructor; every
                            // other non-large size uses the default constructor.
                            adView = new AdView(activity,12,bannerPid);
                            break;
                        }
                                default:
                                    adView = new AdView(activity,bannerPid);
                                    break;

                    }

                    // The listener is attached before the parent receives the view; bannerInterval
                    // is in seconds, so 30 becomes 30000 ms.
                    adView.setAdListener(adBannerListener);
                    // 设置刷新时间间隔
                    adView.setRefreshInterval(adConfig.bannerInterval * 1000);
                    parent.setBannerView(activity, adView, bannerScene);
                    // The timeout is armed only if an earlier banner preload created the handler;
                    // otherwise a banner that never calls back reports nothing.
                    if (mHandler != null)
                        // 设置超时时间
                        mHandler.sendEmptyMessageDelayed(1, 5000);

                    break;
                }
                default:
                    break;
            }
        } else {
            if (null != adListener) {
                adListener.onShowFailed(name(), "Uniplay AD not ready");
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
        // Nothing is cleared; the call only logs.
        TGSDKUtil.debug(name() + " not support cleanCache");
    }

    @Override
    public void onInterstitialAdReady() {
        TGSDKUtil.debug("Uniplay onInterstitialAdReady");
        if (null != preloadListener) {
            // Any interstitial load is reported as a CP load, pop placements included.
            preloadListener.onCPADLoaded(name());
        }
    }

    @Override
    public void onInterstitialAdShow() {
        TGSDKUtil.debug("Uniplay onInterstitialAdShow");
        if (null != adListener) {
            adListener.onShowSuccess(name());
        }

    }

    @Override
    public void onInterstitialAdClick() {
        TGSDKUtil.debug("Uniplay onInterstitialAdClick");
        if (null != adListener) {
            adListener.onADClick(name());
        }
    }

    @Override
    public void onInterstitialAdFailed(String errorMessage) {
        TGSDKUtil.debug("Uniplay onInterstitialAdFailed");
        // Load failures go only to the monitor listener; the preload listener is not told.
        if(monitorListener!=null)
            monitorListener.onADFetchFailed(name(),errorMessage);
    }

    @Override
    public void onInterstitialAdClose() {
        TGSDKUtil.debug("Uniplay onInterstitialAdClose");
        // Reloading before the close is reported means the next interstitial is already loading
        // when listeners react.
        if (null != interstitialAd) {
            // 关闭以后再次请求广告
            interstitialAd.loadInterstitialAd();
        }
        if (null != adListener) {
            adListener.onADClose(name());
        }
    }


    @Override
    public void onVideoAdReady() {
        TGSDKUtil.debug("Uniplay onVideoAdReady");
        // Only this flag changes; couldShow still checks isVideoReady.
        videoAdIsReady = true;
        if (null != preloadListener) {
            preloadListener.onVideoADLoaded(name());
        }
    }

    @Override
    public void onVideoAdStart() {
        TGSDKUtil.debug("Uniplay onVideoAdStart");
        if (null != adListener) {
            adListener.onShowSuccess(name());
        }
    }

    @Override
    public void onVideoAdProgress(int progress, int duration) {
        TGSDKUtil.debug("Uniplay onVideoAdProgress: " + String.valueOf(progress) + " / " + String.valueOf(duration));
    }

    @Override
    public void onVideoAdFailed(String errorMsg) {
        TGSDKUtil.debug("Uniplay onVideoAdFailed: " + String.valueOf(errorMsg));
        // As with interstitials, fetch failures go only to the monitor.
        if(monitorListener!=null)
            monitorListener.onADFetchFailed(name(),errorMsg);
    }

    @Override
    public void onVideoAdComplete() {

        TGSDKUtil.debug("Uniplay onVideoAdComplete");
        // This is read when the video closes, which reports the award. Only a completed video
        // earns the reward.
        isCouldReward=true;
        if (null != adListener) {
            adListener.onADComplete(name());
        }
    }

    @Override
    public void onVideoAdClose() {
        TGSDKUtil.debug("Uniplay onVideoAdClose");
        // Starts the next video loading before any reward is reported.
        if (null != videoAd) {
            // 关闭以后再次请求广告
            videoAd.loadVideoAd();
        }
        // The award result, and the monitor's copy of it, are sent only when a reward listener is
        // set.
        if (null != rewardListener) {
            if (isCouldReward) {
                rewardListener.onADAwardSuccess(name());
                if(monitorListener!=null)
                    monitorListener.onADAward(true,name());
            } else {
                rewardListener.onADAwardFailed(name(),"Uniplay Video Ad could not complete");
                if(monitorListener!=null)
                    monitorListener.onADAward(false,name());
            }
        }
        // A skip is reported whenever the video closes without completing, whether or not a reward
        // listener exists.
        if(null!=monitorListener &&!isCouldReward)
        {
            monitorListener.onADSkip(name());
        }
        if (null != adListener) {
            adListener.onADClose(name());
        }
    }

    //Banner

    private AdView adView;
    /**
     * Starts empty, so couldShow rejects banners until a banner preload supplies a PID.
     */
    private String bannerPid = "";
    private String bannerScene = "";
    /**
     * Unlike the other setters, this one accepts null, which stops all banner callbacks.
     */
    private ITGBannerADListener bannerADListener;

    @Override
    public void setBannerADListener(ITGBannerADListener listener) {
        bannerADListener = listener;
    }

    @Override
    public void closeBanner() {
        // Clearing adView is what allows couldShow to accept another banner show.
        adView=null;
        if (bannerADListener != null)
        {
            bannerADListener.onBannerClose(bannerScene,name());
        }
    }


    /**
     * Both onAdShow and onAdError remove message 1, so a banner that answers in time never also
     * reports the timeout failure.
     */
    private AdBannerListener adBannerListener = new AdBannerListener(){

        @Override
        public void onAdShow(Object info) {

            TGSDKUtil.debug("Uniplay onAdShow: ");
            // Removes the pending timeout before the loaded event is reported.
            if (mHandler != null)
                mHandler.removeMessages(1);
            if (bannerADListener != null) {
                bannerADListener.onBannerLoaded(bannerScene,name());
            }
        }

        @Override
        public void onAdClick() {
            TGSDKUtil.debug("Uniplay   onAdClick: ");
            if (bannerADListener != null) {
                bannerADListener.onBannerClick(bannerScene,name());
            }
        }

        @Override
        public void onAdError(String msg) {
            TGSDKUtil.debug("Uniplay   onAdError: ");
            // The SDK's error message is passed through in place of the timeout text.
            if (mHandler != null)
                mHandler.removeMessages(1);
            if (bannerADListener != null) {
                bannerADListener.onBannerFailed(bannerScene,name(),msg);
            }
        }
    };
}
