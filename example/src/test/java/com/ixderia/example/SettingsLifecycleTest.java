/*
 * Robolectric tests that start the example app through the Sdk helper against a local ad server
 * process, then check what TGSDK sent or recorded. Every test begins from Sdk.reset() and builds
 * an award-scene config with awardConfig. Tests poll the server log, server admin state or the
 * game's events with Sdk.waitFor instead of fixed sleeps. The consent test resets between two
 * starts to act as an app restart. The lifecycle test puts proxy adapters into TGSDKAD's private
 * sdkMap by reflection. The network test does the startup steps by hand, so the preload can be
 * seen held back while no network is reported.
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Consent settings, custom user data, lifecycle forwarding and the preload parked without a
 * network.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLifecycleTest {

    /**
     * Settings for the applovin adapter only, in the lenient syntax org.json accepts: unquoted
     * keys and single quotes.
     */
    private static final String AWARD_SDK = "{applovin: {ApplovinSDKKey: 'k'}}";

    @Before
    public void fresh() throws Exception {
        // Runs before every test, so each test starts from what Sdk.reset leaves rather than from
        // what the previous test set.
        Sdk.reset();
    }

    private static JSONObject awardConfig(Object... extra) throws Exception {
        // Scene type 2 is what ShowRulesTest calls AWARD; the extra values go on to Sdk.appConfig,
        // as in awardConfig("enable_s2s", "yes").
        return Sdk.appConfig(2, new JSONObject(AWARD_SDK), extra);
    }

    @Test
    public void consentSettingsPersistAndGoWithEveryRequest() throws Exception {
        Sdk.startExample(awardConfig());
        TGSDK.setUserGDPRConsentStatus("no");
        TGSDK.setIsAgeRestrictedUser("yes");

        // The getters after this second start must still return the values set before the reset.
        Sdk.reset(); // the app starts again
        Sdk.startExample(awardConfig());
        assertEquals("no", TGSDK.getUserGDPRConsentStatus());
        assertEquals("yes", TGSDK.getIsAgeRestrictedUser());
        // Waiting for the register request means the log checked below covers the device bind as
        // well as earlier requests.
        Sdk.waitFor("the device bind", 5000, () -> Sdk.serverLog().toString().contains("\"a\":\"register\""));
        JSONArray log = Sdk.serverLog();
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < log.length(); i++) {
            JSONObject request = log.getJSONObject(i);
            // Entries with a counter key are skipped because counter requests carry the consent
            // values as headers, not in params.
            if (!request.has("counter")) { // counters carry them as headers
                seen.add(request.getString("c") + "/" + request.getString("a"));
                assertEquals("no", request.getJSONObject("params").getString("gdpr"));
                assertEquals("yes", request.getJSONObject("params").getString("agerestricted"));
            }
        }
        // containsAll rather than equality, since other requests may also be logged; the message
        // prints what was seen if it fails.
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("user/register", "adsense/api")));
    }

    @Test
    public void customUserDataGoesWithTheShowRequestAndEmptyDataIsRefused() throws Exception {
        final ExampleActivity game = Sdk.startExample(awardConfig("enable_s2s", "yes"));
        TGSDK.setCustomUserData("player-7");
        // The empty value is refused, so "player-7" must still be what reaches the show request.
        TGSDK.setCustomUserData("");
        Sdk.waitFor("ready", 10000, () -> TGSDK.couldShowAd("scene"));
        assertTrue(game.showScene("scene"));
        // Polls the server's admin state until exactly one ad record exists; its userdata field is
        // then checked.
        Sdk.waitFor("the show request", 10000, () -> new JSONObject(AdServerProcess.admin("GET", "/admin/state", null))
                .getJSONArray("ads").length() == 1);
        JSONObject ad = new JSONObject(AdServerProcess.admin("GET", "/admin/state", null)).getJSONArray("ads").getJSONObject(0);
        assertEquals("player-7", ad.getString("userdata"));
        Sdk.waitFor("close", 10000, () -> game.events.contains("close: applovin"));
    }

    @Test
    public void lifecycleReachesEveryLoadedAdapterAndNothingBeforeInitialize() throws Exception {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // These calls come before any initialize and must not create the ad manager, which the
        // null check right after confirms.
        forwardLifecycle(plain); // before initialize
        assertNull(TGSDKAD.getInstance());

        ExampleActivity game = Sdk.startExample(awardConfig());
        List<String> first = new ArrayList<String>(), second = new ArrayList<String>();
        // Reads TGSDKAD's private sdkMap and adds two proxy adapters, so forwarded calls can be
        // recorded without real ad networks.
        Map<String, ITGSDKAD> loaded = field(TGSDKAD.getInstance(), "sdkMap");
        loaded.put("probe1", probe(first));
        loaded.put("probe2", probe(second));
        forwardLifecycle(game);
        // Same order as the calls in forwardLifecycle; each probe must receive each call exactly
        // once.
        List<String> expected = Arrays.asList("onPause", "onResume", "onStart", "onStop", "onDestroy",
                "onActivityResult", "onRequestPermissionsResult");
        assertEquals(expected, first);
        assertEquals(expected, second);
    }

    private static void forwardLifecycle(Activity activity) {
        TGSDK.onPause(activity);
        TGSDK.onResume(activity);
        TGSDK.onStart(activity);
        TGSDK.onStop(activity);
        TGSDK.onDestroy(activity);
        TGSDK.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        TGSDK.onRequestPermissionsResult(activity, 57, new String[0], new int[0]);
    }

    /**
     * A loaded adapter that notes the lifecycle calls it gets.
     */
    private static ITGSDKAD probe(final List<String> calls) {
        return (ITGSDKAD) Proxy.newProxyInstance(ITGSDKAD.class.getClassLoader(), new Class<?>[]{ITGSDKAD.class},
                (proxy, method, args) -> {
                    // Only methods named on... are recorded, so any other adapter calls the SDK
                    // makes leave the expected list unchanged.
                    if (method.getName().startsWith("on")) {
                        calls.add(method.getName());
                    }
                    // A proxy that returns null from a method with a primitive boolean return
                    // throws NullPointerException, so boolean methods answer false and all others
                    // get null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, so sdkMap
        // must be declared on that concrete class.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void preloadWithoutNetworkRunsWhenTheNetworkComesBack() throws Exception {
        // The network is reported absent before anything starts, so the preload that would follow
        // init is held back.
        Sdk.network(-1);
        // Sdk.startExample without its wait for the preload
        Sdk.startServer();
        AdServerProcess.admin("POST", "/admin/reset", "");
        AdServerProcess.admin("POST", "/admin/config/example-app", awardConfig().toString());
        // All three hosts point at the local server's HTTPS port before the activity below
        // initializes the SDK.
        for (String key : new String[]{"tgPublicHost", "tgSocialHost", "tgCounterHost"}) {
            TGSDK.setSDKConfig(key, "127.0.0.1:" + AdServerProcess.HTTPS_PORT);
        }
        final ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Sdk.waitFor("init", 5000, () -> game.events.contains("init success"));
        // A short settle after init leaves time for a preload to show up in the events or the log
        // if one had started.
        Sdk.settle(300);
        assertFalse(Sdk.has(game, "preload"));
        assertFalse(Sdk.serverLog().toString().contains("\"adsense\""));

        Sdk.network(ConnectivityManager.TYPE_WIFI);
        // Switching to wifi and sending the connectivity broadcast must make the held-back preload
        // run and succeed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Sdk.waitFor("the preload", 10000, () -> game.events.contains("preload success: scene"));
    }
}
