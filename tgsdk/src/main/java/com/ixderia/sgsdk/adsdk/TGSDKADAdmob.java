/*
 * Adapts Google Mobile Ads to the SDK's ad-network interface for interstitial (CP and Pop),
 * interstitial-based video, rewarded video and banner ads. The host calls preload to create and
 * request each format, then couldShow on the main thread to test readiness, then show. AdMob
 * callbacks are relayed to the preload, monitor, ad, reward and banner listeners registered
 * through the setters. Interstitial and video share one listener class and are told apart by the
 * ad instance each listener holds. Rewarded video uses this object as its listener, with a
 * lock-guarded loading flag that stops overlapping requests. Banners are created on show and
 * report a timeout from a background handler unless a load result cancels it first.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdType;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

public final class TGSDKADAdmob extends TGSDKADAdmobVersion implements RewardedVideoAdListener{

    /**
     * The single banner view. Non-null means a banner is shown or loading, so couldShow refuses
     * another banner until closeBanner destroys it and clears this field.
     */
    private AdView adView;
    private RewardedVideoAd rewardedVideoAd = null;
    private InterstitialAd interstitialAd = null;
    private InterstitialAd videoAd = null;
    private String rewardedUnitId = null;
    /**
     * Guards isRewardedVideoAdLoading and the reset of rewardedVideoAd. fetchRewardedAd sets the
     * flag, and the load callbacks clear it, so two fetch calls cannot both start a request.
     */
    private final Object rewardedVideoAdLock = new Object();
    private boolean isRewardedVideoAdLoading = false;
    /**
     * Set only by onRewarded and cleared at every show; on close it picks award success or
     * failure.
     */
    private boolean couldReward = false;
    /**
     * Scene of the latest banner show, passed to every banner callback; showScene holds the same
     * for the other formats.
     */
    private String bannerScene;
    private String showScene;
    private String mobBannerUnitId;
    private int bannerInterval;
    /**
     * Makes MobileAds.initialize run only on the first preload of this instance, whatever ad type
     * that call is for.
     */
    private boolean hasInited = false;
    private Activity activity;
    private TGSDKAD tgSDKAD;

    /**
     * Maps the four AdRequest error codes to their constant names for log and monitor messages.
     * Any other code yields "UNKNOW".
     */
    private String formatErrorCode(int errorCode){
        if (AdRequest.ERROR_CODE_INTERNAL_ERROR == errorCode){
            return "ERROR_CODE_INTERNAL_ERROR";
        }
        if (AdRequest.ERROR_CODE_INVALID_REQUEST == errorCode){
            return "ERROR_CODE_INVALID_REQUEST";
        }
        if (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode){
            return "ERROR_CODE_NETWORK_ERROR";
        }
        if (AdRequest.ERROR_CODE_NO_FILL == errorCode){
            return "ERROR_CODE_NO_FILL";
        }
        return "UNKNOW";
    }

    /**
     * One instance per InterstitialAd. preload sets the ad field to the instance it is attached
     * to, and each callback compares ad with the current interstitialAd and videoAd fields to
     * decide which format the event belongs to.
     */
    private final class AdMobInterstitialAdListener extends AdListener{
        private InterstitialAd ad = null;
        @Override
        public void onAdLoaded() {
            if (null != preloadListener){
                // A load is reported as a CP load for the interstitial and as a video load for
                // videoAd.
                if (ad == interstitialAd){
                    preloadListener.onCPADLoaded(name());
                }else if (ad == videoAd){
                    preloadListener.onVideoADLoaded(name());
                }
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            String msg = "AdMob onAdFailedToLoad " + formatErrorCode(errorCode);
            TGSDKUtil.debug(msg);
            if (null != monitorListener){
                // A failure counts only while ad is still the current instance and has no loaded
                // ad. Clearing the field makes couldShow return false for that format and makes
                // the next preload build a new instance. Both happen only when a monitor listener
                // is set.
                if (null != ad && ad == interstitialAd && !interstitialAd.isLoaded()){
                    interstitialAd = null;
                    monitorListener.onADFetchFailed(name(), msg);
                }else if (null != ad && ad == videoAd && !videoAd.isLoaded()){
                    videoAd = null;
                    monitorListener.onADFetchFailed(name(), msg);
                }
            }
        }

        @Override
        public void onAdOpened() {
            TGSDKUtil.debug("AdMob onAdOpened");
            // Opening the full-screen ad is reported as a successful show.
            if (null != adListener){
                adListener.onShowSuccess(name());
            }
        }

        @Override
        public void onAdLeftApplication() {
            TGSDKUtil.debug("AdMob onAdLeftApplication");
            // Leaving the app from the ad is reported as a click.
            if (null != adListener){
                adListener.onADClick(name());
            }
        }

        @Override
        public void onAdClosed() {
            TGSDKUtil.debug("AdMob onAdClosed");
            // Closing consumes the ad, so the same format is requested again at once. After that,
            // complete and close are reported, in that order.
            if (ad == interstitialAd){
                fetchInterstitialAd();
            }else if (ad == videoAd){
                fetchVideoAd();
            }
            if (adListener != null){
                adListener.onADComplete(name());
            }
            if (null != adListener){
                adListener.onADClose(name());
            }
        }
    };

    /**
     * Interstitial and video need separate listener instances, because each one remembers its own
     * ad.
     */
    private final AdMobInterstitialAdListener adMobInterstitialAdListener = new AdMobInterstitialAdListener();
    private final AdMobInterstitialAdListener adMobVideoAdListener = new AdMobInterstitialAdListener();

    private ITGADListener adListener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGADMonitorListener monitorListener = null;
    private ITGRewardVideoADListener rewardListener = null;
    private ITGBannerADListener bannerADListener = null;

    @Override
    public void init(TGSDKAD sgSDKAD) {
        tgSDKAD = sgSDKAD;
    }

    @Override
    public boolean checkParams(TGSDKAD sgSDKAD) {
        // True when at least one unit id for any format is configured, the app id is configured,
        // and checkADSDK passes. For example, AdMobBannerUnitId plus AdMobAppId alone is enough.
        return (TGSDKADSDKFactory.checkADSDKParams(name(), "AdMobInterstitialUnitId")
                || TGSDKADSDKFactory.checkADSDKParams(name(), "AdMobVideoUnitId")
                || TGSDKADSDKFactory.checkADSDKParams(name(), "AdMobBannerUnitId")
                || TGSDKADSDKFactory.checkADSDKParams(name(), "AdMobRewardedUnitId"))
                && TGSDKADSDKFactory.checkADSDKParams(name(), "AdMobAppId")
                && checkADSDK(sgSDKAD);
    }

    @Override
    public boolean checkADSDK(TGSDKAD sgSDKAD) {
        // Delegates to the factory's activity check, using AdMob's AdActivity class name.
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.google.android.gms.ads.AdActivity");
    }

    @Override
    public String name() {
        return "admob";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_ADMOB;
    }

    /**
     * Precondition: interstitialAd has been created by preload. The request is skipped while an ad
     * is loaded, so a repeated preload does not replace a ready ad.
     */
    private void fetchInterstitialAd(){
        if (interstitialAd.isLoaded()){
            return;
        }
        AdRequest.Builder ab = new AdRequest.Builder();
        // "npa" requests non-personalized ads
        if ("no".equalsIgnoreCase(TGSDK.getUserGDPRConsentStatus()) ||
                "no".equalsIgnoreCase(TGSDK.getIsAgeRestrictedUser())){
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            // The builder is replaced rather than extended, so the npa extras bundle is attached
            // only when GDPR consent is "no" or the user is flagged as age-restricted.
            ab = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        if (null != tgSDKAD){
            // The test device id comes from the SGPROMO config. An empty or missing id adds
            // nothing.
            String testDevice = tgSDKAD.getFromSGPROMO("AdMobTestDevice");
            if (!TextUtils.isEmpty(testDevice)){
                ab.addTestDevice(testDevice);
            }
        }
        interstitialAd.loadAd(ab.build());
    }

    /**
     * Same request rules as fetchInterstitialAd, applied to videoAd, which must already exist.
     */
    private void fetchVideoAd(){
        if (videoAd.isLoaded()){
            return;
        }
        AdRequest.Builder ab = new AdRequest.Builder();
        if ("no".equalsIgnoreCase(TGSDK.getUserGDPRConsentStatus()) ||
                "no".equalsIgnoreCase(TGSDK.getIsAgeRestrictedUser())){
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            ab = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        if (null != tgSDKAD){
            String testDevice = tgSDKAD.getFromSGPROMO("AdMobTestDevice");
            if (!TextUtils.isEmpty(testDevice)){
                ab.addTestDevice(testDevice);
            }
        }
        videoAd.loadAd(ab.build());
    }

    /**
     * Runs under the lock and does nothing while a load is pending. onRewardedVideoAdLoaded or
     * onRewardedVideoAdFailedToLoad clears the flag. Precondition: rewardedVideoAd is non-null.
     */
    private void fetchRewardedAd(){
        synchronized (rewardedVideoAdLock){
            if (!isRewardedVideoAdLoading){
                isRewardedVideoAdLoading = true;

                Bundle extras = new Bundle();
                // This extras bundle is always attached, with npa added to it in the no-consent
                // case. The interstitial builders attach extras only in that case.
                extras.putBoolean("_noRefresh", true);
                if ("no".equalsIgnoreCase(TGSDK.getUserGDPRConsentStatus()) ||
                        "no".equalsIgnoreCase(TGSDK.getIsAgeRestrictedUser())){
                    extras.putString("npa", "1");
                }
                AdRequest.Builder ab = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
                if (null != tgSDKAD){
                    String testDevice = tgSDKAD.getFromSGPROMO("AdMobTestDevice");
                    if (!TextUtils.isEmpty(testDevice)){
                        ab.addTestDevice(testDevice);
                    }
                }
                // The unit id set in preload is passed with each load, because the rewarded
                // instance from MobileAds has no unit id of its own.
                rewardedVideoAd.loadAd(rewardedUnitId, ab.build());
            }
        }
    }



    @Override
    public void preload(final Activity activity, TGSDKAD sgSDKAD, TGSDKADConfig sgsdkadConfig, ITGPreloadListener preloadListener) {
        // The preload listener and tgSDKAD are replaced on every call, so the latest preload's
        // listener receives all later load events.
        this.preloadListener = preloadListener;
        this.tgSDKAD = sgSDKAD;
        if (!hasInited){
            hasInited = true;
            MobileAds.initialize(activity, sgSDKAD.getFromSGPROMO("AdMobAppId"));
        }
        // Re-read on every preload. Banner readiness in couldShow depends on it being non-empty.
        mobBannerUnitId = sgSDKAD.getFromSGPROMO("AdMobBannerUnitId");
        switch (sgsdkadConfig.type){
            // Pop and CP share one interstitial instance and unit id. The instance is built once
            // and reused, and only the fetch repeats.
            case TGAdType3rdPop:
            case TGAdType3rdCP:
                if (null == interstitialAd){
                    interstitialAd = new InterstitialAd(activity);
                    interstitialAd.setAdUnitId(sgSDKAD.getFromSGPROMO("AdMobInterstitialUnitId"));
                    adMobInterstitialAdListener.ad = interstitialAd;
                    interstitialAd.setAdListener(adMobInterstitialAdListener);
                }
                fetchInterstitialAd();
                break;
            case TGAdType3rdVideo:
                if (null == videoAd){
                    videoAd = new InterstitialAd(activity);
                    videoAd.setAdUnitId(sgSDKAD.getFromSGPROMO("AdMobVideoUnitId"));
                    adMobVideoAdListener.ad = videoAd;
                    videoAd.setAdListener(adMobVideoAdListener);
                }
                fetchVideoAd();
                break;
            case TGAdType3rdAward:
                // Read before fetching, because fetchRewardedAd passes it to loadAd.
                rewardedUnitId = sgSDKAD.getFromSGPROMO("AdMobRewardedUnitId");
                if (null == rewardedVideoAd){
                    // Because a failed load nulls rewardedVideoAd, the next award preload obtains
                    // the instance again and registers this object as listener again.
                    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                    rewardedVideoAd.setRewardedVideoAdListener(this);
                }
                fetchRewardedAd();
                break;
            // Banner preload only prepares the timeout handler. No banner request is made until
            // show.
            case TGAdType3rdBanner:
                if (mHandler == null){
                    // The thread is started once and kept for the life of this object. show posts
                    // message 1, onAdLoaded removes it, and failure or closeBanner clears all
                    // pending messages.
                    final HandlerThread handlerThread = new HandlerThread("admobRefresh");
                    handlerThread.start();
                    // Reports a banner timeout when message 1 is not cancelled by a load result in time
                    mHandler = new Handler(handlerThread.getLooper()){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 1){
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
    public void reloadAd(Activity activity, TGSDKAD sgSDKAD) {
    }


    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig sgsdkadConfig) {
        // No price flow is offered for any config.
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig sgsdkadConfig) {
        // Readiness is checked only on the main thread. Any other thread gets false, so show
        // called off the main thread reports a show failure.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()){
            return false;
        }
        switch (sgsdkadConfig.type){
            case TGAdType3rdCP:
            case TGAdType3rdPop:
                return null != interstitialAd && interstitialAd.isLoaded();
            case TGAdType3rdBanner:
                // A banner is showable when a unit id is configured and no banner view exists. The
                // ad itself loads only inside show.
                boolean show= false;
                if (!TextUtils.isEmpty(mobBannerUnitId)) {
                    if (adView == null) {
                        show = true;
                    }
                }
                return show;
            case TGAdType3rdVideo:
                // For video and award, a null instance (never preloaded, or dropped after a failed
                // fetch) falls through to false.
                if (null != videoAd){
                    return videoAd.isLoaded();
                }
                break;
            case TGAdType3rdAward:
                if (null != rewardedVideoAd){
                    return rewardedVideoAd.isLoaded();
                }
                break;
            default:
                // Unsupported types log a warning and return false.
                TGSDKUtil.warning(name() + " not support [" + sgsdkadConfig.scene + "] AD type");
        }
        return false;
    }

    @Override
    public void setADListener(ITGADListener adListener) {
        // Null is ignored, so a listener cannot be cleared by passing null; the last non-null one
        // stays. The other setters follow the same rule.
        if (null != adListener){
            this.adListener = adListener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener rewardVideoADListener) {
        if (null != rewardVideoADListener){
            this.rewardListener = rewardVideoADListener;
        }
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener adMonitorListener) {
        if (null != adMonitorListener){
            this.monitorListener = adMonitorListener;
        }
    }

    @Override
    public void setBannerADListener(ITGBannerADListener bannerADListener) {
        if (null != bannerADListener){
            this.bannerADListener = bannerADListener;
        }
    }

    @Override
    public void show(final Activity activity, TGSDKAD sgSDKAD, TGSDKADConfig sgsdkadConfig) {
        this.tgSDKAD = sgSDKAD;
        this.activity = activity;
        // The scene is recorded before couldShow, so the failure callbacks below carry it too.
        if (sgsdkadConfig.type == TGAdType.TGAdType3rdBanner){
            bannerScene = sgsdkadConfig.scene;
        } else {
            showScene = sgsdkadConfig.scene;
        }
        // Cleared before every show, so a reward granted during an earlier play cannot carry over
        // to this one.
        couldReward = false;
        if (couldShow(sgsdkadConfig)){
            switch (sgsdkadConfig.type){
                case TGAdType3rdPop:
                case TGAdType3rdCP:{
                    interstitialAd.show();
                }
                break;
                case TGAdType3rdBanner:
                    bannerInterval = sgsdkadConfig.bannerInterval;
                    if (mHandler != null){
                        // Starts the timeout. If neither onAdLoaded nor onAdFailedToLoad arrives
                        // within OUTTIME (5000 ms), the handler reports "Time out".
                        mHandler.sendEmptyMessageDelayed(1, OUTTIME);
                    }
                    if (adView == null) {
                        TGBannerType type = sgsdkadConfig.bannerType;
                        adView = new AdView(activity);
                        // Maps the banner type to an AdMob size. Any other type falls back to
                        // AdSize.BANNER.
                        switch (type) {
                            case TGBannerNormal:
                                adView.setAdSize(AdSize.BANNER);
                                break;
                            case TGBannerLarge:
                                adView.setAdSize(AdSize.LARGE_BANNER);
                                break;
                            case TGBannerMediumRectangle:
                                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                                break;
                            default:
                                adView.setAdSize(AdSize.BANNER);
                                break;
                        }
                        adView.setAdUnitId(mobBannerUnitId);
                        Bundle extras = new Bundle();
                        // Banner requests get npa under the same consent rule, but no test device
                        // is added here.
                        if("no".equalsIgnoreCase(TGSDK.getUserGDPRConsentStatus())
                                || "no".equalsIgnoreCase(TGSDK.getIsAgeRestrictedUser())){
                            extras.putString("npa", "1");
                        }
                        AdRequest adb = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                        // The listener is attached before loadAd, so results of this request reach
                        // it.
                        adView.setAdListener(bannerAdListener);
                        adView.loadAd(adb);
                        // The view is handed to the SDK for placement right away, before the load
                        // result arrives.
                        sgSDKAD.setBannerView(activity, adView, bannerScene);
                    }
                    break;
                case TGAdType3rdVideo:
                    videoAd.show();
                    break;
                case TGAdType3rdAward:
                    rewardedVideoAd.show();
                    break;
                default:
                    break;
            }
        }else if (sgsdkadConfig.type == TGAdType.TGAdType3rdBanner){
            // A banner that is not ready reports with the banner scene just recorded.
            if (null != bannerADListener){
                bannerADListener.onBannerFailed(bannerScene, name(), "couldShow return false");
            }
        }else if (null != adListener){
            adListener.onShowFailed(name()
                    , "couldShow return false");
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
        try {
            if (null != rewardedVideoAd){
                rewardedVideoAd.pause();
            }
        }catch (Throwable e){

        }
        try {
            if (null != rewardedVideoAd){
                rewardedVideoAd.pause(activity);
            }
        }catch (Throwable e){

        }
    }



    @Override
    public void onResume(Activity activity) {
        try {
            if (null != rewardedVideoAd){
                rewardedVideoAd.resume();
            }
        }catch (Throwable e){

        }
        try {
            if (null != rewardedVideoAd){
                rewardedVideoAd.resume(activity);
            }
        }catch (Throwable e){

        }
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
        TGSDKUtil.debug(name()+" not support cleanCache");
    }

    @Override
    public void closeBanner() {
        // Destruction is posted through TGSDK's UI-thread runner, since AdView is a view.
        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (adView != null){
                        adView.destroy();
                        adView = null;
                    }
                }catch(Throwable e){
                    e.printStackTrace();
                }finally {
                    // In finally, so close is reported and every pending handler message,
                    // including the timeout, is removed even when destroy throws.
                    if (bannerADListener != null){
                        bannerADListener.onBannerClose(bannerScene,name());
                    }
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }

                }
            }
        });
    }

    /**
     * Banner load timeout in milliseconds: 5000 means 5 seconds.
     */
    private static final int OUTTIME = 5000;
    /**
     * Shared by the single AdView. Load results also cancel the pending timeout message.
     */
    private AdListener bannerAdListener = new AdListener(){
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            TGSDKUtil.debug("Admob  onAdClosed: ");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            TGSDKUtil.debug("Admob   onAdFailedToLoad: ");
            String msg = "load failed";
            // Known error codes get readable messages; any other code keeps "load failed".
            switch (errorCode){
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    msg ="an invalid response was received from the ad server";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    msg ="the ad unit ID was incorrect.";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    msg ="The ad request was unsuccessful due to network connectivity";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    msg ="no ad was returned";
                    break;
            }
            if (bannerADListener != null){
                bannerADListener.onBannerFailed(bannerScene, name(), msg);
            }
            if (mHandler != null) {
                // Removing all messages cancels the timeout, so this failure is reported only
                // once.
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            TGSDKUtil.debug("Admob   onAdLeftApplication: ");
            if (bannerADListener != null){
                // As with interstitials, leaving the app is reported as a banner click.
                bannerADListener.onBannerClick(bannerScene, name());
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            TGSDKUtil.debug("Admob  onAdOpened: ");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            TGSDKUtil.debug("Admob   onAdLoaded: ");
            if (bannerADListener != null){
                bannerADListener.onBannerLoaded(bannerScene, name());
            }
            if (mHandler != null) {
                // Only the timeout message is removed on success.
                mHandler.removeMessages(1);
            }
        }
    };
    private Handler mHandler;
    @Override
    public void onRewardedVideoAdLoaded() {
        TGSDKUtil.debug("AdMob onRewardedVideoAdLoaded");
        if (null != preloadListener){
            // A rewarded load is reported to the preload listener as a video load.
            preloadListener.onVideoADLoaded(name());
        }
        synchronized (rewardedVideoAdLock){
            // Clearing the flag lets the next fetchRewardedAd start a new request.
            isRewardedVideoAdLoading = false;
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        TGSDKUtil.debug("AdMob onRewardedVideoAdOpened");
        if (null != adListener){
            adListener.onShowSuccess(name());
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        TGSDKUtil.debug("AdMob onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        TGSDKUtil.debug("AdMob onRewardedVideoAdClosed");
        // The next rewarded ad is requested before results are reported. It is skipped if a load
        // is still pending.
        fetchRewardedAd();
        if (monitorListener != null){
            // Reports the award flag whether or not a reward was granted. Completion was reported
            // by onRewardedVideoCompleted.
            monitorListener.onADAward(couldReward, name());
        }
        if (null != rewardListener){
            // For example, if the user closes before onRewarded fires, couldReward is still false
            // from show, and onADAwardFailed gets "AdMob onRewarded not called".
            if (couldReward){
                rewardListener.onADAwardSuccess(name());
            }else {
                rewardListener.onADAwardFailed(name(), "AdMob onRewarded not called");
            }
        }
        if (null != adListener){
            adListener.onADClose(name());
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        TGSDKUtil.debug("AdMob onRewarded");
        couldReward = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        TGSDKUtil.debug("AdMob onRewardedVideoAdLeftApplication");
        if (null != adListener){
            adListener.onADClick(name());
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        String msg = "AdMob onRewardedVideoAdFailedToLoad " + formatErrorCode(errorCode);
        TGSDKUtil.debug(msg);
        if (null != monitorListener){
            // Unlike the interstitial listener, the failure reaches the monitor on every call,
            // whatever the load state.
            monitorListener.onADFetchFailed(name(), msg);
        }
        // The flag is cleared and the instance is dropped together under the lock, so couldShow
        // for award returns false until a later preload fetches again.
        synchronized (rewardedVideoAdLock){
            isRewardedVideoAdLoading = false;
            rewardedVideoAd = null;
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        TGSDKUtil.debug("AdMob onRewardedVideoCompleted");
        // Completion goes to the ad listener here, separately from the award result reported on
        // close.
        if (null != adListener){
            adListener.onADComplete(name());
        }
    }
}
