package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the SDK tells the server around a show: s2s show and reward, the config refresh after
 * expire_limit shows, the rejected and pre-show counters, and the ad test report.
 */
@RunWith(RobolectricTestRunner.class)
public class AdReportsTest {

    @Before
    public void fresh() throws Exception {
        Sdk.reset();
    }

    /**
     * extra is read as key/value pairs and a trailing odd element is ignored, e.g.
     * ("expire_limit", "2") puts expire_limit = "2" into the config.
     */
    private static ExampleActivity start(Object... extra) throws Exception {
        JSONObject config = ShowRulesTest.config("uniplay");
        for (int i = 0; i + 1 < extra.length; i += 2) {
            config.put((String) extra[i], extra[i + 1]);
        }
        // Extra keys are put before the scene is added, so the one config object sent to
        // Sdk.startExample carries both.
        ShowRulesTest.scene(config, "scene", ShowRulesTest.AWARD, "uniplay", "100");
        return Sdk.startExample(config);
    }

    private static JSONArray state(String key) throws Exception {
        // Fetches the whole /admin/state document on every call, so each poll sees current server
        // state; a missing key throws JSONException.
        return new JSONObject(AdServerProcess.admin("GET", "/admin/state", null)).getJSONArray(key);
    }

    /**
     * The display values of the counters with that name the server has, in order.
     */
    private static List<String> counters(String name) throws Exception {
        // Keeps duplicates in server order; an empty list means the server has no counter with
        // that id yet.
        List<String> found = new ArrayList<String>();
        JSONArray counters = state("counters");
        for (int i = 0; i < counters.length(); i++) {
            JSONObject counter = counters.getJSONObject(i);
            if (name.equals(counter.getString("counterid"))) {
                found.add(counter.getJSONObject("metadata").getString("display"));
            }
        }
        return found;
    }

