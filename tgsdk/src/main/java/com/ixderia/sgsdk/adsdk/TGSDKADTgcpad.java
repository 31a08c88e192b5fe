/*
 * Caches a CP ad image on disk and shows it in a separate activity. preload stores the config and
 * downloads config.img with OkHttp to a file named by config.hashimg in the local cache, skipping
 * the download when that file already exists; couldShow only checks that file. show counts the
 * scene, records this instance in the static showing slot and starts TGCPADActivity with the
 * scene, file path and link, and the activity later calls the static report methods, which forward
 * to that instance's listener. So preload must come before show, and setADListener before show for
 * its events to arrive.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.CPAdSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * CP ad of one scene: preload caches the scene's image as its hashimg, show opens it in
 * TGCPADActivity, which reports back through the static methods below.
 */
public class TGSDKADTgcpad implements ITGSDKAD, CPAdSDK {

    /**
     * One client is shared by every instance; enqueue runs the download and its callbacks on an
     * OkHttp background thread, so preloadListener is called off the main thread unless the image
     * was already cached.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The CP ad on screen; TGCPADActivity reports to it.
     */
    private static TGSDKADTgcpad showing = null;

    private ITGADListener listener = null;
    private ITGPreloadListener preloadListener = null;
    /**
     * Config of the last preload, replaced on every call even when its download then fails;
     * toappid, couldShow and show all read it rather than their own arguments.
     */
    private TGSDKADConfig config = null;

    @Override
    public void init(TGSDKAD tgsdkAd) {
    }

    @Override
    public boolean checkParams(TGSDKAD tgsdkAd) {
        return checkADSDK(tgsdkAd);
    }

    @Override
    public boolean checkADSDK(TGSDKAD tgsdkAd) {
        return TGSDKADSDKFactory.checkADSDKActivity(name(), "com.ixderia.sgsdk.adsdk.TGCPADActivity");
    }

    @Override
    public String name() {
        return "tgcpad";
    }

    @Override
    public String platformId() {
        return ADPlatform.PLATFORM_TGCPAD;
    }

    @Override
    public String version() {
        return "1.8.2";
    }

    @Override
    public String toappid() {
        return config == null ? null : config.toappid;
    }

    private File imageFile(TGSDKADConfig config) {
        // The file name is config.hashimg alone, so two configs with the same hash share one
        // cached image.
        return new File(TGSDKUtil.localCachePath(), config.hashimg);
    }

    @Override
    public void preload(Activity act, TGSDKAD tgsdkAd, TGSDKADConfig config, ITGPreloadListener listener) {
        this.config = config;
        // A null listener keeps the one from an earlier preload, so results then go to that
        // earlier caller.
        if (null != listener) {
            preloadListener = listener;
        }
        final File file = imageFile(config);
        // Already cached: success is reported at once on the calling thread and no request is
        // made.
        if (file.exists()) {
            if (null != preloadListener) {
                preloadListener.onCPADLoaded(name());
            }
            return;
        }
        client.newCall(new Request.Builder().url(config.img).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != preloadListener) {
                    preloadListener.onPreloadFailed(name(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status becomes an IOException so it takes the same failure path as
                    // a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("CP image status " + response.code());
                    }
                    // Writing to a .tmp file and renaming it means the cache name appears only
                    // after the whole body is written, so couldShow never sees a partial image.
                    File tmp = new File(file.getPath() + ".tmp");
                    FileOutputStream out = new FileOutputStream(tmp);
                    try {
                        // The whole body is read into memory before it is written.
                        out.write(response.body().bytes());
                    } finally {
                        out.close();
                    }
                    if (!tmp.renameTo(file)) {
                        throw new IOException("CP image not saved");
                    }
                } catch (IOException e) {
                    // Reports through the same failure callback; the return skips onCPADLoaded,
                    // and the finally below still closes the response.
                    onFailure(call, e);
                    return;
                } finally {
                    // Runs on every path, success included, so the response is always released.
                    response.close();
                }
                if (null != preloadListener) {
                    preloadListener.onCPADLoaded(name());
                }
            }
        });
    }

    @Override
    public void reloadAd(Activity act, TGSDKAD tgsdkAd) {
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        return null;
    }

    /**
     * The ad is always this SDK's own CP scene, also when it backfills another scene, so the
     * given config is not read.
     */
    @Override
    public boolean couldShow(TGSDKADConfig config) {
        // False until a preload has set a config with a hashimg, and false again if the cached
        // file is later deleted.
        return null != this.config && null != this.config.hashimg && imageFile(this.config).exists();
    }

    @Override
    public void setADListener(ITGADListener listener) {
        // Null is ignored, keeping the earlier listener.
        if (null != listener) {
            this.listener = listener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
    }

    @Override
    public void show(Activity act, TGSDKAD tgsdkAd, TGSDKADConfig config) {
        // The config argument only reaches couldShow, which ignores it; every extra below comes
        // from the preloaded this.config.
        if (!couldShow(config)) {
            if (null != listener) {
                listener.onShowFailed(name(), "CP image not ready");
            }
            return;
        }
        // Only one CP ad is tracked: a show before the previous one closes replaces it, and the
        // earlier instance then gets no show or close report.
        showing = this;
        // Counted once for each show that passes couldShow, before the activity is started.
        tgsdkAd.countTGCPAD(this.config.scene);
        Intent intent = new Intent(act, TGCPADActivity.class);
        intent.putExtra("scene", this.config.scene);
        intent.putExtra("file", imageFile(this.config).getAbsolutePath());
        intent.putExtra("link", this.config.url);
        act.startActivity(intent);
    }

    /**
     * TGCPADActivity is on screen.
     */
    public static void onTGCPADActivityShowSuccess() {
        // Does nothing when no ad is recorded or it has no listener.
        if (null != showing && null != showing.listener) {
            showing.listener.onShowSuccess(showing.name());
        }
    }

    /**
     * TGCPADActivity closed, after a click on the image when clicked is true.
     */
    public static void returnToTGSDKADTgcpad(boolean clicked) {
        TGSDKADTgcpad ad = showing;
        // The slot is cleared before the listener runs, so a show started from onADClose records
        // its own instance and is not wiped afterwards. Example: clicked true gives onADClick then
        // onADClose; a second call finds null and reports nothing.
        showing = null;
        if (null == ad || null == ad.listener) {
            return;
        }
        if (clicked) {
            ad.listener.onADClick(ad.name());
        }
        ad.listener.onADClose(ad.name());
    }

    @Override
    public void back(Activity act) {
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
}
