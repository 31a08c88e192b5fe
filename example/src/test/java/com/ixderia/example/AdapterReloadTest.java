/*
 * Tests that an adapter gets an ad ready again after conditions change between preloads: the
 * config is edited on the server, the network is cut with Sdk.network, or the activity is
 * destroyed. A new preload is forced by refresh, which shows scene "other" (always served by
 * uniplay) so the show count reaches expire_limit. The resulting fetch is detected by counting
 * adsense entries in the server log. Each test then shows the scene under test and expects the
 * named adapter to serve it.
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.ConnectivityManager;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

/**
 * Adapters get an ad ready again: after a failed load, after a close, after the activity is
 * destroyed, and when another ad type was preloaded first.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterReloadTest {

    /**
     * Scene type codes passed to ShowRulesTest.scene; AWARD, VIDEO and POP have the same values in
     * the other adapter tests.
     */
    private static final int AWARD = 2, VIDEO = 3, POP = 4, INTERACT = 6;

    @Before
    public void fresh() throws Exception {
        Sdk.reset();
    }

    /**
     * The app's config: the given SDK settings and scenes (name, type, SDK), and uniplay serving
     * scene "other"; the config is fetched again after expireLimit shows.
     */
    private static JSONObject config(String settings, String expireLimit, Object... scenes) throws Exception {
        // expireLimit is put at the top level of the config as a string.
        JSONObject config = ShowRulesTest.config("uniplay").put("expire_limit", expireLimit);
        JSONObject given = new JSONObject(settings);
        for (Iterator<String> names = given.keys(); names.hasNext(); ) {
            String name = names.next();
            // Each top-level key of settings becomes an sdk entry whose params is the given
            // object, e.g. {baidu: {BaiduAppId:'a'}} gives sdk.baidu.params = {BaiduAppId:'a'};
            // put replaces any entry of that name the base config already had.
            config.getJSONObject("sdk").put(name, new JSONObject().put("params", given.get(name)));
        }
        ShowRulesTest.scene(config, "other", AWARD, "uniplay", "100");
        // scenes is read in triples of name, type and SDK; a trailing incomplete triple is
        // ignored, and a type that is not an Integer throws ClassCastException.
        for (int i = 0; i + 2 < scenes.length; i += 3) {
            ShowRulesTest.scene(config, (String) scenes[i], (Integer) scenes[i + 1], (String) scenes[i + 2], "100");
        }
        return config;
    }

    private static int configFetches() throws Exception {
        int fetches = 0;
        JSONArray log = Sdk.serverLog();
        for (int i = 0; i < log.length(); i++) {
            // Same count as in AdReportsTest: log entries whose c field equals adsense.
            fetches += "adsense".equals(log.getJSONObject(i).optString("c")) ? 1 : 0;
        }
        return fetches;
    }

    /**
     * Shows scene "other" as the last show before the refresh, so the config is fetched again and
     * every SDK preloaded again.
     */
    private static void refresh(ExampleActivity activity) throws Exception {
        // The count is taken before the show, so the wait passes only on a fetch that happens
        // after it, not an earlier one.
        int before = configFetches();
        assertEquals("uniplay", ShowRulesTest.show(activity, "other", null, "uniplay"));
        Sdk.waitFor("the config fetch", 5000, () -> configFetches() > before);
    }

    @Test
    public void baiduInterstitialLoadsAtTheNextPreloadAfterAFailedLoad() throws Exception {
        // no interstitial placement yet: the first load fails
        JSONObject config = config("{baidu: {BaiduAppId:'a'}}", "1", "scene", POP, "baidu");
        ExampleActivity activity = Sdk.startExample(config);
        Sdk.settle(300);
        assertFalse(TGSDK.couldShowAd("scene"));
        // The placement is added to the same config object and posted to the server's admin API
        // for example-app, so the next fetch returns it.
        config.getJSONObject("sdk").getJSONObject("baidu").getJSONObject("params").put("BaiduInterstitialPlacementId", "p");
        AdServerProcess.admin("POST", "/admin/config/example-app", config.toString());
        // With expire_limit 1, the single show of "other" inside refresh is enough to trigger the
        // fetch.
        refresh(activity);
        assertEquals("baidu", ShowRulesTest.show(activity, "scene", null, "baidu"));
    }

    /**
     * A bytedance ad of the type shows without network, so the load its close starts fails; with
     * the network back, the next preload loads it again.
     */
    private static void bytedanceLoadsAtTheNextPreloadAfterAFailedLoad(int type) throws Exception {
        ExampleActivity activity = Sdk.startExample(config("{bytedance: {BytedanceAppID:'a', BytedanceRewardSlotID:'r',"
                + " BytedanceInterstitialSlotID:'i'}}", "2", "scene", type, "bytedance"));
        Sdk.network(-1);
        assertEquals("bytedance", ShowRulesTest.show(activity, "scene", null, "bytedance"));
        Sdk.settle(200);
        Sdk.network(ConnectivityManager.TYPE_WIFI);
        // expire_limit is 2 here, so the show of "scene" above and the show in refresh together
        // reach the limit and trigger the fetch.
        refresh(activity);
        assertEquals("bytedance", ShowRulesTest.show(activity, "scene", null, "bytedance"));
    }

    @Test
    public void bytedanceRewardVideoLoadsAtTheNextPreloadAfterAFailedLoad() throws Exception {
        bytedanceLoadsAtTheNextPreloadAfterAFailedLoad(AWARD);
    }

    @Test
    public void bytedanceInterstitialLoadsAtTheNextPreloadAfterAFailedLoad() throws Exception {
        bytedanceLoadsAtTheNextPreloadAfterAFailedLoad(POP);
    }

    @Test
    public void sigmobInterstitialLoadsAgainAfterItCloses() throws Exception {
        ExampleActivity activity = Sdk.startExample(config("{sigmob: {SigmobAppId:'a', SigmobApiKey:'k',"
                + " SigmobFullscreenAdPlacementId:'f'}}", "10", "scene", VIDEO, "sigmob"));
        // expire_limit 10 means no config refresh happens between these two shows, so the second
        // succeeds only if the adapter loaded again by itself after the first close.
        assertEquals("sigmob", ShowRulesTest.show(activity, "scene", null, "sigmob"));
        assertEquals("sigmob", ShowRulesTest.show(activity, "scene", null, "sigmob"));
    }

    @Test
    public void yimaReadsItsSettingsAtTheInteractPreloadAfterAnotherType() throws Exception {
        // the pop scene is preloaded first
        Sdk.startExample(config("{yima: {YimaAppKey:'k', YimaSign:'s'}}", "10",
                "pop", POP, "yima", "scene", INTERACT, "yima"));
        // Passes only if the interact scene becomes ready within 5 seconds.
        Sdk.waitFor("ready", 5000, () -> TGSDK.couldShowAd("scene"));
    }

    @Test
    public void facebookBuildsNewAdsAtTheNextPreloadAfterTheActivityIsDestroyed() throws Exception {
        ExampleActivity activity = Sdk.startExample(config("{facebook: {FacebookPlacementId:'p'}}", "1",
                "scene", POP, "facebook"));
        Sdk.waitFor("ready", 5000, () -> TGSDK.couldShowAd("scene"));
        // Only the SDK's onDestroy is called, not the activity's; the scene must then be
        // unavailable right away.
        TGSDK.onDestroy(activity);
        assertFalse(TGSDK.couldShowAd("scene"));
        // With expire_limit 1, the single show inside refresh triggers the fetch whose preload
        // must build new ads.
        refresh(activity);
        assertEquals("facebook", ShowRulesTest.show(activity, "scene", null, "facebook"));
    }
}
