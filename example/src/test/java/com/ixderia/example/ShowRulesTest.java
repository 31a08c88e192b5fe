/*
 * Robolectric tests that build app configs in memory and check which SDK TGSDK picks for a show.
 * config copies each named SDK's params from SETTINGS, and scene adds a scene whose third_ keys
 * carry the weights. show is the shared driver: it waits until the listed adapters are ready,
 * clears the game's events, asks for a show and reads the SDK name from the show success event.
 * Each show waits for its close before the next one starts. While a full-screen ad is open, the
 * show lock refuses a second one.
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.ixderia.sgsdk.adsdk.TGCPADActivity;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdStatus;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How TGSDKAD picks the SDK for a show (named SDK, level list, tail list, flow offer, weights, CP
 * backfill), the show lock, and the statuses getAdStatus reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowRulesTest {

    /**
     * Scene type codes, each a separate bit; scene writes the chosen one as a string in the type
     * field.
     */
    static final int CP = 1, AWARD = 2, POP = 4, BANNER = 8;

    /**
     * Per-SDK params keyed by SDK name; config copies only the named entries, so a name missing
     * here makes SETTINGS.get throw JSONException.
     */
    private static final JSONObject SETTINGS = json("{"
            + "uniplay: {UniplayPID:'p', UniplayInterstitialPID:'i', UniplayBannerPID:'b'},"
            + "baidu: {BaiduAppId:'a', BaiduInterstitialPlacementId:'p', BaiduBannerPlacementId:'b'},"
            + "centrixlink: {CentrixlinkRTBAppID:'a', CentrixlinkRTBSecretKey:'k'},"
            + "zplayads: {ZplayAdsAppId:'a', ZplayAdsAdUnitId:'u'},"
            + "mobvista: {MobvistaAppId:'a', MobvistaAppKey:'k', MobvistaUnitId:'u', MobvistaInterstitialUnitId:'i', MobvistaInterstitialVideoUnitId:'v'},"
            + "unityads: {UnityadsGameId:'1234', UnityadsRewardZone:'rewardedVideo', UnityadsDefaultZone:'video'},"
            + "admob: {AdMobAppId:'a', AdMobBannerUnitId:'b'},"
            + "bytedance: {BytedanceAppID:'a', BytedanceBannerSlotID:'b'},"
            + "guangdiantong: {GuangdiantongAppId:'a', GuangdiantongBannerId:'b'}}");

    /**
     * Wraps the checked JSONException so constants such as SETTINGS can be built in a field
     * initializer.
     */
    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The app's config with the named SDKs' settings and no scene; scene() adds them.
     */
    static JSONObject config(String... sdks) throws Exception {
        JSONObject sdk = new JSONObject();
        for (String name : sdks) {
            // Each SDK ends up under sdk.<name>.params in the config.
            sdk.put(name, new JSONObject().put("params", SETTINGS.get(name)));
        }
        return new JSONObject().put("sdk", sdk).put("info", new JSONObject()).put("batch_counter_size", "1");
    }

    /**
     * Adds a scene served by the given SDKs (name, weight pairs) and returns it for more fields.
     */
    static JSONObject scene(JSONObject config, String name, int type, String... weights) throws Exception {
        JSONObject content = new JSONObject();
        // Reads the pairs two at a time, and an odd trailing name without a weight is dropped by
        // the i + 1 bound; ("uniplay", "100", "mobvista", "1") gives third_uniplay "100" and
        // third_mobvista "1".
        for (int i = 0; i + 1 < weights.length; i += 2) {
            content.put("third_" + weights[i], weights[i + 1]);
        }
        JSONObject scene = new JSONObject().put("id", name).put("name", name).put("scene", name)
                .put("type", String.valueOf(type)).put("isab", 1).put("adcontent", content);
        // The scene goes into info under its name and replaces an earlier scene with the same
        // name.
        config.getJSONObject("info").put(name, scene);
        return scene;
    }

    /**
     * Waits until the named SDKs can show the scene, shows it (by name when sdk is given) and
     * returns the SDK the game saw shown.
     */
    static String show(ExampleActivity activity, String scene, String sdk, String... ready) throws Exception {
        for (String name : ready) {
            // Each listed SDK must be able to show the scene within five seconds, or the wait
            // fails.
            Sdk.waitFor(name + " ready", 5000, () -> TGSDK.couldShowAd(scene, name));
        }
        // Clearing the events first means the close and show success found below belong to this
        // show.
        activity.events.clear();
        TGSDK.showAd(activity, scene, sdk);
        Sdk.waitFor("close", 5000, () -> Sdk.has(activity, "close: "));
        for (String event : activity.events) {
            if (event.startsWith("show success: ")) {
                // 14 is the length of "show success: ", so what follows is the SDK name.
                return event.substring(14);
            }
        }
        // Returns null when the close came without any show success event.
        return null;
    }

    @Before
    public void fresh() throws Exception {
        Sdk.reset();
    }

    @Test
    public void levelListThenHighestWeightThenTailAndNamedSdkFirst() throws Exception {
        JSONObject config = config("uniplay", "zplayads", "mobvista")
                .put("level", json("{level: ['third_zplayads', 'third_mobvista'], lastTime: 't1', duration: 600}"))
                .put("ad_tail", json("{limit: 3, list: ['mobvista']}"));
        scene(config, "scene", AWARD, "uniplay", "100", "mobvista", "1").put("chooseType", "1");
        ExampleActivity activity = Sdk.startExample(config);
        // the level list in order, each removed after its show; then the highest weight
        assertEquals("zplayads", show(activity, "scene", null, "zplayads", "mobvista", "uniplay"));
        assertEquals("mobvista", show(activity, "scene", null, "mobvista", "uniplay"));
        // With both level entries used up, uniplay's weight of 100 beats mobvista's 1.
        assertEquals("uniplay", show(activity, "scene", null, "mobvista", "uniplay"));
        // three shows today reach the tail limit
        assertEquals("mobvista", show(activity, "scene", null, "mobvista", "uniplay"));
        // a named SDK goes before every list
        assertEquals("uniplay", show(activity, "scene", "uniplay", "mobvista", "uniplay"));
    }

    @Test
    public void levelsUsedUpStayUsedAfterARestart() throws Exception {
        JSONObject config = config("uniplay", "zplayads")
                .put("level", json("{level: ['third_zplayads'], lastTime: 't1', duration: 600}"));
        scene(config, "scene", AWARD, "uniplay", "100");
        assertEquals("zplayads", show(Sdk.startExample(config), "scene", null, "zplayads", "uniplay"));
        Sdk.reset();
        // After the reset, zplayads' level entry stays used, so uniplay is shown even though
        // zplayads is ready.
        assertEquals("uniplay", show(Sdk.startExample(config), "scene", null, "zplayads", "uniplay"));
    }

    @Test
    public void flowOfferWeightsAndCpBackfill() throws Exception {
        // The two unityads placements offer price 1 and 5; the test expects the 5 offer, the
        // reward placement, to win.
        JSONObject config = config("unityads", "uniplay", "centrixlink", "baidu")
                .put("adflow", json("{unityads: [{placement: 'video', price: '1', type: '3'},"
                        + " {placement: 'rewardedVideo', price: '5', type: '2'}]}"));
        scene(config, "flow", AWARD, "unityads", "1", "uniplay", "100").put("chooseType", "1");
        // A POP scene where uniplay has weight 0 and baidu 100.
        scene(config, "weighted", POP, "baidu", "100", "uniplay", "0");
        // fill and nofill differ only in backfill "1"; baidu is never ready in these tests.
        scene(config, "fill", AWARD, "baidu", "100").put("backfill", "1");
        scene(config, "nofill", AWARD, "baidu", "100");
        // A CP scene whose landing page and image are served from the local server's HTTP port.
        scene(config, "cp", CP).put("url", "http://127.0.0.1:" + AdServerProcess.HTTP_PORT + "/interact/cp-landing")
                .put("img", "http://127.0.0.1:" + AdServerProcess.HTTP_PORT + "/cp/sample.png").put("toappid", "target");
        ExampleActivity activity = Sdk.startExample(config);
        // the first show of the day takes the highest offer (the reward placement), before the
        // highest weight
        assertEquals("unityads", show(activity, "flow", null, "unityads", "uniplay"));
        // An award event shows that the reward placement, not the default one, served the show.
        assertTrue(activity.events.contains("award: unityads"));
        // weight 0 is never drawn beside a positive weight
        for (int i = 0; i < 3; i++) {
            assertEquals("baidu", show(activity, "weighted", null, "baidu", "uniplay"));
        }
        // no content SDK can show an award here: only backfill brings the CP ad
        Sdk.waitFor("cp image", 5000, () -> TGSDK.couldShowAd("cp"));
        assertEquals(TGAdStatus.TGADNotReady, TGSDK.getAdStatus("nofill"));
        assertEquals(TGAdStatus.TGADIsOK, TGSDK.getAdStatus("fill"));
        // Takes any activity already started, so the next call returns only the one this show
        // starts.
        shadowOf(activity).getNextStartedActivity();
        TGSDK.showAd(activity, "fill");
        // The backfilled show must open TGCPADActivity instead of a content SDK.
        assertEquals(TGCPADActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showLockAndEveryStatus() throws Exception {
        JSONObject config = config("uniplay", "centrixlink", "baidu");
        scene(config, "scene", AWARD, "uniplay", "100", "centrixlink", "100");
        scene(config, "baidu-only", AWARD, "baidu", "100");
        // isab 0 makes getAdStatus report TGADIsABTest below.
        scene(config, "ab", AWARD, "uniplay", "100").put("isab", 0);
        scene(config, "banner", BANNER, "uniplay", "100");
        // a config without scenes leaves the app not preloaded
        Sdk.startExample(config("uniplay").put("info", null));
        assertEquals(TGAdStatus.TGADNotPreload, TGSDK.getAdStatus("scene"));
        Sdk.reset();
        ExampleActivity activity = Sdk.startExample(config);
        Sdk.waitFor("ready", 5000, () -> TGSDK.couldShowAd("scene", "uniplay") && TGSDK.couldShowAd("scene", "centrixlink"));
        assertEquals(TGAdStatus.TGADIsOK, TGSDK.getAdStatus("scene"));
        // A scene name missing from info reports that its config was not found.
        assertEquals(TGAdStatus.TGADConfigNotFound, TGSDK.getAdStatus("nope"));
        assertEquals(TGAdStatus.TGADIsABTest, TGSDK.getAdStatus("ab"));
        assertEquals(TGAdStatus.TGADNotReady, TGSDK.getAdStatus("baidu-only"));
        // TGADNoNetwork is expected only while enableNoNetworkMode is yes, and the option goes
        // back to no right after the check.
        TGSDK.setSDKConfig("enableNoNetworkMode", "yes");
        Sdk.network(-1);
        assertEquals(TGAdStatus.TGADNoNetwork, TGSDK.getAdStatus("scene"));
        TGSDK.setSDKConfig("enableNoNetworkMode", "no");

        // while one full-screen ad shows, a second is refused; a banner may join it
        activity.events.clear();
        TGSDK.showAd(activity, "scene");
        // This second request comes while the first show holds the lock, so it must be refused.
        TGSDK.showAd(activity, "scene");
        TGSDK.setBannerConfig("banner", TGBannerType.TGBannerNormal, 0, 0, 320, 50, 30);
        // The banner is allowed alongside the full-screen ad.
        TGSDK.showAd(activity, "banner");
        Sdk.waitFor("close", 5000, () -> Sdk.has(activity, "close: ") && Sdk.has(activity, "banner loaded: "));
        // The settle gives a late second show success time to appear before the count.
        Sdk.settle(100);
        assertEquals(1, activity.events.stream().filter(e -> e.startsWith("show success: ")).count());
        // the close frees the lock
        assertTrue(show(activity, "scene", null, "centrixlink") != null);
    }

    @Test
    public void onMobileDataTheNoWifiListAndItsWeightsChoose() throws Exception {
        JSONObject config = config("uniplay", "centrixlink");
        // The no-wifi weights reverse the main list: centrixlink 100 against uniplay 1, where the
        // main list has only uniplay.
        scene(config, "scene", AWARD, "uniplay", "100").put("chooseType", "1")
                .put("adcontent_nowifi", json("{third_centrixlink: '100', third_uniplay: '1'}"));
        ExampleActivity activity = Sdk.startExample(config);
        // Switching to mobile data after start makes the show use adcontent_nowifi, so centrixlink
        // wins.
        Sdk.network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("centrixlink", show(activity, "scene", null, "centrixlink", "uniplay"));
    }
}
