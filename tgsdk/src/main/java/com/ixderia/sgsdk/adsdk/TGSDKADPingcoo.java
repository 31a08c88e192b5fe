/*
 * Adapts the Pingcoo video SDK to the TGSDK ad-platform interface. init reads the key and secret
 * and starts Pingcoo. preload and couldShow start an asynchronous availability check whose answer
 * arrives in onAvailable or onDisabled and sets adLoaded. show plays the pop video only while
 * adLoaded is true. The inner play listener turns Pingcoo playback events into TGSDK award,
 * complete, close and fetch-failure callbacks, then starts a new check so the next show sees fresh
 * state. The lifecycle, banner, cache and reload hooks do nothing.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pc.android.core.api.Pingcoo;
import com.pc.android.video.api.PingcooVideo;
import com.pc.android.video.api.VideoIsAvailableCallback;
import com.pc.android.video.api.VideoPlayListener;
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
 * The adapter is also its own availability callback, so check results come back to onAvailable and
 * onDisabled below.
 */
public class TGSDKADPingcoo extends TGSDKADPingcooVersion implements VideoIsAvailableCallback {

    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    private ITGRewardVideoADListener rewardAdListener = null;
    private ITGADMonitorListener monitorListener = null;

    private Context context = null;
    /**
     * Holds the result of the last availability check. It is cleared when each check starts and
     * set only by onAvailable, so it reads false while a check is pending.
     */
    private boolean adLoaded = false;
    /**
     * Only the first preload starts a check. Later preloads only replace the preload listener.
     */
    private boolean hasPreloaded = false;

    /**
     * Reaches the adapter's listeners through the held reference. Show success and show failure
     * both end with a new availability check, while a request failure does not.
     */
    class PingcooVideoPlayListener extends VideoPlayListener {
        private TGSDKADPingcoo adapter = null;

        public PingcooVideoPlayListener(TGSDKADPingcoo adapter) {
            super();
            this.adapter = adapter;
        }

        public void onVideoShowSuccess() {
            TGSDKUtil.debug("Pingcoo onVideoShowSuccess");
            if (null != adapter.rewardAdListener)
                adapter.rewardAdListener.onADAwardSuccess(name());
            if (null != adapter.listener) {
                adapter.listener.onADComplete(name());
                adapter.listener.onADClose(name());
            }
            // The new check resets adLoaded to false until Pingcoo answers, so one earlier check
            // cannot allow two shows.
            adapter.testAvailable();
        }

        public void onVideoShowFail() {
            TGSDKUtil.debug("Pingcoo onVideoShowFail");
            // Failure reports award failed and close, but never complete.
            if (null != adapter.rewardAdListener)
                adapter.rewardAdListener.onADAwardFailed(name(), "Pingcoo onVideoShowFail");
            if (null != adapter.listener)
                adapter.listener.onADClose(name());
            adapter.testAvailable();
        }

        public void onVideoRequestFail() {
            TGSDKUtil.debug("Pingcoo onVideoRequestFail");
            // A fetch failure goes only to the monitor listener and leaves adLoaded unchanged.
            if (null != adapter.monitorListener)
                adapter.monitorListener.onADFetchFailed(name(), "Pingcoo onVideoRequestFail");
        }

        @Override
        public void onVideoLaoding() {
            super.onVideoLaoding();
            TGSDKUtil.debug("Pingcoo onVideoLaoding");
        }

        @Override
        public void onVideoLaodingColse() {
            super.onVideoLaodingColse();
            TGSDKUtil.debug("Pingcoo onVideoLaodingColse");
        }

        @Override
        public void onVideoPlaying() {
            super.onVideoPlaying();
            TGSDKUtil.debug("Pingcoo onVideoPlaying");
        }
    }

    /**
     * Created in init, so init must run before show passes it to showPop.
     */
    private PingcooVideoPlayListener pingcooVideoPlayListener = null;

    @Override
    public void init(TGSDKAD sdk) {
        context = sdk.getContext();
        pingcooVideoPlayListener = new PingcooVideoPlayListener(this);

        String pingcooAppKey = sdk.getFromSGPROMO("PingcooAppKey");
        // Used when the promo config has no key; checkParams is where missing values are checked.
        if (null == pingcooAppKey)
            pingcooAppKey = "YOUR_PINGCOO_APP_KEY";
        String pingcooAppSecret = sdk.getFromSGPROMO("PingcooAppSecret");
        if (null == pingcooAppSecret)
            pingcooAppSecret = "YOUR_PINGCOO_APP_SECRET";

        // Pingcoo also receives the TGSDK singleton's publisherID and tgid along with the key and
        // secret.
        Pingcoo.getInstance().init(sdk.getContext(), pingcooAppKey, pingcooAppSecret,
                TGSDK.getInstance().publisherID, TGSDK.getInstance().tgid);
    }

    @Override
    public boolean checkParams(TGSDKAD sdk) {
        // Both key and secret must pass. If the key check fails, the secret is not checked.
        return TGSDKADSDKFactory.checkADSDKParams(name(), "PingcooAppKey")
                && TGSDKADSDKFactory.checkADSDKParams(name(), "PingcooAppSecret");
    }

    @Override
    public boolean checkADSDK(TGSDKAD sdk) {
        return true;
    }

    @Override
    public String name() {
        return "pingcoo";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_PINGCOO;
    }

    // The result is delivered asynchronously through onAvailable / onDisabled
    private void testAvailable() {
        adLoaded = false;
        // The adapter is passed as the callback, so the answer arrives in onAvailable or
        // onDisabled.
        PingcooVideo.getInstance().isAvailable(context, this);
    }

    @Override
    public void preload(Activity activity, TGSDKAD sdk, TGSDKADConfig config, ITGPreloadListener listener) {
        // A null listener keeps the one already set; the listener setters below follow the same
        // rule.
        if (null != listener)
            preloadListener = listener;
        // With two preload calls, the first sets hasPreloaded and starts a check, and the second
        // only updates preloadListener.
        if (!hasPreloaded) {
            hasPreloaded = true;
            testAvailable();
        }
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD sdk) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        // The check started here answers later, so this call still returns false. True comes only
        // on a later call, after onAvailable(true).
        if (!adLoaded)
            testAvailable();
        return adLoaded;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        if (null != listener)
            this.listener = listener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
        if (null != listener)
            rewardAdListener = listener;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        if (null != listener)
            monitorListener = listener;
    }

    @Override
    public void show(Activity activity, TGSDKAD sdk, final TGSDKADConfig config) {
        if (couldShow(config)) {
            // onShowSuccess fires before showPop runs, so it reports that the show started. The
            // play outcome arrives through the play listener.
            if (null != listener)
                listener.onShowSuccess(name());
            PingcooVideo.getInstance().showPop(activity, pingcooVideoPlayListener);
        } else {
            if (null != listener)
                listener.onShowFailed(name(), "Pingcoo couldShow return false");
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

    }

    @Override
    public void setBannerADListener(ITGBannerADListener listener) {

    }

    @Override
    public void closeBanner() {

    }

    @Override
    public void onAvailable(boolean available) {
        TGSDKUtil.debug("Pingcoo onAvailable: " + String.valueOf(available));
        adLoaded = available;
        // The preload listener hears only about available ads; a false result just clears
        // adLoaded.
        if (available && null != preloadListener)
            preloadListener.onVideoADLoaded(name());
    }

    @Override
    public void onDisabled() {
        TGSDKUtil.debug("Pingcoo onDisabled");
        // Clears adLoaded without telling any listener.
        adLoaded = false;
    }
}
