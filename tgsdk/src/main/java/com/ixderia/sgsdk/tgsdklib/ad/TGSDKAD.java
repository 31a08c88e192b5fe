/*
 * Central ad manager, kept as one instance that setup builds from an Activity: it finds which ad
 * adapters are installed, asks the server for per-scene ad configuration, preloads the adapters
 * each scene names, and picks and shows one adapter per show call. preload sends a PreloadRequest
 * whose parseResponse feeds loadFromJSON, which fills sceneConfigs and the level, tail and
 * price-flow rules and then calls preloadSDKsForScenes; when the request fails, a cached copy or
 * scenes built from local SDK config take its place. show tries a fixed chain of pickers and wraps
 * the chosen adapter's callbacks to count events through sendAdCounter before relaying them to the
 * app listeners on the UI thread. The class also implements the adapter listener interfaces, so
 * adapters report into the same methods that relay to the app. Shared flags such as preloaded,
 * preloading, showLocked and adPreShown tie these paths together: nothing can show until a server
 * or local config has set preloaded.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixderia.sgsdk.adsdk.ADPlatform;
import com.ixderia.sgsdk.adsdk.TGSDKADSDKFactory;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper;
import com.ixderia.sgsdk.tgsdklib.request.AdShowRequest;
import com.ixderia.sgsdk.tgsdklib.request.BaseRequest;
import com.ixderia.sgsdk.tgsdklib.request.RewardRequest;
import com.ixderia.sgsdk.tgsdklib.testsuite.SuiteBean;
import com.ixderia.sgsdk.tgsdklib.testsuite.SuiteDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKAD implements ITGADListener, ITGADMonitorListener, ITGBannerADListener, ITGPreloadListener, ITGRewardVideoADListener {
    /**
     * Default for expireTime, the gap in TGSDKUtil.getNowTimestamp units since the last successful
     * preload after which checkRepreload sends a new PreloadRequest; a server expire_time or the
     * local tgsdk_preload_expire_time config replaces it in loadFromJSON.
     */
    private static int DEFAULT_EXPIRE_TIME = 600;
    /**
     * Default for expireLimit: checkRepreload repreloads once the count of successful shows
     * reaches this number, so with 10 the tenth show in a row triggers it even if expireTime has
     * not passed.
     */
    private static int DEFAULT_EXPIRE_LIMIT = 10;
    /**
     * Static, so one connectivity receiver serves the process; onResume registers it when null and
     * onPause unregisters and clears it only while no ad is showing.
     */
    private static NetworkChangeReceiver networkReceiver;
    /**
     * Set once by setup; getInstance returns null until then.
     */
    private static TGSDKAD instance = null;
    /**
     * Price rules from the server's adflow object; pickFlowSDK reads it before the weighted
     * content map is tried.
     */
    public TGSDKADFlow adflow;
    /**
     * Sent with the AdShowRequest for reward scenes when server-to-server reporting is on;
     * onShowSuccess turns null into an empty string before use.
     */
    public String userData = "";
    /**
     * Adapter and config of the full-screen ad in progress; show clears both first and sets them
     * only for non-banner scenes just before calling the adapter, and the wrapped callbacks read
     * currentConfig to decide whether a show counts as video.
     */
    private ITGSDKAD currentSDK = null;
    private TGSDKADConfig currentConfig = null;
    private Context context = null;
    /**
     * Adapters keyed by SDK name, filled lazily by getOrCreateSDK; an adapter whose init or
     * preload throws is replaced here by the factory's null SDK, so later lookups still find an
     * entry and do not build it again.
     */
    private HashMap<String, ITGSDKAD> sdkMap = null;
    /**
     * Scene configs keyed by scene id; loadFromJSON reuses and reloads an existing entry rather
     * than replacing it, so objects handed out earlier see the new values.
     */
    private HashMap<String, TGSDKADConfig> sceneConfigs = null;
    /**
     * CP adapters keyed by scene id rather than SDK name, one per CP scene; getADSDK checks this
     * map first, so a scene id equal to an SDK name hides that adapter.
     */
    private HashMap<String, ITGSDKAD> cpSDKMap = null;
    /**
     * Adapters that went through a full preload in preloadSDKByName, created on first use with
     * installedSDKCount as its starting capacity.
     */
    private HashMap<String, ITGSDKAD> activeSDKMap = null;
    private ITGPreloadListener preloadListener = null;
    private ITGADListener adListener = null;
    private ITGRewardVideoADListener rewardVideoListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Level list from the server's level object, loaded only by the first config that has one;
     * pickLevelSDK takes its first ready entry and a successful video or reward show removes that
     * entry.
     */
    private AdShowRecord levelAd = null;
    /**
     * Tail list from ad_tail; once its limit is reached, video and reward shows pick among these
     * adapters instead of the level list.
     */
    private AdShowLimit tailAd = null;
    /**
     * Position in the level show list of the adapter pickLevelSDK chose, or -1 when none;
     * updateLevelRecord consumes it after the show succeeds or fails.
     */
    private int levelIndex = -1;
    private SharedPreferences prefs;
    /**
     * preloading marks a PreloadRequest in flight, preloaded a loaded config, adPreShown an
     * ad_adshow already reported by reportAdShow, and preloadPending a preload asked for while
     * TGSDK.isWIFI() returned 2, which NetworkChangeReceiver later retries.
     */
    private boolean preloading = false;
    private boolean preloaded = false;
    private boolean adPreShown = false;
    private boolean preloadPending = false;
    /**
     * Track the app-driven CP view cycle: showCPView sets cpViewShown and clears both report
     * flags, and whichever of reportCPClick or reportCPClose runs first sets its flag so the other
     * is ignored. Both flags start true so the first showCPView does not auto-close a view that
     * never opened.
     */
    private boolean cpViewShown = false;
    private boolean cpClickReported = true;
    private boolean cpCloseReported = true;
    /**
     * Per-ad counters, persisted as one JSON object under the TGCPADCount preferences key and sent
     * as extra PreloadRequest parameters; null until the first load, count or set.
     */
    private HashMap<String, Long> tgcpadCounts = null;
    private String countryId = null;
    private SuiteDialog testSuiteView;
    /**
     * Timestamp of the last non-banner show; it bounds the show lock and is subtracted from the
     * close time to give the playtime counter.
     */
    private long showStartTime = 0;
    /**
     * True from an adapter's show success until close or show failure; while set, onPause keeps
     * the network receiver and does not reset showOrder.
     */
    private boolean adShowing = false;
    /**
     * Running show count sent as order with every counter; show raises it before calling the
     * adapter and onPause resets it to 0 when no ad is showing.
     */
    private long showOrder = 0;
    /**
     * True until checkRepreload first runs; onPreloadSuccess and onPreloadFailed reach the app
     * only while it is set, and preloadSDKByName gives an existing adapter the full monitor, cache
     * and activeSDKMap setup only while it is set.
     */
    private boolean initialPreload = true;
    /**
     * lastPreloadTime is stamped by each successful preload response; repreloadCount counts shows
     * since the last repreload, and expireTime and expireLimit are the thresholds checkRepreload
     * compares against.
     */
    private long lastPreloadTime = 0;
    private int expireTime = DEFAULT_EXPIRE_TIME;
    private int repreloadCount = 0;
    private int expireLimit = DEFAULT_EXPIRE_LIMIT;
    /**
     * Last value seen from TGSDK.isWIFI(), starting with the reading at construction;
     * NetworkChangeReceiver acts only when the value moves away from 2.
     */
    private int lastWifiState = 2;
    /**
     * Comma list and count of the adapters whose checkADSDK passed in installADSDKs; the list is
     * sent as the sdks parameter of every PreloadRequest, as an empty string when none passed.
     */
    private String installedSDKNames = null;
    private int installedSDKCount = 0;
    /**
     * Server switches set in loadFromJSON: cleanCacheEnabled unless enable_clean_cache is no,
     * s2sEnabled only when enable_s2s is yes, showLockEnabled unless enable_show_lock is no.
     */
    private boolean cleanCacheEnabled = true;
    private boolean s2sEnabled = false;
    private boolean showLocked = false;
    private boolean showLockEnabled = true;
    /**
     * Cleared by each non-banner show so onADAwardSuccess relays at most one award success per
     * show; moreCounterEnabled gates the extra loaded and preload counters.
     */
    private boolean awardSuccessReported = false;
    private boolean moreCounterEnabled = false;
    /**
     * Ad id returned by the last successful AdShowRequest; onADAward sends a RewardRequest only
     * while it is non-empty.
     */
    private String adId = "";
    /**
     * selfHealingCrashMap maps a crash digest to "|"-separated stack fragments from the server's
     * self_healing object; selfHealingFilter holds the digests read from the cache file during
     * preload.
     */
    private Hashtable<String, String> selfHealingCrashMap = null;
    private Hashtable<String, String> selfHealingFilter = null;
    /**
     * Shared by every AdShowRequest and RewardRequest: a success stores the returned adid, and a
     * failure schedules the same request again after 5000 ms while its retryCount is above zero,
     * each resend spending one retry, so a count of 2 allows at most two resends.
     */
    private BaseRequest.ResponseListener requestListener = new BaseRequest.ResponseListener() {
        @Override
        public final void onSuccess(BaseRequest request, Map<String, String> result) {
            if (request instanceof AdShowRequest) {
                if (result != null) {
                    String adid = result.get("adid");
                    if (!TextUtils.isEmpty(adid)) {
                        TGSDKAD.this.adId = adid;
                    }
                }
            }
        }

        @Override
        public final void onError(final BaseRequest request, String error) {
            if (request instanceof AdShowRequest) {
                if (((AdShowRequest) request).retryCount > 0) {
                    // new Handler() binds to the calling thread's Looper, so the delayed resend
                    // runs on the thread that delivered the error.
                    Handler retryHandler = new Handler();
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            request.send();
                            ((AdShowRequest) request).retryCount--;
                        }
                    }, 5000L);
                }
            } else if (request instanceof RewardRequest) {
                if (((RewardRequest) request).retryCount > 0) {
                    Handler retryHandler = new Handler();
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            request.send();
                            ((RewardRequest) request).retryCount--;
                        }
                    }, 5000L);
                }
            }
        }
    };
    private ITGBannerADListener bannerListener;
    /**
     * Banner adapters to skip for now because they could not show or reported a failure; it is
     * emptied when a banner loads, when it holds as many names as the scene's content map, or when
     * no candidate qualifies.
     */
    private ConcurrentHashMap<String, Boolean> bannerPrison = new ConcurrentHashMap<String, Boolean>(8);
    /**
     * One BannerAd per scene, created by setBannerConfig; show refuses a banner scene that has
     * none, so setBannerConfig must come first.
     */
    private ConcurrentHashMap<String, BannerAd> banners = new ConcurrentHashMap<String, BannerAd>(4);
    /**
     * Adapters currently holding a banner; show adds the name and onBannerClose removes it, so one
     * adapter serves one banner at a time.
     */
    private ConcurrentHashMap<String, Boolean> bannerSDKSet = new ConcurrentHashMap<String, Boolean>(4);

    /**
     * Order matters here: prefs must exist before loadTGCPADCounts reads them, and installADSDKs
     * builds the adapter list that every later preload sends. The context is cast to Activity, so
     * a Context of any other kind throws ClassCastException; the closing onResume registers the
     * network receiver.
     */
    private TGSDKAD(Context context) {
        this.context = context;
        sdkMap = new HashMap<String, ITGSDKAD>();
        sceneConfigs = new HashMap<String, TGSDKADConfig>();
        cpSDKMap = new HashMap<String, ITGSDKAD>();
        lastWifiState = TGSDK.isWIFI();
        prefs = context.getSharedPreferences("TGCPADCount", Context.MODE_PRIVATE);
        TGDatabaseHelper.setup(context);
        TGSDKUtil.cleanTGSDKCache();
        loadTGCPADCounts();
        installADSDKs((Activity) context);
        onResume((Activity) context);
    }

    /**
     * Lazy singleton: only the first call's context is kept and later calls return the same
     * instance, ignoring theirs. There is no locking, so two threads calling it together could
     * each build an instance.
     */
    public static TGSDKAD setup(Context context) {
        if (instance == null) {
            instance = new TGSDKAD(context);
        }

        return instance;
    }

    public static TGSDKAD getInstance() {
        return instance;
    }

    /**
     * The Activity given to setup.
     */
    public Context getContext() {
        return context;
    }

    public String getCountryId() {
        return countryId;
    }

    /**
     * Looks up the config by scene id and returns its name, or null before preload has loaded that
     * scene.
     */
    public String getSceneNameById(String sceneId) {
        String sceneName = null;
        if (sceneConfigs != null && !sceneConfigs.isEmpty()) {
            TGSDKADConfig sceneConfig = sceneConfigs.get(sceneId);
            if (sceneConfig != null) {
                sceneName = sceneConfig.name;
            }
        }
        return sceneName;
    }

    /**
     * scenes is the comma list of scene ids built by PreloadResultCallback; the app hears about it
     * only during the first preload, so repreloads from checkRepreload stay silent.
     */
    @Override
    public void onPreloadSuccess(final String scenes) {
        if (initialPreload && preloadListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    TGSDKAD.this.preloadListener.onPreloadSuccess(scenes);
                }
            });
        }

    }

    /**
     * Gated the same way as onPreloadSuccess; PreloadResultCallback calls it with an empty scene
     * when neither server, cache nor local scenes gave a config.
     */
    @Override
    public void onPreloadFailed(final String scene, final String reason) {
        if (preloadListener != null && initialPreload) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    TGSDKAD.this.preloadListener.onPreloadFailed(scene, reason);
                }
            });
        }

    }

    /**
     * Counts cp_adloaded only when enable_more_counter was yes, with "unknow" for a null name,
     * then on the UI thread refreshes an open test dialog so its ready flags update and forwards
     * to the preload listener; unlike onPreloadSuccess this is not limited to the first preload.
     */
    @Override
    public void onCPADLoaded(String adName) {
        HashMap<String, String> m = new HashMap<String, String>(1);
        if (adName != null) {
            m.put("adname", adName);
        } else {
            m.put("adname", "unknow");
        }

        if (moreCounterEnabled) {
            TGSDK.SendCounter("cp_adloaded", m);
        }

        if (preloadListener != null) {
            final String _adName = adName;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    if (TGSDKAD.this.testSuiteView != null) {
                        TGSDKAD.this.testSuiteView.refresh();
                    }

                    TGSDKAD.this.preloadListener.onCPADLoaded(_adName);
                }
            });
        } else {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    if (TGSDKAD.this.testSuiteView != null) {
                        TGSDKAD.this.testSuiteView.refresh();
                    }

                }
            });
        }
    }

    /**
     * Same flow as onCPADLoaded with the ad_adloaded counter; here an empty name is replaced with
     * "unknow" as well as a null one.
     */
    @Override
    public void onVideoADLoaded(String adName) {
        HashMap<String, String> m = new HashMap<String, String>(1);
        if (!TextUtils.isEmpty(adName)) {
            m.put("adname", adName);
        } else {
            m.put("adname", "unknow");
        }

        if (moreCounterEnabled) {
            TGSDK.SendCounter("ad_adloaded", m);
        }

        if (preloadListener != null) {
            final String _adName = adName;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    if (TGSDKAD.this.testSuiteView != null) {
                        TGSDKAD.this.testSuiteView.refresh();
                    }

                    TGSDKAD.this.preloadListener.onVideoADLoaded(_adName);
                }
            });
        } else {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    if (TGSDKAD.this.testSuiteView != null) {
                        TGSDKAD.this.testSuiteView.refresh();
                    }

                }
            });
        }
    }

    /**
     * Ignored when adName is null or empty. Otherwise the failure is always counted as
     * ad_fetchfail whatever enable_more_counter says, forwarded to the monitor listener, and
     * posted through TGSDKUtil as a caught TGSDKADFetchFailException.
     */
    @Override
    public void onADFetchFailed(final String adName, String reason) {
        if (adName != null && adName.length() != 0) {
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("adname", adName);
            if (reason == null) {
                reason = "unknow";
            }

            values.put("error", reason);
            String errmsg = "Fetch AD fail : [" + adName + "] " + reason;
            TGSDKUtil.warning(errmsg);
            TGSDK.SendCounter("ad_fetchfail", values, true);
            if (monitorListener != null) {
                final String finalReason = reason;
                TGSDK.getInstance().runAtUIThread(new Runnable() {
                    @Override
                    public final void run() {
                        TGSDKAD.this.monitorListener.onADFetchFailed(adName, finalReason);
                    }
                });
            }

            TGSDKUtil.postCatchedExceptionToBugly(new TGSDKADFetchFailException(errmsg));
        }
    }

    /**
     * Counts ad_adskip against currentConfig and currentSDK; with no full-screen show in progress
     * currentConfig is null and sendAdCounter sends nothing, though the monitor is still told.
     */
    @Override
    public void onADSkip(final String adName) {
        sendAdCounterWithSDK(currentConfig, "ad_adskip", currentSDK, null);
        if (monitorListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    TGSDKAD.this.monitorListener.onADSkip(adName);
                }
            });
        }
    }

    /**
     * Only with server-to-server reporting on: sends a RewardRequest with 1 for a completed view
     * and 0 otherwise, using adId from the last successful AdShowRequest; nothing is sent while
     * adId is empty, and failed sends retry through requestListener.
     */
    @Override
    public void onADAward(boolean isCompleted, String adName) {
        TGSDKUtil.debug("onAdAward:   " + isCompleted + "[ " + adId + " ]");
        if (!s2sEnabled) {
            return;
        }

        if (!TextUtils.isEmpty(adId)) {
            RewardRequest request = new RewardRequest(adId, isCompleted ? 1 : 0);
            request.listener = requestListener;
            request.send();
        }
    }

    /**
     * Relays to the app first; then, with s2s on and a reward scene current, sends an
     * AdShowRequest whose response sets adId for the later RewardRequest.
     */
    @Override
    public void onShowSuccess(final String adName) {
        if (adListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    TGSDKAD.this.adListener.onShowSuccess(adName);
                }
            });
        }

        if (!s2sEnabled) {
            return;
        }

        if (currentConfig != null && currentConfig.type == TGAdType.TGAdType3rdAward) {
            if (TextUtils.isEmpty(userData)) {
                userData = "";
            }

            AdShowRequest request = new AdShowRequest().setAdName(adName).setSceneId(currentConfig.scene).setUserData(userData);
            request.listener = requestListener;
            request.send();
        }
    }

    @Override
    public void onADAwardSuccess(final String adName) {
        // The flag is set only when a reward listener exists, so without one every call is dropped
        // and the flag stays false.
        if (rewardVideoListener != null && !awardSuccessReported) {
            awardSuccessReported = true;
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    TGSDKAD.this.rewardVideoListener.onADAwardSuccess(adName);
                }
            });
        }
    }

    @Override
    public void onADAwardFailed(final String adName, final String error) {
        // Unlike award success, every award failure is relayed, including several for the same
        // show.
        if (rewardVideoListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    TGSDKAD.this.rewardVideoListener.onADAwardFailed(adName, error);
                }
            });
        }
    }

    /**
     * Reads a local SDK config value through TGSDK.getSDKConfig; used for switches such as
     * enableNoNetworkMode and for the fallback scene lists.
     */
    public String getFromSGPROMO(String key) {
        return TGSDK.getSDKConfig(key);
    }

    /**
     * Posts a caught TGSDKADShowADFailException through TGSDKUtil before relaying; the internal
     * failures in show pass an empty adName.
     */
    @Override
    public void onShowFailed(final String adName, final String error) {
        String errmsg = "AD Show fail : [" + adName + "] " + error;
        TGSDKUtil.postCatchedExceptionToBugly(new TGSDKADShowADFailException(errmsg));
        if (adListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    TGSDKAD.this.adListener.onShowFailed(adName, error);
                }
            });
        }
    }

    /**
     * Reads the adconfig.json copy that loadFromJSON caches from server data; returns null when
     * the read throws, the text is empty or it is not a JSON object, and PreloadResultCallback
     * then falls back to local scenes.
     */
    private static JSONObject loadLocalConfig() {
        JSONObject ret = null;
        String localAdConfig = null;

        try {
            localAdConfig = TGSDKUtil.readFromTGCache("adconfig.json");
        } catch (Exception ex) {
            ex.printStackTrace();
            localAdConfig = null;
        }

        if (!TextUtils.isEmpty(localAdConfig)) {
            try {
                ret = new JSONObject(localAdConfig);
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
                ret = null;
            }
        }

        return ret;
    }

    /**
     * For every scene, preloads each adapter the scene can use: its CP adapter, the level and tail
     * lists for video and reward scenes, the no-wifi map, and then getADNames unless
     * TGSDK.isWIFI() is 0 with a non-empty no-wifi map. An adapter shared by several scenes is
     * preloaded once per scene; preloadedSDKNames only removes duplicates from the ad_adpreload
     * counter.
     */
    void preloadSDKsForScenes(Activity context, boolean hasLevelAd) {
        if (sceneConfigs != null && !sceneConfigs.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            HashSet<String> preloadedSDKNames = new HashSet<String>(16);

            for (Map.Entry<String, TGSDKADConfig> entry : sceneConfigs.entrySet()) {
                String key = entry.getKey();
                TGSDKADConfig config = entry.getValue();
                builder.append("\n+------------------------------+\n| ").append(key).append(" : ");
                String imgUrl = config.img;
                String htmlUrl = config.url;
                String toAppID = config.toappid;
                // A CP scene gets its own tgcpad adapter only when the key, img, url and toappid
                // are all non-empty; it is stored under the scene key, so each CP scene has a
                // separate instance that preloadSDKByName then finds by config.scene.
                if (key != null && key.length() > 0 && imgUrl != null && imgUrl.length() > 0 && htmlUrl != null && htmlUrl.length() > 0 && toAppID != null && toAppID.length() > 0 && config.type == TGAdType.TGAdTypeCP) {
                    ITGSDKAD cpSDK = TGSDKADSDKFactory.sdk(context, "tgcpad");
                    cpSDK.init(this);
                    cpSDKMap.put(key, cpSDK);
                    preloadSDKByName(context, "tgcpad", config);
                    builder.append("tgcpad, ");
                }

                if (config.type == TGAdType.TGAdType3rdAward || config.type == TGAdType.TGAdType3rdVideo) {
                    // hasLevelAd is true only when loadFromJSON built levelAd from this config and
                    // it had a show list.
                    if (hasLevelAd) {
                        List levelNames = levelAd.getShowList();
                        if (levelNames != null && levelNames.size() > 0) {
                            for (int i = 0; i < levelNames.size(); ++i) {
                                String levelAdName = (String) levelNames.get(i);
                                // One hard-coded name is kept out of the level preload and only
                                // logged.
                                if (levelAdName.equalsIgnoreCase("heyzap")) {
                                    TGSDKUtil.debug("Waring : TGSDKADRecord has heyzap!!!");
                                } else {
                                    preloadSDKByName(context, levelAdName, config);
                                    preloadedSDKNames.add(levelAdName);
                                    builder.append(levelAdName);
                                    builder.append(", ");
                                }
                            }
                        }
                    }

                    // Tail adapters are preloaded once isLimitHit; show switches to them on
                    // isLimitReached, and preloadTailSDKs repeats this after each successful video
                    // show.
                    if (tailAd != null && tailAd.isLimitHit()) {
                        List<String> tailNames = tailAd.getList();
                        for (String tailAdName : tailNames) {
                            preloadSDKByName(context, tailAdName, config);
                            preloadedSDKNames.add(tailAdName);
                            builder.append(tailAdName);
                            builder.append(", ");
                        }
                    }
                }

                // The no-wifi adapters are preloaded in every network state, so they are ready
                // when the connection changes.
                Map mapContent = config.adcontent_nowifi;
                if (mapContent != null && !mapContent.isEmpty()) {
                    for (String sdkName : (Set<String>) mapContent.keySet()) {
                        preloadSDKByName(context, sdkName, config);
                        preloadedSDKNames.add(sdkName);
                        builder.append(sdkName);
                        builder.append(", ");
                    }
                }

                // without wifi only the no-wifi SDKs of this scene are loaded
                if (TGSDK.isWIFI() == 0 && mapContent != null && !mapContent.isEmpty()) {
                    continue;
                }

                Set adNames = config.getADNames();
                if (adNames != null) {
                    for (String sdkName : (Set<String>) adNames) {
                        // With a level list present, the same hard-coded name is also left out of
                        // the scene's regular names.
                        if (sdkName.equalsIgnoreCase("heyzap") && hasLevelAd) {
                            continue;
                        }

                        TGSDKUtil.debug("Load AD SDK : " + sdkName);
                        preloadSDKByName(context, sdkName, config);
                        preloadedSDKNames.add(sdkName);
                        builder.append(sdkName);
                        builder.append(", ");
                    }
                }
            }

            TGSDKUtil.debug("\n+------------------------------+\n|   TGSDK  PRELOAD  FINISHED   |" + builder.toString() + "\n+------------------------------+\n");

            // Sent only when enable_more_counter was yes; the array holds each name once even when
            // several scenes preloaded it.
            if (!preloadedSDKNames.isEmpty() && moreCounterEnabled) {
                try {
                    JSONArray params = new JSONArray(preloadedSDKNames);
                    JSONObject eventAttrs = new JSONObject();
                    eventAttrs.put("adlist", params);
                    TGSDK.SendCounter("ad_adpreload", eventAttrs, true);
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }
            }

            return;
        }

        TGSDKUtil.debug("loadFromJSON not found info");
    }

    /**
     * Builds minimal scene configs from a comma list stored under key, read with a Dev prefix in
     * the debug environment, one per id, added to data keyed by id. Only the whole value is
     * trimmed, so "a, b" yields ids "a" and " b". Each scene gets type adType, four fixed adapters
     * at weight 40 and params_key local; a JSONException stops the loop but keeps the scenes added
     * before it.
     */
    private JSONObject addFallbackScenes(JSONObject data, String key, String adType, String curDate) {
        String value = null;
        if (TGSDK.getInstance().debugEnv) {
            value = this.getFromSGPROMO("Dev" + key);
        } else {
            value = this.getFromSGPROMO(key);
        }

        if (value != null) {
            value = value.trim();
        }

        if (value != null && value.length() > 0) {
            String[] ids = value.split(",");
            if (ids.length > 0) {
                try {
                    for (String id : ids) {
                        JSONObject json = new JSONObject();
                        json.put("id", "-1");
                        json.put("name", id);
                        json.put("starttime", "0000-00-00 00:00:00");
                        json.put("endtime", "0000-00-00 00:00:00");
                        json.put("url", "");
                        json.put("img", "");
                        json.put("info", "");
                        json.put("addtime", curDate);
                        json.put("platform", "0");
                        json.put("appid", this.getFromSGPROMO("appid"));
                        json.put("toappid", "");
                        json.put("scene", id);
                        json.put("status", "0");
                        json.put("ab", "0");
                        json.put("type", adType);
                        // Only type "1", the CPAdScenes list, names a CP network; other types
                        // leave it empty.
                        if (adType.equalsIgnoreCase("1")) {
                            json.put("cpadnetwork", "heyzap_cp");
                        } else {
                            json.put("cpadnetwork", "");
                        }

                        json.put("reward", "");
                        json.put("is_level", "1");
                        json.put("scene_name", id);
                        json.put("status_name", "");
                        json.put("isab", "1");
                        JSONObject adContentDict = new JSONObject();
                        adContentDict.put("third_unityads", "40");
                        adContentDict.put("third_vungle", "40");
                        adContentDict.put("third_domob", "40");
                        adContentDict.put("third_oneway", "40");
                        json.put("adcontent", adContentDict);
                        json.put("params_key", "local");
                        data.put(id, json);
                    }
                } catch (JSONException jsonEx) {
                    TGSDKUtil.debug("WARING : I can\'t fetch config data from TGServer, But when I try to load from sgpromo.plist I catch an error : " + jsonEx.getLocalizedMessage());
                }
            }
        }

        return data;
    }

    @Override
    public void onADComplete(final String adName) {
        if (adListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    TGSDKAD.this.adListener.onADComplete(adName);
                }
            });
        }

    }


    /**
     * Synchronized entry with three guards: a request in flight or a finished preload only logs,
     * and a TGSDK.isWIFI() result of 2 stores the listener and sets preloadPending so
     * NetworkChangeReceiver can retry later. Otherwise it reloads the self-healing filter from
     * cache and sends the scene "0" PreloadRequest; a null listener keeps any listener given
     * earlier.
     */
    public synchronized void preload(Activity context, ITGPreloadListener listener) {
        if (this.preloading) {
            TGSDKUtil.warning("[Waring] TGSDK is preloading...wait please.");
        } else if (this.preloaded) {
            TGSDKUtil.warning("[Waring] TGSDK has preloaded do not try again.");
        } else if (2 == TGSDK.isWIFI()) {
            // no network: remember the request and preload once the network is back
            if (listener != null) {
                this.preloadListener = listener;
            }

            this.preloadPending = true;
        } else {
            this.preloading = true;
            if (listener != null) {
                this.preloadListener = listener;
            }

            String filterText = null;

            try {
                filterText = TGSDKUtil.readFromTGCache("selfhealing.1.8.2.json");
            } catch (Exception ex) {
                filterText = null;
            }

            if (!TextUtils.isEmpty(filterText)) {
                TGSDKUtil.debug("Load Self-Healing filter : " + filterText);
                try {
                    JSONObject json = new JSONObject(filterText);
                    Iterator keys = json.keys();
                    // Only the keys are kept, so the filter is a set of crash digests; a parse
                    // error leaves it null, which isInSelfHealingFilter treats as empty.
                    this.selfHealingFilter = new Hashtable<String, String>(json.length());

                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        this.selfHealingFilter.put(key, key);
                    }
                } catch (Exception jsonEx) {
                    this.selfHealingFilter = null;
                }
            }

            // Scene "0" asks for the whole app's config; sdks tells the server which adapters are
            // installed, empty when none passed checkADSDK.
            PreloadRequest request = new PreloadRequest(context, this);
            request.sceneName = "0";
            if (this.installedSDKNames == null) {
                request.sdkNames = "";
            } else {
                request.sdkNames = this.installedSDKNames;
            }

            request.listener = this.new PreloadResultCallback(context);
            request.send();
        }
    }

    public void preload(Activity context) {
        this.preload(context, null);
    }

    @Override
    public void onADClick(final String adName) {
        if (adListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    TGSDKAD.this.adListener.onADClick(adName);
                }
            });
        }

    }

    /**
     * Opens the test dialog for one scene, listing each adapter the scene could use with its
     * parameter and readiness checks. It does nothing while a dialog is open, for an empty scene
     * name, before preload, or when the scene is unknown or has no content.
     */
    public void showTestView(Activity context, String sceneName) {
        if (testSuiteView == null && !TextUtils.isEmpty(sceneName)) {
            if (!this.preloaded) {
                TGSDKUtil.warning("Can not to show TestView because : You have not preloaded, Please call TGSDK.preloadAd");
                return;
            }

            TGSDKADConfig adConfig = this.sceneConfigs.get(sceneName);
            if (adConfig != null && (adConfig.adcontent != null && adConfig.adcontent.size() != 0 || adConfig.adcontent_nowifi != null && !adConfig.adcontent_nowifi.isEmpty())) {
                Map adMapping = adConfig.adcontent;
                // Mirrors pickContentSDK: the no-wifi map replaces adcontent only when
                // TGSDK.isWIFI() is 0 and that map is non-empty.
                if (TGSDK.isWIFI() == 0 && adConfig.adcontent_nowifi != null && !adConfig.adcontent_nowifi.isEmpty()) {
                    adMapping = adConfig.adcontent_nowifi;
                }

                ArrayList<String> adContentNames = new ArrayList<String>();
                adContentNames.addAll((Set<String>) adMapping.keySet());
                // For video and reward scenes the level show list is appended after the content
                // names, skipping duplicates.
                if ((adConfig.type == TGAdType.TGAdType3rdAward || adConfig.type == TGAdType.TGAdType3rdVideo) && this.levelAd != null) {
                    this.levelAd.refreshIfExpired();
                    if (this.levelAd.hasShowList()) {
                        List levelNames = this.levelAd.getShowList();
                        if (levelNames != null && !levelNames.isEmpty()) {
                            for (String sdkName : (List<String>) levelNames) {
                                if (!adContentNames.contains(sdkName)) {
                                    adContentNames.add(sdkName);
                                }
                            }
                        }
                    }
                }

                String adSDKNames = "";
                for (String sdkName : adContentNames) {
                    // Names with no adapter in either map are dropped, so the dialog lists only
                    // adapters that were created.
                    if (this.getADSDK(sdkName) == null) {
                        continue;
                    }
                    adSDKNames = TextUtils.isEmpty(adSDKNames) ? sdkName : adSDKNames + "," + sdkName;
                }

                if (!TextUtils.isEmpty(adSDKNames) && context != null) {
                    List<SuiteBean> suiteBeans = new ArrayList<SuiteBean>();
                    String[] names = adSDKNames.split(",");

                    // Each row shows whether the adapter reports its parameters present through
                    // checkParams and whether couldShow passes for this scene.
                    for (String name : names) {
                        boolean couldShow = getInstance().couldShow(sceneName, name);
                        boolean paramsOk = this.sdkMap.get(name).checkParams(this);
                        suiteBeans.add(new SuiteBean(name, paramsOk, couldShow));
                    }

                    this.testSuiteView = (new SuiteDialog(context, sceneName, suiteBeans)).show();
                    // Clearing the field on dismiss lets a later call open a new dialog and stops
                    // ad-loaded callbacks from refreshing a closed one.
                    this.testSuiteView.setDismissListener(new SuiteDialog.DismissListener() {
                        @Override
                        public final void onDismiss() {
                            TGSDKAD.this.testSuiteView = null;
                        }
                    });
                    return;
                }

                if (TextUtils.isEmpty(adSDKNames)) {
                    TGSDKUtil.debug("No Ad plugin found");
                    return;
                }

                if (context == null) {
                    TGSDKUtil.debug("Context is null");
                }
            }
        }
    }

    /**
     * Counts cp_adclick with no adapter attached, and only for CP scenes; other scene types are
     * ignored.
     */
    public void reportAD(String scene, String bannerImg) {
        TGSDKADConfig conf = this.sceneConfigs.get(scene);
        if (conf != null && conf.type == TGAdType.TGAdTypeCP) {
            this.sendAdCounterWithSDK(conf, "cp_adclick", null, null);
        }
    }

    /**
     * Sends the view counter: cp_adview for CP, pop and 3rd CP scenes, ad_adview otherwise, with
     * display 0 and the error text when error is non-empty. ext entries are added after these
     * keys. An unknown scene sends nothing, since sendAdCounter returns on a null config.
     */
    private void reportAdEvent(ITGSDKAD adSDK, String scene, String error, Map<String, String> ext) {
        TGSDKADConfig conf = this.sceneConfigs.get(scene);
        boolean display = true;
        Map<String, String> values = new HashMap<String, String>();
        if (error != null && error.length() != 0) {
            display = false;
            values.put("error", error);
        }

        if (conf == null) {
            values.put("scene", scene);
            values.put("adtype", "0");
        }

        if (ext != null && !ext.isEmpty()) {
            values.putAll(ext);
        }

        if (conf != null && (TGAdType.TGAdTypeCP == conf.type || TGAdType.TGAdType3rdPop == conf.type || TGAdType.TGAdType3rdCP == conf.type)) {
            this.sendAdCounter(conf, "cp_adview", display, adSDK, values);
        } else {
            this.sendAdCounter(conf, "ad_adview", display, adSDK, values);
        }

    }

    private void reportAdEventPlain(ITGSDKAD adSDK, String scene, String error) {
        this.reportAdEvent(adSDK, scene, error, null);
    }

    @Override
    public void onADClose(final String adName) {
        if (adListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    TGSDKAD.this.adListener.onADClose(adName);
                }
            });
        }

    }

    /**
     * Builds the attributes shared by every ad counter. cp_appid comes from the scene's toappid,
     * else from currentSDK cast to CPAdSDK when its platformId is "0". With no adapter, platform
     * and adversion are "0" and adname empty. Caller attributes can override these, but env and
     * order are written last. Example: reportADPreShow on a reward scene sends ad_adshow with
     * display 0 and is_auto 0.
     */
    private void sendAdCounter(TGSDKADConfig config, String eventName, boolean display, ITGSDKAD adSDK, Map<String, String> attributes) {
        if (config == null) {
            return;
        }

        String scene = config.scene;
        String cpAppid = null;
        TGSDKADConfig sceneConfig;
        String toAppID;
        if (this.sceneConfigs != null && !this.sceneConfigs.isEmpty() && (sceneConfig = this.sceneConfigs.get(scene)) != null
                && (toAppID = sceneConfig.toappid) != null && toAppID.length() > 0) {
            cpAppid = toAppID;
        } else if (this.currentSDK != null) {
            String platformID = this.currentSDK.platformId();
            if (platformID != null && platformID.equalsIgnoreCase("0")) {
                CPAdSDK cpSDK = (CPAdSDK) this.currentSDK;
                cpAppid = cpSDK.toappid();
            }
        }

        HashMap<String, String> values = new HashMap<String, String>();
        if (adSDK != null) {
            values.put("platform", adSDK.platformId());
            values.put("adversion", adSDK.version());
            values.put("adname", adSDK.name());
        } else {
            values.put("platform", "0");
            values.put("adversion", "0");
            values.put("adname", "");
        }

        values.put("scene", config.scene);
        values.put("adtype", config.adType());
        String paramsKey = config.params_key;
        if (paramsKey == null) {
            paramsKey = "";
        }

        values.put("params_key", paramsKey);
        if (cpAppid != null) {
            values.put("cp_appid", cpAppid);
        }

        if (display) {
            values.put("display", "1");
        } else {
            values.put("display", "0");
        }

        // is_auto is added only to ad_adshow and mirrors display, so a pre-show report and a
        // banner show both carry 0.
        if ("ad_adshow".equalsIgnoreCase(eventName)) {
            if (display) {
                values.put("is_auto", "1");
            } else {
                values.put("is_auto", "0");
            }
        }

        if (attributes != null && !attributes.isEmpty()) {
            Iterator iterator = attributes.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                values.put((String) entry.getKey(), (String) entry.getValue());
            }
        }

        values.put("env", String.valueOf(config.env));
        values.put("order", String.valueOf(this.showOrder));
        TGSDK.SendCounter(eventName, values, true);
    }

    /**
     * Shorthand for a displayed event; used for clicks, closes, skips, completions and finishes.
     */
    private void sendAdCounterWithSDK(TGSDKADConfig config, String eventName, ITGSDKAD adSDK, Map<String, String> attributes) {
        this.sendAdCounter(config, eventName, true, adSDK, attributes);
    }

    /**
     * Counts ad_addeny with display 0 for a known scene; unknown scenes are ignored.
     */
    public void reportADRejected(String scene) {
        TGSDKADConfig conf = this.sceneConfigs.get(scene);
        if (conf != null) {
            this.sendAdCounter(conf, "ad_addeny", false, null, null);
        }

    }

    /**
     * adPreShown is set only for a known scene, so an unknown scene leaves the next show free to
     * report its own ad_adshow.
     */
    private void reportAdShow(String scene, boolean isShow) {
        TGSDKADConfig conf = this.sceneConfigs.get(scene);
        if (conf != null) {
            this.adPreShown = true;
            this.sendAdCounter(conf, "ad_adshow", isShow, null, null);
        }

    }

    /**
     * Lets the app report the intent to show before calling show; the event carries display and
     * is_auto 0, and the next show or showCPView skips its own ad_adshow because adPreShown is
     * set.
     */
    public void reportADPreShow(String scene) {
        this.reportAdShow(scene, false);
    }

    /**
     * Refreshes an expired level record, then returns the first listed adapter that exists and can
     * show, storing its position for updateLevelRecord. Example: with [A, B] where A is not ready
     * and B is, it returns B and levelIndex becomes 1; null when no entry is ready.
     */
    private ITGSDKAD pickLevelSDK(TGSDKADConfig config) {
        if (this.levelAd == null) {
            return null;
        } else {
            this.levelAd.refreshIfExpired();
            if (!this.levelAd.hasShowList()) {
                return null;
            } else {
                List list = this.levelAd.getShowList();
                if (list != null && list.size() != 0) {
                    for (int i = 0; i < list.size(); ++i) {
                        String sdkName = (String) list.get(i);
                        ITGSDKAD result = this.getADSDK(sdkName);
                        if (result != null && result.couldShow(config)) {
                            this.levelIndex = i;
                            TGSDKUtil.debug("levelAD choose : " + result.name() + " at " + String.valueOf(i));
                            return result;
                        }

                        TGSDKUtil.debug("levelAD not choose : " + sdkName);
                    }

                    return null;
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Callers must check that tailAd is non-null first, as show does. One entry: that adapter when
     * ready; several: a uniform random pick among the ready ones; null when none is ready.
     * Example: [A, B, C] with B not ready gives A or C with even odds.
     */
    private ITGSDKAD pickTailSDK(TGSDKADConfig config) {
        List<String> list = this.tailAd.getList();
        if (list != null && !list.isEmpty()) {
            int length = list.size();
            if (1 == length) {
                String sdkName = list.get(0);
                ITGSDKAD result = this.getADSDK(sdkName);
                if (result != null && result.couldShow(config)) {
                    TGSDKUtil.debug("tailAD choose : " + sdkName);
                    return result;
                }
            } else {
                ArrayList<ITGSDKAD> avaList = new ArrayList<ITGSDKAD>(length);

                for (String sdkName : list) {
                    ITGSDKAD adSDK = this.getADSDK(sdkName);
                    if (adSDK != null && adSDK.couldShow(config)) {
                        avaList.add(adSDK);
                    }
                }

                int avaCount = avaList.size();
                if (1 == avaCount) {
                    ITGSDKAD result = avaList.get(0);
                    TGSDKUtil.debug("tailAD choose : " + result.name());
                    return result;
                }

                if (avaCount > 1) {
                    Random rand = new Random();
                    ITGSDKAD result = avaList.get(rand.nextInt(avaCount));
                    TGSDKUtil.debug("tailAD choose : " + result.name());
                    return result;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Asks each adapter named in adflow for a price through checkPrice; adapters that return null
     * drop out and the highest price wins. Example: A at 3 and B at 5 give B. Null when adflow is
     * missing or empty, or when no adapter offers a price.
     */
    private ITGSDKAD pickFlowSDK(TGSDKADConfig config) {
        ITGSDKAD result = null;
        TGSDKADFlow.AdFlow sdkAdFlow = null;
        ArrayList<TGSDKADFlow.AdFlow> flowSDKList = new ArrayList<TGSDKADFlow.AdFlow>();
        if (this.adflow != null && this.adflow.adflow != null && this.adflow.adflow.size() != 0) {
            Set adMapping = this.adflow.adflow.keySet();

            for (Iterator i = adMapping.iterator(); i.hasNext(); ) {
                String sdkName = (String) i.next();
                ITGSDKAD flowSdk = this.getADSDK(sdkName);
                TGSDKADFlow.AdFlow flow;
                if (flowSdk != null && (flow = flowSdk.checkPrice(config)) != null) {
                    flowSDKList.add(flow);
                }
            }

            if (flowSDKList.size() == 1) {
                sdkAdFlow = flowSDKList.get(0);
                result = this.getADSDK(sdkAdFlow.name);
            } else if (flowSDKList.size() > 1) {
                // highest price first
                Collections.sort(flowSDKList, new Comparator<TGSDKADFlow.AdFlow>() {
                    @Override
                    public final int compare(TGSDKADFlow.AdFlow af, TGSDKADFlow.AdFlow bf) {
                        return (int) (bf.price - af.price);
                    }
                });
                sdkAdFlow = flowSDKList.get(0);
                result = this.getADSDK(sdkAdFlow.name);
            }

            if (result != null) {
                TGSDKUtil.debug("flowAD:  Winsdk name is " + sdkAdFlow.name + " and price is " + sdkAdFlow.price);
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Chooses an adapter from the scene's weighted content map, using the no-wifi map when
     * TGSDK.isWIFI() is 0 and that map is non-empty. Candidates must exist, have numeric weight
     * and platform, and pass couldShow; banner scenes also skip adapters in bannerPrison or
     * already holding a banner. With no candidate, a positive backfill picks a random ready CP
     * adapter from any scene.
     */
    private ITGSDKAD pickContentSDK(TGSDKADConfig config) {
        ITGSDKAD returnSDK = null;
        if ((config.adcontent == null || config.adcontent.size() == 0) && (config.adcontent_nowifi == null || config.adcontent_nowifi.isEmpty())) {
            return null;
        }

        int offset = 0;
        int priority = 0;
        int hiPriority = -1;
        String hiSdkName = null;
        Map adMapping = config.adcontent;
        if (TGSDK.isWIFI() == 0 && config.adcontent_nowifi != null && !config.adcontent_nowifi.isEmpty()) {
            adMapping = config.adcontent_nowifi;
        }

        if (adMapping == null) {
            return null;
        }

        Iterator ite = adMapping.keySet().iterator();
        HashMap<String, Integer> matchedSDKs = new HashMap<String, Integer>();
        // Once the prison holds as many names as the map, every candidate would be skipped, so it
        // is emptied to give all adapters another try.
        if (config.type == TGAdType.TGAdType3rdBanner && bannerPrison.size() >= adMapping.size()) {
            bannerPrison.clear();
        }

        while (ite.hasNext()) {
            String sdkName = (String) ite.next();
            ITGSDKAD adSDK = this.getADSDK(sdkName);
            if (adSDK == null) {
                continue;
            }

            Integer percent = null;

            try {
                // Weights are multiplied by 100; a non-numeric weight skips the adapter, and so
                // does a negative one below.
                percent = Integer.parseInt((String) adMapping.get(sdkName)) * 100;
            } catch (NumberFormatException numberFormatException) {
                continue;
            }

            if (percent < 0) {
                continue;
            }

            String sdkPlatformID = adSDK.platformId();

            try {
                // An adapter with platformId 0 is dropped at weight 0; any other adapter stays a
                // candidate at weight 0 but then wins only when no matched adapter has a positive
                // weight. A non-numeric platformId skips the adapter.
                if (Integer.parseInt(sdkPlatformID) == 0 && 0 == percent) {
                    continue;
                }
            } catch (NumberFormatException numberFormatException) {
                continue;
            }

            if (config.type == TGAdType.TGAdType3rdBanner && bannerPrison.containsKey(sdkName)
                    || config.type == TGAdType.TGAdType3rdBanner && bannerSDKSet.containsKey(sdkName)) {
                continue;
            }

            if (adSDK.couldShow(config)) {
                priority += percent;
                matchedSDKs.put(sdkName, percent);
                if (percent > hiPriority) {
                    hiPriority = percent;
                    hiSdkName = sdkName;
                }
            } else if (config.type == TGAdType.TGAdType3rdBanner) {
                bannerPrison.put(sdkName, true);
            }
        }

        int matchedCount = matchedSDKs.size();
        // No banner candidate at all empties the prison, so the next call starts with every
        // adapter again.
        if (config.type == TGAdType.TGAdType3rdBanner && 0 == matchedCount) {
            bannerPrison.clear();
        }

        if (matchedCount > 0) {
            // A positive chooseType skips the draw and takes the highest weight; on a tie the
            // first one met in map order wins.
            if (config.chooseType > 0 && hiSdkName != null) {
                return this.getADSDK(hiSdkName);
            }

            // weighted random choice, plain random choice when all weights are zero
            Random rand = new Random();
            Iterator<Map.Entry<String, Integer>> entries = matchedSDKs.entrySet().iterator();
            int rv;
            // Example: weights A 40 and B 60 become 4000 and 6000 with priority 10000; rv =
            // nextInt(10000) lands in A's band [0, 4000) or B's [4000, 10000), taken in HashMap
            // order, so A wins 40% of draws. When every weight is 0, rv = nextInt(matchedCount)
            // picks by position instead.
            if (priority == 0) {
                rv = rand.nextInt(matchedCount);
            } else {
                rv = rand.nextInt(priority);
            }

            int index = 0;
            while (entries.hasNext()) {
                Map.Entry<String, Integer> kv = entries.next();
                String key = kv.getKey();
                Integer value = kv.getValue();
                // A single candidate wins outright, whatever rv is.
                if (1 == matchedCount || priority == 0 && rv == index || offset <= rv && rv < offset + value) {
                    return this.getADSDK(key);
                }

                offset += value;
                index++;
            }

            return returnSDK;
        }

        // Backfill runs only when no content adapter matched; cpSDKMap holds one CP adapter per CP
        // scene, so any of them may fill another scene.
        if (!this.cpSDKMap.isEmpty() && config.backfill > 0) {
            ArrayList<ITGSDKAD> cpValues = new ArrayList<ITGSDKAD>();

            for (Map.Entry<String, ITGSDKAD> entry : this.cpSDKMap.entrySet()) {
                ITGSDKAD v = entry.getValue();
                if (v.couldShow(config)) {
                    cpValues.add(v);
                }
            }

            int cpCount = cpValues.size();
            if (1 == cpCount) {
                returnSDK = cpValues.get(0);
            } else if (cpCount > 0) {
                Random rand = new Random();
                returnSDK = cpValues.get(rand.nextInt(cpCount));
            }
        }

        return returnSDK;
    }

    /**
     * Reports whether show could proceed, without showing: it checks preload, no-network mode, the
     * scene, isab, the CP adapter for CP scenes, a named adapter, the tail list once its limit is
     * reached, the level list, then the content map and backfill. Price flow and the any-ready
     * fallback that show also tries are not consulted.
     */
    public TGAdStatus getADStatus(String scene, String sdkName) {
        if (!this.preloaded) {
            TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : You have not preloaded, Please call TGSDK.preloadAd");
            return TGAdStatus.TGADNotPreload;
        }

        // The no-network status needs enableNoNetworkMode set to yes in any case and
        // TGSDK.isWIFI() returning 2.
        String noNetworkMode = this.getFromSGPROMO("enableNoNetworkMode");
        if (noNetworkMode != null && noNetworkMode.equalsIgnoreCase("yes") && 2 == TGSDK.isWIFI()) {
            return TGAdStatus.TGADNoNetwork;
        }

        TGSDKADConfig config = this.sceneConfigs.get(scene);
        if (config == null) {
            TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : This scene not belong this app");
            return TGAdStatus.TGADConfigNotFound;
        }

        if (config.isab == 0) {
            TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : AD Config isab == 0");
            return TGAdStatus.TGADIsABTest;
        }

        if (config.type == TGAdType.TGAdTypeCP) {
            ITGSDKAD cpSDK = this.cpSDKMap.get(config.scene);
            if (cpSDK != null && cpSDK.couldShow(config)) {
                return TGAdStatus.TGADIsOK;
            }
            TGSDKUtil.warning("[ " + scene + " ] not ready");
            return TGAdStatus.TGADNotReady;
        }

        // A named adapter decides alone; a name with no adapter falls through to the scene's own
        // lists.
        if (sdkName != null) {
            ITGSDKAD adSDK = this.getADSDK(sdkName);
            if (adSDK != null) {
                if (adSDK.couldShow(config)) {
                    return TGAdStatus.TGADIsOK;
                }

                return TGAdStatus.TGADNotReady;
            }
        }

        if (this.tailAd != null && this.tailAd.isLimitReached()) {
            List<String> tailNames = this.tailAd.getList();
            if (tailNames != null && !tailNames.isEmpty()) {
                for (String name : tailNames) {
                    ITGSDKAD adSDK = this.getADSDK(name);
                    if (adSDK != null && adSDK.couldShow(config)) {
                        return TGAdStatus.TGADIsOK;
                    }
                }
            }
        }

        if (this.levelAd != null && this.levelAd.hasShowList()) {
            List levelNames = this.levelAd.getShowList();
            if (levelNames != null && levelNames.size() > 0) {
                for (int i = 0; i < levelNames.size(); ++i) {
                    ITGSDKAD adSDK = this.getADSDK((String) levelNames.get(i));
                    if (adSDK != null && adSDK.couldShow(config)) {
                        return TGAdStatus.TGADIsOK;
                    }
                }
            }
        }

        if (config.adcontent == null && config.adcontent_nowifi == null) {
            TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : AD Content is null");
            return TGAdStatus.TGADNotReady;
        }

        if (config.adcontent != null && !config.adcontent.isEmpty() || config.adcontent_nowifi != null && !config.adcontent_nowifi.isEmpty()) {
            Map adMapping = config.adcontent;
            if (TGSDK.isWIFI() == 0 && config.adcontent_nowifi != null && !config.adcontent_nowifi.isEmpty()) {
                adMapping = config.adcontent_nowifi;
            }

            // Same prison reset as in pickContentSDK, so this status check and the next pick see
            // the same candidates.
            if (config.type == TGAdType.TGAdType3rdBanner && bannerPrison.size() >= adMapping.size()) {
                bannerPrison.clear();
            }

            for (Map.Entry kv : (Set<Map.Entry>) adMapping.entrySet()) {
                String name = (String) kv.getKey();
                ITGSDKAD adSDK = this.getADSDK(name);
                if (adSDK == null) {
                    continue;
                }

                int platformID;
                try {
                    platformID = Integer.parseInt(adSDK.platformId());
                } catch (NumberFormatException numberFormatException) {
                    continue;
                }

                // Candidate rules follow pickContentSDK: non-numeric or negative weight or
                // platform skips the adapter, and so does platform 0 at weight 0.
                if (platformID >= 0) {
                    int percent;
                    try {
                        percent = Integer.parseInt((String) kv.getValue());
                    } catch (NumberFormatException numberFormatException) {
                        percent = -1;
                    }

                    if (percent >= 0 && (platformID != 0 || percent != 0)) {
                        if (config.type == TGAdType.TGAdType3rdBanner && bannerPrison.containsKey(name)) {
                            TGSDKUtil.debug(name + " in bannerPrison");
                            continue;
                        }

                        if (config.type == TGAdType.TGAdType3rdBanner && bannerSDKSet.containsKey(name)) {
                            TGSDKUtil.debug(name + " in bannerSDKSet");
                            continue;
                        }

                        if (adSDK.couldShow(config)) {
                            return TGAdStatus.TGADIsOK;
                        }

                        if (config.type == TGAdType.TGAdType3rdBanner) {
                            bannerPrison.put(name, true);
                        }
                    }
                }
            }

            // A banner scene reports OK once the loop ends without a ready adapter, after emptying
            // the prison so the next pick starts over.
            if (config.type == TGAdType.TGAdType3rdBanner) {
                bannerPrison.clear();
                return TGAdStatus.TGADIsOK;
            }

            // Backfill counts only when the scene's backfill is positive and a CP adapter of any
            // scene can show.
            if (config.backfill > 0 && this.cpSDKMap != null && !this.cpSDKMap.isEmpty()) {
                for (ITGSDKAD cpSDK : this.cpSDKMap.values()) {
                    if (cpSDK.couldShow(config)) {
                        return TGAdStatus.TGADIsOK;
                    }
                }
            }

            TGSDKUtil.warning("[ " + scene + " ] not ready");
            return TGAdStatus.TGADNotReady;
        }

        TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : AD Content count == 0");
        return TGAdStatus.TGADNotReady;
    }

    public TGAdStatus getADStatus(String scene) {
        return this.getADStatus(scene, null);
    }

    /**
     * True only for TGADIsOK; every other status, including the not-preloaded and no-network ones,
     * gives false.
     */
    public boolean couldShow(String scene, String sdkName) {
        return TGAdStatus.TGADIsOK == this.getADStatus(scene, sdkName);
    }

    public boolean couldShow(String scene) {
        return this.couldShow(scene, null);
    }

    public void setADListener(ITGADListener l) {
        this.adListener = l;
    }

    public void setRewardVideoADListener(ITGRewardVideoADListener l) {
        this.rewardVideoListener = l;
    }

    public void setBannerADListener(ITGBannerADListener l) {
        this.bannerListener = l;
    }

    public void setMonitorListener(ITGADMonitorListener l) {
        this.monitorListener = l;
    }

    /**
     * Picks and shows one adapter for the scene. The chain is: the scene's CP adapter, the named
     * adapter, the tail list once its limit is reached or else the level list for video and reward
     * scenes, then price flow, the weighted content map and finally any ready adapter in sdkMap.
     * The adapter's callbacks are wrapped to count events and update state before relaying them to
     * the app.
     */
    public synchronized void show(final Activity context, final String scene, final String objectSDKName) {
        // Cleared first so a rejected show leaves no stale adapter for onADSkip or sendAdCounter
        // to use.
        this.currentSDK = null;
        this.currentConfig = null;
        final TGSDKADConfig config = this.sceneConfigs.get(scene);
        boolean adShowLock = false;
        if (!this.showLockEnabled) {
            adShowLock = false;
        } else {
            // The lock holds while showLocked is set and no more than 60 timestamp units have
            // passed since the last full-screen show; a close, click or show failure releases it
            // earlier, and banner scenes ignore it.
            long curTs = TGSDKUtil.getNowTimestamp();
            long ts = curTs - this.showStartTime;
            if (this.showLocked && ts <= 60L) {
                adShowLock = true;
            } else {
                adShowLock = false;
            }
        }

        if (adShowLock && (config == null || config.type != TGAdType.TGAdType3rdBanner)) {
            TGSDKUtil.warning("Can not to show AD because : AD is showing");
            return;
        }

        if (!this.preloaded) {
            TGSDKUtil.warning("Can not to show AD [ " + scene + " ] because : You have not preloaded, Please call TGSDK.preloadAd");
            return;
        }

        // Same no-network rule as getADStatus, but here the app hears it as a show failure.
        String noNetworkMode = this.getFromSGPROMO("enableNoNetworkMode");
        if (noNetworkMode != null && noNetworkMode.equalsIgnoreCase("yes") && 2 == TGSDK.isWIFI()) {
            String output = "Can not show AD [ " + scene + " ] because : Enable no network model and realy no network";
            TGSDKUtil.warning(output);
            this.onShowFailed("", output);
            return;
        }

        // Scenes with isab 0 skip the whole chain and end in the failure branch at the bottom.
        if (config != null && config.isab != 0) {
            ITGSDKAD workSDK = null;
            if (TGAdType.TGAdTypeCP == config.type) {
                workSDK = this.cpSDKMap.get(config.scene);
            } else if (objectSDKName != null) {
                workSDK = this.getADSDK(objectSDKName);
            } else if (config.type == TGAdType.TGAdType3rdAward || config.type == TGAdType.TGAdType3rdVideo) {
                if (this.tailAd != null && this.tailAd.isLimitReached()) {
                    TGSDKUtil.debug("tailAD");
                    workSDK = this.pickTailSDK(config);
                } else {
                    TGSDKUtil.debug("levelAD");
                    workSDK = this.pickLevelSDK(config);
                }
            }

            // Each picker returns null when it has nothing ready, so the next one is tried.
            if (workSDK == null) {
                TGSDKUtil.debug("flowAD");
                workSDK = this.pickFlowSDK(config);
            }

            if (workSDK == null) {
                workSDK = this.pickContentSDK(config);
            }

            // Last resort: the first adapter in sdkMap whose couldShow passes for this config, in
            // HashMap order.
            if (workSDK == null && this.sdkMap != null && this.sdkMap.size() > 0) {
                for (ITGSDKAD sdk : this.sdkMap.values()) {
                    if (sdk.couldShow(config)) {
                        workSDK = sdk;
                        break;
                    }
                }
            }

            // Without an app listener the failure is neither counted nor reported; the show just
            // returns.
            if (workSDK == null) {
                if (this.adListener != null) {
                    String output = "Can not to show AD because : Scene " + scene + " SDK is null";
                    TGSDKUtil.warning(output);
                    this.reportAdEventPlain(workSDK, scene, output);
                    this.onShowFailed("", "Scene " + scene + " SDK is null");
                }
                return;
            }

            // Skips ad_adshow when reportADPreShow already sent it; banner shows report display 0.
            if (!this.adPreShown) {
                this.reportAdShow(scene, config.type != TGAdType.TGAdType3rdBanner);
            }

            this.adPreShown = false;
            // A banner needs a free adapter and a BannerAd from setBannerConfig that holds no ad
            // yet; the adapter is then marked busy in bannerSDKSet until onBannerClose.
            if (config.type == TGAdType.TGAdType3rdBanner) {
                if (bannerSDKSet.containsKey(workSDK.name())) {
                    TGSDKUtil.warning("Can not to show AD because : Banner SDK " + workSDK.name() + " is working");
                    return;
                }

                BannerAd banner = banners.get(scene);
                if (null == banner) {
                    TGSDKUtil.warning("Please call TGSDK.setBannerConfig first!!!");
                    return;
                }
                if (null != banner.getAd()) {
                    TGSDKUtil.warning("Banner ad is showing: " + config.scene);
                    return;
                }

                banner.setAd(workSDK);
                bannerSDKSet.put(workSDK.name(), true);
                TGSDKUtil.debug("Banner will show [" + workSDK.name() + "] " + String.valueOf(banner.getLayoutParams().width) + " x " + String.valueOf(banner.getLayoutParams().height) + " at (" + String.valueOf(banner.getLayoutParams().leftMargin) + ", " + String.valueOf(banner.getLayoutParams().topMargin) + ")");
            }

            String willShow = "Will to show : " + workSDK.name();
            TGSDKUtil.debug(willShow);
            // In the debug environment a toast names the chosen adapter; a toast failure is only
            // logged.
            if (TGSDK.getInstance().debugEnv) {
                try {
                    Toast.makeText(context.getApplicationContext(), willShow, Toast.LENGTH_SHORT).show();
                } catch (Exception toastEx) {
                    toastEx.printStackTrace();
                }
            }

            final ITGSDKAD finalSdk = workSDK;
            // Every adapter callback goes through this wrapper, which counts the event and updates
            // show state before calling the matching relay method here.
            ITGADListener listener = new ITGADListener() {
                @Override
                public final void onShowSuccess(String adName) {
                    TGSDKAD.this.adShowing = true;
                    TGSDKAD.this.onShowSuccess(adName);
                    reportADTest(config, adName, "SHOWADSUCCESS", adName, scene, "");
                    // For video and reward shows the show is recorded in the database, sent later
                    // as show_ad_times, the used level entry is removed, and tail adapters are
                    // preloaded once the limit is hit.
                    if (null != TGSDKAD.this.currentConfig && (TGSDKAD.this.currentConfig.type == TGAdType.TGAdType3rdAward || TGSDKAD.this.currentConfig.type == TGAdType.TGAdType3rdVideo)) {
                        TGDatabaseHelper.getInstance().addNewShowAD(adName);
                        updateLevelRecord(TGSDKAD.this.levelIndex, true);
                        preloadTailSDKs(context, TGSDKAD.this.currentConfig);
                    }

                    // Runs after every successful show, so the show count and elapsed time decide
                    // when the config is fetched again.
                    checkRepreload(context);
                }

                @Override
                public final void onShowFailed(String adName, String error) {
                    // A failure releases the lock, counts a view error and clears levelIndex
                    // without removing the level entry, so that adapter is tried again next time.
                    TGSDKAD.this.showLocked = false;
                    TGSDKAD.this.adShowing = false;
                    TGSDKAD.this.reportAdEventPlain(finalSdk, scene, "3rd AD SDK Error");
                    TGSDKAD.this.onShowFailed(adName, error);
                    reportADTest(config, adName, "SHOWADFAILED", adName, scene, error);
                    updateLevelRecord(TGSDKAD.this.levelIndex, false);
                }

                @Override
                public final void onADComplete(String adName) {
                    // Completion is counted only for video and reward shows; other types send
                    // nothing.
                    boolean isVideo = null != TGSDKAD.this.currentConfig && (TGSDKAD.this.currentConfig.type == TGAdType.TGAdType3rdAward || TGSDKAD.this.currentConfig.type == TGAdType.TGAdType3rdVideo);
                    if (isVideo) {
                        sendAdCounterWithSDK(config, "ad_adcomplete", finalSdk, null);
                        TGSDKAD.this.onADComplete(adName);
                        reportADTest(config, adName, "ADCOMPLETE", adName, scene, "");
                    }
                }

                @Override
                public final void onADClick(String adName) {
                    // A click releases the show lock, so the app can start another show while this
                    // one is still open.
                    TGSDKAD.this.showLocked = false;
                    if (config.type == TGAdType.TGAdTypeCP) {
                        TGSDKAD.this.sendAdCounterWithSDK(config, "cp_adclick", finalSdk, null);
                    } else {
                        TGSDKAD.this.sendAdCounterWithSDK(config, "ad_adclick", finalSdk, null);
                    }

                    TGSDKAD.this.onADClick(adName);
                    reportADTest(config, adName, "ADCLICK", adName, scene, "");
                }

                @Override
                public final void onADClose(String adName) {
                    TGSDKAD.this.showLocked = false;
                    long playTime;
                    // playtime is counted only when the adapter reported show success; e.g. a
                    // start at 100 and a close at 130 send ad_adfinish with playtime 30 and bykill
                    // no.
                    if (TGSDKAD.this.adShowing && TGSDKAD.this.showStartTime > 0L
                            && (playTime = TGSDKUtil.getNowTimestamp() - TGSDKAD.this.showStartTime) > 0L) {
                        TGSDKUtil.debug(adName + " has finished an AD with " + String.valueOf(playTime) + "seconds.");
                        HashMap<String, String> extend = new HashMap<String, String>();
                        extend.put("playtime", String.valueOf(playTime));
                        extend.put("bykill", "no");
                        if (adName != null) {
                            extend.put("adname", adName);
                        }

                        TGSDKAD.this.sendAdCounterWithSDK(config, "ad_adfinish", finalSdk, extend);
                    }

                    TGSDKAD.this.adShowing = false;
                    TGSDKAD.this.onADClose(adName);
                    reportADTest(config, adName, "ADCLOSE", adName, scene, "");
                }
            };
            ITGRewardVideoADListener rewardVideoADListener = new ITGRewardVideoADListener() {
                @Override
                public final void onADAwardSuccess(String adName) {
                    TGSDKAD.this.onADAwardSuccess(adName);
                    reportADTest(config, adName, "ADAWARDSUCCESS", adName, scene, "");
                }

                @Override
                public final void onADAwardFailed(String adName, String error) {
                    TGSDKAD.this.onADAwardFailed(adName, error);
                    reportADTest(config, adName, "ADAWARDFAILED", adName, scene, error);
                }
            };

            // Banner events are relayed and counted here; the first load of a BannerAd sends
            // is_first_view 1, later refreshes 0.
            ITGBannerADListener bannerADListener = new ITGBannerADListener() {
                @Override
                public final void onBannerLoaded(String scene, String adName) {
                    TGSDKAD.this.onBannerLoaded(scene, adName);
                    reportADTest(config, adName, "BANNERLOADED", adName, scene, "");
                    BannerAd banner = banners.get(scene);
                    if (banner != null) {
                        Map<String, String> ext = new HashMap<String, String>(1);
                        if (banner.isShown()) {
                            ext.put("is_first_view", "0");
                        } else {
                            banner.setShown(true);
                            ext.put("is_first_view", "1");
                        }
                        reportAdEvent(banner.getAd(), scene, null, ext);
                    }
                }

                @Override
                public final void onBannerFailed(String scene, String adName, String error) {
                    TGSDKAD.this.onBannerFailed(scene, adName, error);
                    reportADTest(config, adName, "BANNERFAILED", adName, scene, error);
                    BannerAd banner = banners.get(scene);
                    // A banner failure counts as a view error only before the banner's first
                    // successful load.
                    if (banner != null && !banner.isShown()) {
                        reportAdEventPlain(finalSdk, scene, error);
                    }
                }

                @Override
                public final void onBannerClick(String scene, String adName) {
                    TGSDKAD.this.onBannerClick(scene, adName);
                    reportADTest(config, adName, "BANNERCLICK", adName, scene, "");
                    sendAdCounterWithSDK(config, "ad_adclick", finalSdk, null);
                }

                @Override
                public final void onBannerClose(String scene, String adName) {
                    TGSDKAD.this.onBannerClose(scene, adName);
                    reportADTest(config, adName, "BANNERCLOSE", adName, scene, "");
                }
            };

            workSDK.setADListener(listener);
            workSDK.setRewardVideoADListener(rewardVideoADListener);
            workSDK.setBannerADListener(bannerADListener);
            // order in every counter from here on carries this new value, including the view
            // reported next.
            ++this.showOrder;
            // Banner shows leave currentSDK, currentConfig, the lock and the award flag untouched,
            // so a banner can run beside a full-screen ad.
            if (config.type != TGAdType.TGAdType3rdBanner) {
                this.currentSDK = workSDK;
                this.currentConfig = config;
                this.reportAdEventPlain(workSDK, scene, null);
                this.showStartTime = TGSDKUtil.getNowTimestamp();
                this.showLocked = this.showLockEnabled;
                this.awardSuccessReported = false;
            }

            // An adapter that throws is turned into a normal show failure through the wrapper,
            // which also releases the lock.
            try {
                workSDK.show(context, this, config);
            } catch (Exception showEx) {
                if (listener != null) {
                    listener.onShowFailed(workSDK.name(), showEx.getLocalizedMessage());
                }
            }
            return;
        }

        // Reached for an unknown scene or an isab of 0; as with the no-adapter case, nothing is
        // reported without an app listener.
        if (this.adListener != null) {
            String output;
            if (config == null) {
                output = "Can not to show AD because : Scene " + scene + " AD Config is null";
                TGSDKUtil.warning(output);
                this.onShowFailed("", output);
            } else {
                output = "Can not to show AD because : Scene " + scene + " AD Config isab == 0";
                TGSDKUtil.warning(output);
                this.onShowFailed("", output);
            }
        }
    }

    public synchronized void show(Activity context, String scene) {
        this.show(context, scene, null);
    }

    /**
     * Returns the cached image for a scene, a file named by the config's hashimg in the local
     * cache path, or null when the scene is unknown or the file is missing.
     */
    public String getCPImagePath(String scene) {
        TGSDKADConfig conf = this.sceneConfigs.get(scene);
        if (conf == null) {
            return null;
        } else {
            String cachePath = TGSDKUtil.localCachePath();
            File file = new File(cachePath, conf.hashimg);
            if (!file.exists()) {
                return null;
            } else {
                String path = file.getAbsolutePath();
                TGSDKUtil.debug("CP AD Image : " + path);
                return path;
            }
        }
    }

    /**
     * Starts one app-drawn CP view: reports ad_adshow unless reportADPreShow already did, then the
     * view itself, and opens a new click or close cycle.
     */
    public void showCPView(String scene) {
        if (!this.adPreShown) {
            this.reportAdShow(scene, true);
        }

        this.adPreShown = false;
        // A previous view that got neither click nor close is closed automatically first. Trace:
        // the earlier view left cpViewShown true, so reportCPClose skips its own showCPView, sends
        // cp_adclose and sets cpCloseReported.
        if (!this.cpClickReported && !this.cpCloseReported) {
            TGSDKUtil.debug("[Waring] You need to call TGSDK.reportCPClose:(\"" + scene + "\") or TGSDK.reportCPClick(\"" + scene + "\") when finished CP AD");
            this.reportCPClose(scene);
        }

        this.reportAdEventPlain(null, scene, null);
        this.cpViewShown = true;
        this.cpClickReported = false;
        this.cpCloseReported = false;
    }

    /**
     * Trace without a prior showCPView: the view is reported first, which clears both flags, so
     * the click is then counted. After a close on the same view, the click is only logged.
     */
    public void reportCPClick(String scene) {
        if (!this.cpViewShown) {
            TGSDKUtil.debug("[Waring] You need to call TGSDK.showCPView:(\"" + scene + "\"); when you popup CP AD");
            this.showCPView(scene);
        }

        this.cpViewShown = false;
        if (this.cpCloseReported) {
            TGSDKUtil.debug("[Waring] You has called TGSDK.reportCPClose(\"" + scene + "\") do not call TGSDK.reportCPClick(\"" + scene + "\") at same time");
        } else {
            this.cpClickReported = true;
            this.sendAdCounterWithSDK(this.sceneConfigs.get(scene), "cp_adclick", null, null);
        }
    }

    /**
     * Mirror of reportCPClick: after a click on the same view the close is only logged and no
     * cp_adclose is sent.
     */
    public void reportCPClose(String scene) {
        if (!this.cpViewShown) {
            TGSDKUtil.debug("[Waring] You need to call TGSDK.showCPView:(\"" + scene + "\"); when you popup CP AD");
            this.showCPView(scene);
        }

        this.cpViewShown = false;
        if (this.cpClickReported) {
            TGSDKUtil.debug("[Waring] You has called TGSDK.reportCPClick(\"" + scene + "\") do not call TGSDK.reportCPClose(\"" + scene + "\") at same time");
        } else {
            this.cpCloseReported = true;
            this.sendAdCounterWithSDK(this.sceneConfigs.get(scene), "cp_adclose", null, null);
        }
    }

    /**
     * Runs on the UI thread. tgcpad resolves to the scene's CP adapter; other names come from
     * sdkMap. After the first preload an existing adapter is only preloaded again, with no
     * monitor, cache cleaning or activeSDKMap update; otherwise the adapter is created if needed,
     * given the monitor listener, cleaned and preloaded.
     */
    private void preloadSDKByName(final Activity context, final String sdkName, final TGSDKADConfig config) {
        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public final void run() {
                ITGSDKAD adSDK = null;
                if (sdkName.equalsIgnoreCase("tgcpad")) {
                    adSDK = TGSDKAD.this.cpSDKMap.get(config.scene);
                } else {
                    adSDK = TGSDKAD.this.sdkMap.get(sdkName);
                    if (adSDK != null && !TGSDKAD.this.initialPreload) {
                        try {
                            adSDK.preload(context, TGSDKAD.this, config, TGSDKAD.this);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            TGSDKAD.this.sdkMap.put(sdkName, TGSDKADSDKFactory.getNullSDK(sdkName));
                        }

                        return;
                    }

                    adSDK = TGSDKAD.this.getOrCreateSDK(context, sdkName);
                }

                // A null config skips the preload even when the adapter exists or was just
                // created.
                if (adSDK != null && config != null) {
                    adSDK.setADMonitorListener(TGSDKAD.this);
                    if (TGSDKAD.this.cleanCacheEnabled) {
                        adSDK.cleanCache();
                    }

                    try {
                        adSDK.preload(context, TGSDKAD.this, config, TGSDKAD.this);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // A preload that throws puts the factory's null SDK in sdkMap under this
                        // name, so later shows skip the broken adapter.
                        TGSDKAD.this.sdkMap.put(sdkName, TGSDKADSDKFactory.getNullSDK(sdkName));
                    }

                    if (null == TGSDKAD.this.activeSDKMap) {
                        TGSDKAD.this.activeSDKMap = new HashMap<String, ITGSDKAD>(TGSDKAD.this.installedSDKCount);
                    }

                    TGSDKAD.this.activeSDKMap.put(sdkName, adSDK);
                }

            }
        });
    }

    /**
     * cpSDKMap is keyed by scene id and sdkMap by SDK name, and both are searched with the same
     * string; null when neither has it.
     */
    public ITGSDKAD getADSDK(String name) {
        ITGSDKAD result = this.cpSDKMap.get(name);
        if (result == null) {
            result = this.sdkMap.get(name);
        }

        if (result != null) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * Creates and inits an adapter the first time a name is needed. An init that throws stores the
     * factory's null SDK instead, so the name is not tried again; a null from the factory stores
     * nothing.
     */
    private ITGSDKAD getOrCreateSDK(Activity context, String name) {
        ITGSDKAD result = this.sdkMap.get(name);
        if (result == null) {
            result = TGSDKADSDKFactory.sdk(context, name);
            if (result != null) {
                try {
                    result.init(this);
                } catch (Exception ee) {
                    ee.printStackTrace();
                    result = TGSDKADSDKFactory.getNullSDK(name);
                }

                this.sdkMap.put(name, result);
            }
        }

        return result;
    }

    /**
     * Probes every name in ADPlatform.ADSDK_NAMES with checkADSDK and records the ones that pass
     * as a comma list and count; the probe objects are not kept in sdkMap.
     */
    private void installADSDKs(Activity context) {
        boolean found = false;
        StringBuilder builder = new StringBuilder();
        String[] sdkNames = ADPlatform.ADSDK_NAMES;

        for (String sdkName : sdkNames) {
            ITGSDKAD sdk = TGSDKADSDKFactory.sdk(context, sdkName, false);
            if (sdk != null && sdk.checkADSDK(this)) {
                if (found) {
                    builder.append(",");
                }

                builder.append(sdk.name());
                ++this.installedSDKCount;
                found = true;
            }
        }

        if (found) {
            this.installedSDKNames = builder.toString();
            TGSDKUtil.debug("Install AD Plugins : " + this.installedSDKNames);
        }

    }

    /**
     * While an ad is showing the receiver and showOrder are kept; each adapter in sdkMap is
     * paused, one throwing adapter not stopping the rest.
     */
    public void onPause(Activity context) {
        if (networkReceiver != null && !adShowing) {
            try {
                context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Throwable ee) {
                ee.printStackTrace();
            }
        }

        if (!adShowing) {
            showOrder = 0;
        }

        if (sdkMap != null && !sdkMap.isEmpty()) {
            Iterator iterator = sdkMap.keySet().iterator();

            while (iterator.hasNext()) {
                String sdkName = (String) iterator.next();
                ITGSDKAD sdk = this.getADSDK(sdkName);
                if (sdk != null) {
                    try {
                        sdk.onPause(context);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Registers the shared receiver for connectivity changes when none is registered; a
     * registration error leaves it null so the next resume tries again.
     */
    public void onResume(Activity context) {
        if (networkReceiver == null) {
            try {
                networkReceiver = new NetworkChangeReceiver(context);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(networkReceiver, filter);
            } catch (Throwable exception) {
                networkReceiver = null;
            }
        }

        if (sdkMap != null && !sdkMap.isEmpty()) {
            Iterator iterator = sdkMap.keySet().iterator();

            while (iterator.hasNext()) {
                String sdkName = (String) iterator.next();
                ITGSDKAD sdk = this.getADSDK(sdkName);
                if (sdk != null) {
                    try {
                        sdk.onResume(context);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Lifecycle calls go to each adapter in sdkMap, looked up through getADSDK, each inside its
     * own try so one failing adapter does not stop the rest.
     */
    public void onStart(Activity context) {
        if (sdkMap != null && !sdkMap.isEmpty()) {
            Iterator iterator = sdkMap.keySet().iterator();

            while (iterator.hasNext()) {
                String sdkName = (String) iterator.next();
                ITGSDKAD sdk = this.getADSDK(sdkName);
                if (sdk != null) {
                    try {
                        sdk.onStart(context);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }

        }
    }

    public void onStop(Activity context) {
        if (sdkMap != null && !sdkMap.isEmpty()) {
            Iterator iterator = sdkMap.keySet().iterator();

            while (iterator.hasNext()) {
                String sdkName = (String) iterator.next();
                ITGSDKAD sdk = this.getADSDK(sdkName);
                if (sdk != null) {
                    try {
                        sdk.onStop(context);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Caches are cleaned before each adapter is destroyed, but only when enable_clean_cache was
     * not no.
     */
    public void onDestroy(Activity context) {
        if (sdkMap != null && !sdkMap.isEmpty()) {
            Iterator iterator = sdkMap.keySet().iterator();

            while (iterator.hasNext()) {
                String sdkName = (String) iterator.next();
                ITGSDKAD sdk = this.getADSDK(sdkName);
                if (sdk != null) {
                    try {
                        if (this.cleanCacheEnabled) {
                            sdk.cleanCache();
                        }

                        sdk.onDestroy(context);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }

        }
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent returnedIntent) {
        if (sdkMap != null && !sdkMap.isEmpty()) {
            Iterator iterator = sdkMap.keySet().iterator();

            while (iterator.hasNext()) {
                String sdkName = (String) iterator.next();
                ITGSDKAD sdk = this.getADSDK(sdkName);
                if (sdk != null) {
                    try {
                        sdk.onActivityResult(context, requestCode, resultCode, returnedIntent);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }

        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (sdkMap != null && !sdkMap.isEmpty()) {
            Iterator iterator = sdkMap.keySet().iterator();

            while (iterator.hasNext()) {
                String sdkName = (String) iterator.next();
                ITGSDKAD sdk = this.getADSDK(sdkName);
                if (sdk != null) {
                    try {
                        sdk.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Reads the stored JSON object of counts; a malformed value keeps the entries read before the
     * error.
     */
    private void loadTGCPADCounts() {
        if (this.prefs == null) return;
        String text = this.prefs.getString("TGCPADCount", null);
        if (text != null && text.length() != 0) {
            if (this.tgcpadCounts == null) {
                this.tgcpadCounts = new HashMap<String, Long>();
            }

            try {
                JSONObject json = new JSONObject(text);
                Iterator iterator = json.keys();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    long value = json.getLong(key);
                    this.tgcpadCounts.put(key, value);
                }
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }

        }
    }

    /**
     * Writes the whole map as one JSON string with commit, which blocks until stored; an empty map
     * writes nothing.
     */
    private void saveTGCPADCounts() {
        if (tgcpadCounts != null && !tgcpadCounts.isEmpty()) {
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    try {
                        JSONObject json = new JSONObject();
                        Iterator iterator = tgcpadCounts.entrySet().iterator();

                        while (iterator.hasNext()) {
                            Map.Entry kv = (Map.Entry) iterator.next();
                            json.put((String) kv.getKey(), ((Long) kv.getValue()).longValue());
                        }

                        editor.putString("TGCPADCount", json.toString());
                        editor.commit();
                    } catch (JSONException jsonEx) {
                        jsonEx.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Increments and stores the count for adName, starting at 1. Example: a stored 4 becomes 5 and
     * 5 is returned; every call writes preferences.
     */
    public long countTGCPAD(String adName) {
        if (this.tgcpadCounts == null) {
            this.tgcpadCounts = new HashMap<String, Long>();
        }

        Long count = this.tgcpadCounts.get(adName);
        if (count == null) {
            this.tgcpadCounts.put(adName, 1L);
            this.saveTGCPADCounts();
            return 1L;
        } else {
            this.tgcpadCounts.put(adName, count + 1L);
            this.saveTGCPADCounts();
            return count + 1L;
        }
    }

    /**
     * A count of 0 is ignored, so this cannot reset an entry to zero.
     */
    public void setTGCPADCount(String adName, long count) {
        if (0L == count) return;
        if (tgcpadCounts == null) {
            tgcpadCounts = new HashMap<String, Long>();
        }
        tgcpadCounts.put(adName, count);
        saveTGCPADCounts();
    }

    /**
     * Returns 0 for an unknown name or when nothing is stored.
     */
    public long getTGCPADCount(String adName) {
        if (this.tgcpadCounts != null && !this.tgcpadCounts.isEmpty()) {
            Long count = this.tgcpadCounts.get(adName);
            return count == null ? 0L : count.longValue();
        } else {
            return 0L;
        }
    }

    /**
     * Looks up a parameter in the scene's params_value map; null for an unknown scene, a missing
     * map or a missing key.
     */
    public Object parameterFromScene(String scene, String paramsKey) {
        Object result = null;
        if (this.sceneConfigs != null) {
            TGSDKADConfig conf = this.sceneConfigs.get(scene);
            if (conf != null && conf.params_value != null) {
                result = conf.params_value.get(paramsKey);
            }
        }

        return result;
    }

    /**
     * False when no filter was read from cache during preload.
     */
    public boolean isInSelfHealingFilter(String crashDigest) {
        return this.selfHealingFilter == null || this.selfHealingFilter.isEmpty() ? false : this.selfHealingFilter.containsKey(crashDigest);
    }

    /**
     * Finds the crash digest whose "|"-separated fragments occur in the stack, takes the first
     * match in Hashtable order, and writes the stored filter plus that digest back to the cache
     * file. Example: a value "Foo.bar|Baz" matches any stack containing "Baz". Returns the digest,
     * or null when nothing matches or no crash map was loaded.
     */
    public String updateSelfHealingFilterByCrashStack(String stack) {
        if (this.selfHealingCrashMap != null && !this.selfHealingCrashMap.isEmpty()) {
            String crashDigest = null;

            // the first entry whose "|"-separated segments occur in the stack names the crash
            for (Map.Entry<String, String> crashEntry : this.selfHealingCrashMap.entrySet()) {
                try {
                    String v = crashEntry.getValue();
                    String[] segments = v.split("\\|");

                    for (String segment : segments) {
                        // Empty fragments, as in "a||b", are skipped so they cannot match every
                        // stack.
                        if (!TextUtils.isEmpty(segment) && stack.contains(segment)) {
                            crashDigest = crashEntry.getKey();
                            break;
                        }
                    }

                    if (TextUtils.isEmpty(crashDigest)) {
                        continue;
                    }
                } catch (Exception stackEx) {
                    continue;
                }

                break;
            }

            if (TextUtils.isEmpty(crashDigest)) {
                return null;
            } else {
                try {
                    JSONObject json = new JSONObject();
                    // Only the cache file gains the new digest; selfHealingFilter in memory
                    // changes when the next preload reads the file again.
                    if (this.selfHealingFilter != null && !this.selfHealingFilter.isEmpty()) {
                        for (Map.Entry<String, String> entry : this.selfHealingFilter.entrySet()) {
                            try {
                                json.put(entry.getKey(), entry.getValue());
                            } catch (Exception exception) {
                            }
                        }
                    }

                    try {
                        json.put(crashDigest, crashDigest);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    String content = json.toString();
                    TGSDKUtil.debug("Upgrade Self-Healing filter : " + content);
                    TGSDKUtil.writeToTGCache("selfhealing.1.8.2.json", content);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                return crashDigest;
            }
        } else {
            return null;
        }
    }

    /**
     * The close runs on the UI thread; a scene without setBannerConfig only logs.
     */
    public void closeBanner(final Activity activity, String scene) {
        TGSDKUtil.warning("Android  closeBanner: " + scene);
        final BannerAd banner = banners.get(scene);
        if (banner != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    banner.close(activity);
                }
            });
        } else {
            TGSDKUtil.warning("No banner[" + scene + "] to close");
        }
    }

    /**
     * Attaches the app's banner view to the scene's BannerAd; ignored when setBannerConfig has not
     * run for that scene.
     */
    public void setBannerView(Activity activity, View bannerView, String scene) {
        BannerAd banner = banners.get(scene);
        if (banner != null) {
            banner.addToActivity(activity, bannerView);
        }

    }

    /**
     * Intervals outside 30 to 120 become 30, so both 20 and 200 give 30. A new BannerAd replaces
     * any earlier one for the scene.
     */
    public void setBannerConfig(String scene, TGBannerType type, FrameLayout.LayoutParams params, int refreshInterval) {
        if (refreshInterval < 30 || refreshInterval > 120) {
            TGSDKUtil.warning("Banner interval should in 30-120s, please check it");
            refreshInterval = 30;
        }

        banners.put(scene, new BannerAd(scene, type, params, refreshInterval));
        // the adapters read the banner type and interval from the scene's config
        TGSDKADConfig config = sceneConfigs.get(scene);
        if (null != config) {
            config.bannerType = type;
            config.bannerInterval = refreshInterval;
        }
    }

    /**
     * A successful banner load empties the prison so every adapter is eligible for the next pick.
     */
    @Override
    public void onBannerLoaded(final String scene, final String adName) {
        bannerPrison.clear();
        if (bannerListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    bannerListener.onBannerLoaded(scene, adName);
                }
            });
        }
    }

    /**
     * A failed banner adapter is put in prison by name, so the next pick skips it until a load
     * succeeds or the prison is reset.
     */
    @Override
    public void onBannerFailed(final String scene, final String adName, final String error) {
        if (adName != null && adName.length() > 0) {
            bannerPrison.put(adName, true);
        }

        if (bannerListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    bannerListener.onBannerFailed(scene, adName, error);
                }
            });
        }
    }

    @Override
    public void onBannerClick(final String scene, final String adName) {
        if (bannerListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    bannerListener.onBannerClick(scene, adName);
                }
            });
        }
    }

    @Override
    public void onBannerClose(final String scene, final String adName) {
        // Removing the name frees the adapter for another banner show.
        bannerSDKSet.remove(adName);
        if (bannerListener != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    bannerListener.onBannerClose(scene, adName);
                }
            });
        }
    }

    /**
     * Opens the event test view only in the debug environment with enableADTestReport set to yes
     * and a config, ad name and event present.
     */
    private void reportADTest(final TGSDKADConfig config, final String adName, final String eventName, final String sdkName, final String scene, final String error) {
        String enableTest = this.getFromSGPROMO("enableADTestReport");
        if (TGSDK.getInstance().debugEnv && enableTest != null && enableTest.equalsIgnoreCase("yes")
                && config != null && adName != null && eventName != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public final void run() {
                    TGAdUITest.openTestView(config, adName, eventName, sdkName, scene, error);
                }
            });
        }
    }

    /**
     * A successful show removes the used level entry while the index is still within the list; the
     * index is reset in both cases so a later show cannot reuse it.
     */
    private void updateLevelRecord(int index, boolean shown) {
        if (index >= 0) {
            if (this.levelAd != null && index < this.levelAd.getShowList().size() && shown) {
                this.levelAd.removeShowAt(index);
            }
            this.levelIndex = -1;
        }
    }

    /**
     * Tail adapters are preloaded again after each successful video show while isLimitHit holds.
     */
    private void preloadTailSDKs(Activity context, TGSDKADConfig config) {
        if (this.tailAd != null && this.tailAd.isLimitHit()) {
            List<String> tailNames = this.tailAd.getList();
            for (String tailAdName : tailNames) {
                this.preloadSDKByName(context, tailAdName, config);
            }
        }
    }

    /**
     * Counts a successful show and refetches the config when the count reaches expireLimit or
     * expireTime has passed since the last preload. Example with 10 and 600: the tenth show, or
     * any show at 600 or more units after the last preload, sends a new request and resets the
     * count; anything sooner only stores the count.
     */
    private void checkRepreload(Activity context) {
        long curTS = TGSDKUtil.getNowTimestamp();
        long ts = curTS - this.lastPreloadTime;
        int count = this.repreloadCount + 1;
        TGSDKUtil.debug(String.format("TGSDK repreload %d/%d %d/%d", Integer.valueOf(count), Integer.valueOf(this.expireLimit), Long.valueOf(ts), Integer.valueOf(this.expireTime)));
        if (count < this.expireLimit && ts < this.expireTime) {
            this.repreloadCount = count;
            return;
        }

        TGSDKUtil.debug("TGSDK repreload ...");
        // From here on preload results no longer reach the app listener and existing adapters are
        // only preloaded again.
        this.initialPreload = false;
        this.preloading = true;
        this.repreloadCount = 0;
        PreloadRequest request = new PreloadRequest(context, this);
        request.sceneName = "0";
        if (this.installedSDKNames == null) {
            request.sdkNames = "";
        } else {
            request.sdkNames = this.installedSDKNames;
        }

        request.listener = this.new PreloadResultCallback(context);
        request.send();
    }

    /**
     * Applies a config from the server, the cache or local fallback scenes: SDK parameters,
     * channel, country, repreload thresholds, switches, self-healing map, level, flow and tail
     * rules, then the scene configs. It finishes by preloading adapters, unless no consent status
     * is stored and the config carries a gdpr object, in which case GdprDialogRunnable receives
     * hasLevelAd and the dialog texts.
     */
    private void loadFromJSON(final Activity activity, JSONObject json) {
        try {
            // Only server data is cached: local fallback scenes carry __islocal__, and a config
            // without info is not written.
            if (json != null && json.length() > 0 && json.has("info") && !json.has("__islocal__")) {
                try {
                    TGSDKUtil.writeToTGCache("adconfig.json", json.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            boolean hasLevelAd = false;
            boolean sdkParamsLoaded = false;
            // Server SDK parameters are added only where no local value exists; an error on one
            // SDK skips just that SDK.
            if (json.has("sdk")) {
                try {
                    JSONObject sdkJson = json.getJSONObject("sdk");
                    Iterator sdkKeys = sdkJson.keys();
                    while (sdkKeys.hasNext()) {
                        String sdkName = (String) sdkKeys.next();
                        try {
                            JSONObject sdkItem = sdkJson.getJSONObject(sdkName);
                            if (sdkItem.has("params")) {
                                JSONObject params = sdkItem.getJSONObject("params");
                                Iterator paramKeys = params.keys();
                                while (paramKeys.hasNext()) {
                                    String paramKey = (String) paramKeys.next();
                                    String paramValue = String.valueOf(params.get(paramKey));
                                    // local settings win over the server ones
                                    if (TextUtils.isEmpty(TGSDK.getSDKConfig(paramKey))) {
                                        TGSDK.setSDKConfig(paramKey, paramValue);
                                    }
                                }
                            }
                        } catch (JSONException jsonEx) {
                        }
                    }
                    sdkParamsLoaded = true;
                } catch (JSONException jsonEx) {
                }
            }

            if (!sdkParamsLoaded) {
                TGSDKUtil.warning("Your AppID or Bundle ID (Package Name) is not as same as which you registed on AdPortal");
            }

            if (json.has("bundleid")) {
                try {
                    // The channel is taken only when the returned bundleid matches this app's,
                    // ignoring case.
                    if (String.valueOf(json.get("bundleid")).equalsIgnoreCase(TGSDK.getInstance().bundleID) && json.has("channelid")) {
                        TGSDK.getInstance().channelID = String.valueOf(json.get("channelid"));
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }
            }

            if (json.has("country_id")) {
                this.countryId = String.valueOf(json.get("country_id"));
            }

            // The server value applies first and the local tgsdk_preload_expire_time config then
            // overrides it; a non-numeric server value gives 600, a non-numeric local one keeps
            // the server value.
            if (json.has("expire_time")) {
                try {
                    this.expireTime = Integer.parseInt(String.valueOf(json.get("expire_time")));
                } catch (NumberFormatException numberFormatException) {
                    this.expireTime = DEFAULT_EXPIRE_TIME;
                }
            } else {
                this.expireTime = DEFAULT_EXPIRE_TIME;
            }

            String expireTimeConfig = TGSDK.getSDKConfig("tgsdk_preload_expire_time");
            if (expireTimeConfig != null) {
                try {
                    this.expireTime = Integer.parseInt(expireTimeConfig);
                } catch (NumberFormatException numberFormatException) {
                    numberFormatException.printStackTrace();
                }
            }

            // Same rules as expire_time, with tgsdk_preload_expire_limit as the local override and
            // 10 as the default.
            if (json.has("expire_limit")) {
                try {
                    this.expireLimit = Integer.parseInt(String.valueOf(json.get("expire_limit")));
                } catch (NumberFormatException numberFormatException) {
                    this.expireLimit = DEFAULT_EXPIRE_LIMIT;
                }
            } else {
                this.expireLimit = DEFAULT_EXPIRE_LIMIT;
            }

            String expireLimitConfig = TGSDK.getSDKConfig("tgsdk_preload_expire_limit");
            if (expireLimitConfig != null) {
                try {
                    this.expireLimit = Integer.parseInt(expireLimitConfig);
                } catch (NumberFormatException numberFormatException) {
                    numberFormatException.printStackTrace();
                }
            }

            // Each switch changes only when its key is present, so a later config without it keeps
            // the earlier value.
            if (json.has("enable_clean_cache")) {
                this.cleanCacheEnabled = !String.valueOf(json.get("enable_clean_cache")).equalsIgnoreCase("no");
            }

            if (json.has("enable_s2s")) {
                this.s2sEnabled = json.optString("enable_s2s").equalsIgnoreCase("yes");
            }

            if (json.has("enable_show_lock")) {
                if ("no".equalsIgnoreCase(String.valueOf(json.get("enable_show_lock")))) {
                    this.showLockEnabled = false;
                } else {
                    this.showLockEnabled = true;
                }
            }

            if (json.has("enable_more_counter")) {
                if ("yes".equalsIgnoreCase(String.valueOf(json.get("enable_more_counter")))) {
                    this.moreCounterEnabled = true;
                } else {
                    this.moreCounterEnabled = false;
                }
            }

            // A malformed entry is skipped; a non-object self_healing value clears the map.
            if (json.has("self_healing")) {
                try {
                    JSONObject selfHealing = json.getJSONObject("self_healing");
                    Iterator keys = selfHealing.keys();
                    this.selfHealingCrashMap = new Hashtable<String, String>(16);
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        try {
                            String value = selfHealing.getString(key);
                            this.selfHealingCrashMap.put(key, value);
                        } catch (JSONException jsonEx) {
                        }
                    }
                } catch (Exception ex) {
                    this.selfHealingCrashMap = null;
                }
            }

            // The level record is built only once; later configs do not replace it, even when they
            // carry a different level object.
            if (json.has("level") && this.levelAd == null) {
                try {
                    this.levelAd = new AdShowRecord(activity, json.getJSONObject("level"));
                    hasLevelAd = this.levelAd.hasShowList();
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                    this.levelAd = null;
                }
            }

            if (json.optJSONObject("adflow") != null && this.adflow == null) {
                this.adflow = new TGSDKADFlow(json.optJSONObject("adflow"));
            } else {
                this.adflow = null;
            }

            // The tail record is created once and reloaded from each config that has ad_tail; a
            // parse error drops it.
            if (json.has("ad_tail")) {
                try {
                    JSONObject tailJson = json.getJSONObject("ad_tail");
                    if (this.tailAd == null) {
                        this.tailAd = new AdShowLimit();
                    }
                    this.tailAd.loadFromJson(tailJson);
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                    this.tailAd = null;
                }
            }

            // Groups the scenes already in sceneConfigs by type into comma lists published as the
            // rewardScene, videoScene and interstitialScene SDK configs; other types are left out.
            JSONObject infoJson = json.optJSONObject("info");
            if (infoJson != null) {
                Iterator keys = infoJson.keys();
                StringBuilder rewardScenes = new StringBuilder();
                StringBuilder videoScenes = new StringBuilder();
                StringBuilder interstitialScenes = new StringBuilder();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    TGSDKADConfig config = this.sceneConfigs.get(key);
                    if (config != null) {
                        switch (config.type) {
                            case TGAdType3rdCP:
                            case TGAdType3rdPop:
                                if (interstitialScenes.length() != 0) {
                                    interstitialScenes.append(",");
                                }
                                interstitialScenes.append(config.scene);
                                break;
                            case TGAdType3rdVideo:
                                if (videoScenes.length() != 0) {
                                    videoScenes.append(",");
                                }
                                videoScenes.append(config.scene);
                                break;
                            case TGAdType3rdAward:
                                if (rewardScenes.length() != 0) {
                                    rewardScenes.append(",");
                                }
                                rewardScenes.append(config.scene);
                                break;
                            default:
                                break;
                        }
                    }
                }
                TGSDK.setSDKConfig("rewardScene", rewardScenes.toString());
                TGSDK.setSDKConfig("videoScene", videoScenes.toString());
                TGSDK.setSDKConfig("interstitialScene", interstitialScenes.toString());
            }

            // Each scene config is loaded in place; a scene whose JSON fails to parse keeps its
            // previous values.
            if (json.has("info")) {
                JSONObject info = json.getJSONObject("info");
                Iterator keys = info.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    TGSDKADConfig config = this.sceneConfigs.get(key);
                    if (config == null) {
                        config = new TGSDKADConfig();
                        this.sceneConfigs.put(key, config);
                    }
                    TGSDKUtil.debug("adConfig loadFromeJSON : " + key);
                    try {
                        config.loadFromJSON(info.getJSONObject(key));
                        try {
                            JSONObject abResult = new JSONObject();
                            abResult.put("scene", key);
                            if (config.isab == 0) {
                                abResult.put("hit", false);
                                continue;
                            }
                            abResult.put("hit", true);
                        } catch (JSONException jsonEx) {
                            jsonEx.printStackTrace();
                        }
                    } catch (JSONException jsonEx) {
                    }
                }

                // A stored consent status of any value lets preloading start at once.
                if (!TextUtils.isEmpty(TGSDK.getUserGDPRConsentStatus())) {
                    this.preloadSDKsForScenes(activity, hasLevelAd);
                    return;
                }

                // ask for GDPR consent first when the server sends a dialog
                JSONObject gdpr = json.optJSONObject("gdpr");
                // Missing dialog texts fall back to built-in defaults, and the dialog takes over
                // from here, so this method preloads nothing itself.
                if (gdpr != null) {
                    final String title = TextUtils.isEmpty(gdpr.optString("title")) ? "GDPR" : gdpr.optString("title");
                    final String content = TextUtils.isEmpty(gdpr.optString("content")) ? "Can we continue to use your data to tailor ads for you?" : gdpr.optString("content");
                    final String yes = TextUtils.isEmpty(gdpr.optString("yes")) ? "yes" : gdpr.optString("yes");
                    final String no = TextUtils.isEmpty(gdpr.optString("no")) ? "no" : gdpr.optString("no");
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(yes) && !TextUtils.isEmpty(no)) {
                        TGSDK.getInstance().runAtUIThread(new GdprDialogRunnable(this, activity, title, content, yes, hasLevelAd, no));
                    }
                    return;
                }

                this.preloadSDKsForScenes(activity, hasLevelAd);
            } else {
                TGSDKUtil.debug("loadFromJSON not found info");
            }
        } catch (JSONException jsonEx) {
            Log.e("TGSDK", "loadFromJSON ERROR : " + jsonEx.getLocalizedMessage());
        }
    }

    /**
     * Handles the scene "0" preload result; the Activity is kept for any fallback load and adapter
     * preloads.
     */
    final class PreloadResultCallback implements BaseRequest.ResponseListener {
        private Activity activity;

        PreloadResultCallback(Activity context) {
            this.activity = context;
        }

        @Override
        public final void onSuccess(BaseRequest request, Map<String, String> result) {
            // loadFromJSON has already run from parseResponse, so success means it produced at
            // least one scene config; otherwise the error path's fallbacks are tried.
            if (null != sceneConfigs && !sceneConfigs.isEmpty()) {
                preloading = false;
                preloaded = true;
                lastPreloadTime = TGSDKUtil.getNowTimestamp();
                if (null != preloadListener) {
                    StringBuilder builder = new StringBuilder();
                    if (null != sceneConfigs && !sceneConfigs.isEmpty()) {
                        for (Iterator iterator = sceneConfigs.keySet().iterator(); iterator.hasNext(); ) {
                            String key = (String) iterator.next();
                            builder.append(key);
                            if (iterator.hasNext()) {
                                builder.append(",");
                            }
                        }
                    }

                    onPreloadSuccess(builder.toString());
                }

            } else {
                this.onError(request, "Info not found from preload response");
            }
        }

        /**
         * Fallback order: the cached adconfig.json, then scenes built from the local CPAdScenes,
         * IncentivizedAdScenes, VideoADScenes and InterstitialAdScenes lists, and only then a
         * reported failure. Both fallbacks set preloaded, while a plain failure leaves it false so
         * preload can be called again.
         */
        @Override
        public final void onError(BaseRequest request, String errorMsg) {
            preloading = false;
            Log.e("TGSDK", "preload Error : " + errorMsg);
            JSONObject localConfig = TGSDKAD.loadLocalConfig();
            if (localConfig != null && localConfig.has("info")) {
                TGSDKUtil.warning("WARING : I can not fetch config data from TGServer, So load from location");
                TGSDKAD.this.loadFromJSON(this.activity, localConfig);
                preloaded = true;
                if (null != preloadListener) {
                    StringBuilder builder = new StringBuilder();
                    if (null != sceneConfigs && !sceneConfigs.isEmpty()) {
                        for (Iterator iterator = sceneConfigs.keySet().iterator(); iterator.hasNext(); ) {
                            String key = (String) iterator.next();
                            builder.append(key);
                            if (iterator.hasNext()) {
                                builder.append(",");
                            }
                        }
                    }

                    onPreloadSuccess(builder.toString());
                }
                return;
            }

            // Without a server config the country is set to "-1", keeping any value an earlier
            // load gave.
            if (null == TGSDKAD.this.countryId) {
                TGSDKAD.this.countryId = "-1";
            }

            JSONObject data = new JSONObject();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String curDate = format.format(new Date());
            data = TGSDKAD.this.addFallbackScenes(data, "CPAdScenes", "1", curDate);
            data = TGSDKAD.this.addFallbackScenes(data, "IncentivizedAdScenes", "2", curDate);
            data = TGSDKAD.this.addFallbackScenes(data, "VideoADScenes", "3", curDate);
            data = TGSDKAD.this.addFallbackScenes(data, "InterstitialAdScenes", "4", curDate);
            // Only non-empty local lists lead to a load; __islocal__ keeps these scenes out of the
            // cache.
            if (data.length() > 0) {
                JSONObject wrapper = new JSONObject();

                try {
                    wrapper.put("info", data);
                    wrapper.put("__islocal__", true);
                    TGSDKUtil.warning("WARING : I can not fetch config data from TGServer, So load from sgpromo.plist");
                    TGSDKAD.this.loadFromJSON(this.activity, wrapper);
                    preloaded = true;
                    if (null != preloadListener) {
                        StringBuilder builder = new StringBuilder();
                        if (null != sceneConfigs && !sceneConfigs.isEmpty()) {
                            for (Iterator iterator = sceneConfigs.keySet().iterator(); iterator.hasNext(); ) {
                                String key = (String) iterator.next();
                                builder.append(key);
                                if (iterator.hasNext()) {
                                    builder.append(",");
                                }
                            }
                        }

                        onPreloadSuccess(builder.toString());
                    }
                    return;
                } catch (JSONException jsonEx) {
                    TGSDKUtil.warning("WARING : I can\'t fetch config data from TGServer, But when I try to load from sgpromo.plist I catch an error : " + jsonEx.getLocalizedMessage());
                }
            }

            TGSDKAD.this.onPreloadFailed("", errorMsg);
        }
    }

    /**
     * Reacts to connectivity broadcasts. When TGSDK.isWIFI() moves away from 2, a pending preload
     * is sent with the stored listener if none is done or running; otherwise every adapter in
     * sdkMap is asked to reload its ad.
     */
    final class NetworkChangeReceiver extends BroadcastReceiver {
        private Activity activity;

        public NetworkChangeReceiver(Activity context) {
            this.activity = context;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            int curWifiState = TGSDK.isWIFI();
            // network came back after being unavailable
            if (curWifiState != lastWifiState && lastWifiState == 2) {
                // preloadPending is never cleared, but once preloaded is true this branch is
                // skipped for good.
                boolean needPreload = preloadPending && !preloaded && !preloading;
                if (needPreload) {
                    TGSDKAD.this.preload(this.activity, preloadListener);
                } else {
                    Iterator iterator = TGSDKAD.this.sdkMap.values().iterator();

                    while (iterator.hasNext()) {
                        ITGSDKAD sdk = (ITGSDKAD) iterator.next();
                        sdk.reloadAd(this.activity, TGSDKAD.getInstance());
                    }
                }
            }

            lastWifiState = curWifiState;
        }
    }

    /**
     * Request for the app's ad config; parseResponse hands the reply to loadFromJSON, so the scene
     * configs are loaded before the listener's onSuccess checks them.
     */
    static final class PreloadRequest extends BaseRequest {
        public String sceneName = null;
        public String sdkNames = null;
        private TGSDKAD owner = null;
        private Activity activity;

        PreloadRequest(Activity activity, TGSDKAD owner) {
            this.activity = activity;
            this.owner = owner;
        }

        @Override
        protected final String getHost() {
            // Host comes from configuredHost with the tgPublicHost key and a built-in default.
            return configuredHost("tgPublicHost", "api.adservice.example/api.php?");
        }

        @Override
        protected final void fillParams() {
            super.fillParams();
            super.params.put("c", "adsense");
            super.params.put("a", "api");
            String tgid = TGSDK.getInstance().tgid;
            if (tgid == null) {
                tgid = "";
            }

            super.params.put("tgid", tgid);
            // A missing registration date is sent empty; otherwise it is URL-encoded as UTF-8, and
            // an encoding error also sends it empty.
            String registerTime = TGSDK.getInstance().userRegisterDate;
            if (registerTime == null) {
                registerTime = "";
            } else {
                try {
                    registerTime = URLEncoder.encode(registerTime, "UTF-8");
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    registerTime = "";
                    unsupportedEncodingException.printStackTrace();
                }
            }

            super.params.put("register_time", registerTime);
            super.params.put("scene", this.sceneName);
            super.params.put("sdks", this.sdkNames);
            super.params.put("appid", TGSDK.getInstance().appID);
            super.params.put("iswifi", String.valueOf(TGSDK.isWIFI()));
            super.params.put("bundleid", TGSDK.getInstance().bundleID);
            super.params.put("version", TGSDK.SDKVersion());
            super.params.put("appversion", TGSDK.getInstance().bundleVersion);
            super.params.put("osversion", String.valueOf(Build.VERSION.SDK_INT));
            super.params.put("show_ad_times", String.valueOf(TGDatabaseHelper.getInstance().getShowADTimes()));
            // In the debug environment a GMT timestamp in yyyyMMddHHmmss form is added as nocache,
            // so each debug request carries a distinct value.
            if (TGSDK.getInstance().debugEnv) {
                super.params.put("debug", "yes");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                String curTimeStr = sdf.format(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime());
                super.params.put("nocache", curTimeStr);
            }

            // Stored CP ad counts are added last with the ad name as key, so a name equal to a
            // fixed key replaces that parameter.
            if (null != this.owner.tgcpadCounts && !this.owner.tgcpadCounts.isEmpty()) {
                for (String key : this.owner.tgcpadCounts.keySet()) {
                    Long count = this.owner.tgcpadCounts.get(key);
                    super.params.put(key, String.valueOf(count.longValue()));
                }
            }
        }

        @Override
        protected final Map<String, String> parseResponse(JSONObject response) {
            // The result map is always empty; all data reaches the manager through loadFromJSON.
            this.owner.loadFromJSON(this.activity, response);
            return new HashMap<String, String>(1);
        }
    }
}