    @Test
    public void s2sShowSendsTheUserDataAndTheRewardNamesTheServersAdId() throws Exception {
        ExampleActivity activity = start("enable_s2s", "yes");
        TGSDK.setCustomUserData("player-7");
        // Custom user data is set before the show so the server's ad record can carry it as
        // userdata.
        Sdk.waitFor("ready", 5000, () -> TGSDK.couldShowAd("scene"));
        // the video plays on after its start until the test ends it
        final VideoAdListener adapter = (VideoAdListener) TGSDKAD.getInstance().getADSDK("uniplay");
        final List<Runnable> ending = new ArrayList<Runnable>();
        // Every listener call from the video SDK goes straight to the adapter except
        // onVideoAdComplete and onVideoAdClose, which are queued in ending for the test to run
        // later.
        VideoAd.getInstance().setVideoAdListener((VideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VideoAdListener.class}, (proxy, method, args) -> {
                    Runnable call = () -> {
                        try {
                            method.invoke(adapter, args);
                        } catch (Exception e) {
                            // Reflection wraps whatever the adapter throws; rethrowing it
                            // unchecked lets the Runnable pass it on.
                            throw new IllegalStateException(e);
                        }
                    };
                    if (method.getName().matches("onVideoAd(Complete|Close)")) {
                        ending.add(call);
                    } else {
                        call.run();
                    }
                    return null;
                }));
        TGSDK.showAd(activity, "scene");
        // The server must already hold the show record before the queued end callbacks run, so the
        // reward is matched against that one ad.
        Sdk.waitFor("show request", 5000, () -> state("ads").length() == 1);
        Sdk.settle(300);
        // Runs the queued complete and close callbacks in the order they arrived.
        ending.forEach(Runnable::run);
        Sdk.waitFor("reward", 5000, () -> state("ads").getJSONObject(0).getJSONArray("rewards").length() > 0);
        // The pause after the first reward gives a second reward time to show up before the count
        // of 1 is asserted.
        Sdk.settle(1000);
        JSONObject ad = state("ads").getJSONObject(0);
        assertEquals(1, ad.getJSONArray("rewards").length());
        assertEquals("player-7", ad.getString("userdata"));
        assertEquals("uniplay", ad.getString("adname"));
        assertEquals("scene", ad.getString("sceneid"));
        assertEquals("1", ad.getJSONArray("rewards").getJSONObject(0).getString("success"));
        assertTrue(activity.events.contains("award: uniplay"));
    }

    @Test
    public void configIsFetchedAgainSilentlyAfterExpireLimitShows() throws Exception {
        ExampleActivity activity = start("expire_limit", "2");
        // With expire_limit 2, these two shows reach the limit, and the wait below expects exactly
        // two adsense fetches, the start's and the refresh.
        assertEquals("uniplay", ShowRulesTest.show(activity, "scene", null, "uniplay"));
        assertEquals("uniplay", ShowRulesTest.show(activity, "scene", null, "uniplay"));
        Sdk.waitFor("second fetch", 5000, () -> {
            int fetches = 0;
            JSONArray log = Sdk.serverLog();
            for (int i = 0; i < log.length(); i++) {
                // Counts server log entries whose c field equals adsense; entries without a c
                // field don't match.
                fetches += "adsense".equals(log.getJSONObject(i).optString("c")) ? 1 : 0;
            }
            return fetches == 2;
        });
        Sdk.settle(200);
        // The refresh must not reach the game as a preload event, which is what "silently" in the
        // test name means.
        assertFalse(Sdk.has(activity, "preload"));
        assertEquals("uniplay", ShowRulesTest.show(activity, "scene", null, "uniplay"));
    }

    @Test
    public void rejectedAndPreShownScenesAreCountedOnce() throws Exception {
        ExampleActivity activity = start();
        // One reject and one pre-show for the same scene come before two real shows; the server
        // must end with one ad_addeny counter and two ad_adshow counters.
        TGSDK.reportAdRejected("scene");
        TGSDK.showAdScene("scene");
        assertEquals("uniplay", ShowRulesTest.show(activity, "scene", null, "uniplay"));
        assertEquals("uniplay", ShowRulesTest.show(activity, "scene", null, "uniplay"));
        Sdk.waitFor("counters", 5000, () -> counters("ad_adshow").size() >= 2 && counters("ad_addeny").size() == 1);
        Sdk.settle(200);
        // Compared through List.toString, e.g. a single display value 0 prints as [0].
        assertEquals("[0]", counters("ad_addeny").toString());
        // the pre-show counts the first show; the second counts itself (batches may arrive in
        // either order)
        List<String> shows = counters("ad_adshow");
        Collections.sort(shows);
        assertEquals("[0, 1]", shows.toString());
    }

    @Test
    public void adTestReportShowsAndSendsEachEventInTheDebugEnvironment() throws Exception {
        // Debug mode and the report switch are set before start, so they are in place when the SDK
        // initializes.
        TGSDK.setDebugModel(true);
        TGSDK.setSDKConfig("enableADTestReport", "yes");
        ExampleActivity activity = start();
        assertEquals("uniplay", ShowRulesTest.show(activity, "scene", null, "uniplay"));
        List<String> events = Arrays.asList("ADAWARDSUCCESS", "ADCLOSE", "ADCOMPLETE", "SHOWADSUCCESS");
        // Waits for exactly four records, one per name in events; that list is already sorted so
        // it can be compared with the sorted reports at the end.
        Sdk.waitFor("ad test reports", 5000, () -> state("adtests").length() == events.size());
        // each report goes out on its own thread, so they may arrive in any order
        List<String> reported = new ArrayList<String>();
        JSONArray reports = state("adtests");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);
            reported.add(report.getString("event"));
            // The ad and value2 fields must name the SDK and the scene, joined here as "uniplay
            // scene".
            assertEquals("uniplay scene", report.getString("ad") + " " + report.getString("value2"));
            // Each reported event must also have appeared as a toast in the form "[scene] uniplay
            // : EVENT".
            assertTrue(ShadowToast.showedToast("[scene] uniplay : " + report.getString("event")));
        }
        Collections.sort(reported);
        assertEquals(events, reported);
    }
}
