/*
 * Exercises TGSDK's server-facing jobs against AdServerProcess and asserts on what the server
 * stored (/admin/state) and logged (/admin/log). A first run uses Sdk.startExample. relaunch
 * clears the singletons but keeps the app's preferences, databases and cache files, so it plays
 * the same device starting the game again. server() prepares config and device without starting
 * the game, for tests that must set the network or meta-data first. offline() makes the server
 * answer with errors, and drain() after each test lets pending replies land before the next reset.
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixderia.sgsdk.adsdk.TGSDKADSDKFactory;
import com.ixderia.sgsdk.adsdk.TGSDKADUnityads;
import com.ixderia.sgsdk.adsdk.TGSDKADVungle;
import com.ixderia.sgsdk.tgsdklib.TGPayingUser;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.request.CounterRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The jobs that talk to the ad server, run through TGSDK as the game does against the server
 * stand-in: the device bind, the account calls, the counters and the scene config.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private static final int AWARD = 2;

    @Before
    public void fresh() throws Exception {
        Sdk.reset();
    }

    /** Lets the replies still on their way arrive in this test, not in the next one. */
    @After
    public void drain() throws Exception {
        // Without this pause, a reply addressed to this test's SDK could arrive after the next
        // test's reset.
        Sdk.settle(300);
    }

    /** One reward scene "scene" served by vungle (server settings), and a second scene "bonus". */
    private static JSONObject config(Object... extra) throws Exception {
        // Reuses Sdk.appConfig and forwards the extra name/value pairs, then renames the scene and
        // gives it params_value coins 50.
        JSONObject config = Sdk.appConfig(AWARD, new JSONObject().put("vungle",
                new JSONObject().put("VungleAppId", "server-app").put("VunglePlacementId", "server-placement")), extra);
        JSONObject info = config.getJSONObject("info");
        info.getJSONObject("scene").put("name", "Level end").put("params_value", new JSONObject().put("coins", 50));
        // The toString round trip makes a deep copy, so "bonus" has its own object with id "2" but
        // the same name and params as "scene".
        info.put("bonus", new JSONObject(info.getJSONObject("scene").toString()).put("id", "2").put("scene", "bonus"));
        return config;
    }

    /**
     * Starts the game again on this device with the given settings (name/value pairs), the server as
     * it stands, and waits for the preload's answer.
     */
    private static ExampleActivity relaunch(String... settings) throws Exception {
        // The hosts and settings are set after the reset and before the activity is built, so the
        // new SDK starts with them; settings come in pairs such as ("IncentivizedAdScenes",
        // "r1,r2").
        Sdk.reset();
        pointAtServer();
        for (int i = 0; i + 1 < settings.length; i += 2) {
            TGSDK.setSDKConfig(settings[i], settings[i + 1]);
        }
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Sdk.waitFor("the preload", 10000, () -> Sdk.has(activity, "preload"));
        return activity;
    }

    private static void pointAtServer() {
        // Unlike startExample, this always sets the three hosts, even when the HTTPS port is the
        // manifest's.
        for (String key : new String[]{"tgPublicHost", "tgSocialHost", "tgCounterHost"}) {
            TGSDK.setSDKConfig(key, "127.0.0.1:" + AdServerProcess.HTTPS_PORT);
        }
    }

    /** A fresh server holding the config, down when offline, for a game not yet started. */
    private static void server(JSONObject config, boolean offline) throws Exception {
        // The same server and device steps as startExample, plus the offline switch, but no
        // activity is started.
        Sdk.startServer();
        AdServerProcess.admin("POST", "/admin/reset", "");
        AdServerProcess.admin("POST", "/admin/config/example-app", config.toString());
        offline(offline);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
    }

    private static void offline(boolean on) throws Exception {
        // The server takes 1 or 0 in its query.
        AdServerProcess.admin("POST", "/admin/offline?on=" + (on ? 1 : 0), "");
    }

    private static JSONObject state() throws Exception {
        return new JSONObject(AdServerProcess.admin("GET", "/admin/state", null));
    }

    /** The metadata of each counter with that id the server has kept. */
    private static List<JSONObject> counters(String id) throws Exception {
        // Returns each match's metadata object, the fields the SDK sent with the counter, e.g.
        // udid or paymentMethod.
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray all = state().getJSONArray("counters");
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.getJSONObject(i).getString("counterid"))) {
                found.add(all.getJSONObject(i).getJSONObject("metadata"));
            }
        }
        return found;
    }

    /** The server's log entries of that counter, or of that api (c/a). */
    private static List<JSONObject> logged(String what) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray log = Sdk.serverLog();
        for (int i = 0; i < log.length(); i++) {
            JSONObject e = log.getJSONObject(i);
            // Matches either a counter name or the "c/a" pair of an API request, e.g.
            // "adsense/api" or "user/register".
            if (what.equals(e.optString("counter")) || what.equals(e.optString("c") + "/" + e.optString("a"))) {
                found.add(e);
            }
        }
        return found;
    }

    private static Set<String> ids(ExampleActivity activity, String prefix) {
        // Uses only the first event with the prefix and splits the rest on commas, so "preload
        // success: scene,bonus" gives {scene, bonus}. When no event matches, it fails with the
        // whole event list.
        for (String event : activity.events) {
            if (event.startsWith(prefix)) {
                return new HashSet<String>(Arrays.asList(event.substring(prefix.length()).split(",")));
            }
        }
        throw new AssertionError("no " + prefix + " in " + activity.events);
    }

    // ------------------------------------------------------------------ 1. device bind

    @Test
    public void initializeBindsTheDeviceAndCountsANewPlayerOnce() throws Exception {
        // Set before the start; with it, the infocollection counter must report connectionnetwork
        // "1".
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDataState(TelephonyManager.DATA_CONNECTED);
        ExampleActivity activity = Sdk.startExample(config());
        Sdk.waitFor("the newplayer counter", 5000, () -> counters("newplayer").size() == 1);
        // The server holds one user keyed by the device's ANDROID_ID. Its id must be what the SDK
        // stores as TGSDK_USER_ID and in the "tgid" preference, and its join_date must be what it
        // stores as userRegisterDate.
        JSONObject user = state().getJSONArray("users").getJSONObject(0);
        assertEquals("test-device", user.getString("p_uid"));
        assertEquals(user.getString("id"), TGSDK.getSDKConfig("TGSDK_USER_ID"));
        SharedPreferences prefs = activity.getSharedPreferences("com.ixderia.tgsdk", 0);
        assertEquals(user.getString("id"), prefs.getString("tgid", null));
        assertEquals(user.getString("join_date"), prefs.getString("userRegisterDate", null));
        assertEquals("test-device", counters("infocollection").get(0).getString("udid"));
        assertEquals("1", counters("infocollection").get(0).getString("connectionnetwork"));
        // "active" waits in the batch for two more counters
        TGSDK.SendCounter("level_start");
        TGSDK.SendCounter("level_end");
        Sdk.waitFor("active", 5000, () -> counters("active").size() == 1);

        // The second start on the same device registers again (two user/register entries) and
        // counts active again. The server still keeps one user and a single newplayer.
        relaunch();
        Sdk.waitFor("active again", 5000, () -> counters("active").size() == 2);
        assertEquals(1, counters("newplayer").size());
        assertEquals(2, logged("user/register").size());
        assertEquals(1, state().getJSONArray("users").length());
    }

    // ------------------------------------------------------------------ 2. accounts

    /** Runs an account call and waits for its answer: the user map, or the failure message. */
    private interface Call {
        /**
         * Runs one account call with the given callback.
         */
        void run(TGSDKServiceResultCallBack callback);
    }

    /**
     * Both callbacks must get back the "tag" passed to the call. The result is the user map on
     * success or the message on failure, awaited for up to 5 seconds.
     */
    private static Object answer(Call call) throws Exception {
        final Object[] answer = {null};
        call.run(new TGSDKServiceResultCallBack() {
            @Override
            public void onSuccess(Object tag, Map<String, String> map) {
                assertEquals("tag", tag);
                answer[0] = map;
            }

            @Override
            public void onFailure(Object tag, String message) {
                assertEquals("tag", tag);
                answer[0] = message;
            }
        });
        Sdk.waitFor("the answer", 5000, () -> answer[0] != null);
        return answer[0];
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Test
    public void accountCallsGetTheServersUser() throws Exception {
        Sdk.startExample(config());
        // Registering marks the user new; logging in with the same name must return the same id
        // and make it the SDK's user id.
        Map<String, String> alice = (Map<String, String>) answer(cb -> TGSDK.userPlatformRegister("alice", "pw", "tag", cb));
        assertEquals("1", alice.get("is_new"));
        Map<String, String> login = (Map<String, String>) answer(cb -> TGSDK.userPlatformLogin("alice", "pw", "tag", cb));
        assertEquals(alice.get("id"), login.get("id"));
        assertEquals("alice", login.get("username"));
        assertEquals(alice.get("id"), TGSDK.getSDKConfig("TGSDK_USER_ID"));

        // A partner register is new too, and login returns the same account. Binding an account
        // that already exists gives it back with is_new "0" and its original join_date.
        Map<String, String> bob = (Map<String, String>) answer(cb -> TGSDK.userPartnerRegister("b-1", "wechat", "tag", cb));
        assertEquals("1", bob.get("is_new"));
        assertEquals(bob.get("id"), ((Map<String, String>) answer(cb -> TGSDK.userPartnerLogin("b-1", "wechat", "tag", cb))).get("id"));
        Map<String, String> bound = (Map<String, String>) answer(cb -> TGSDK.userPartnerBind("b-1", "wechat", "tag", cb));
        assertEquals(bob.get("id"), bound.get("id"));
        assertEquals("0", bound.get("is_new"));
        assertEquals(bound.get("join_date"), bob.get("join_date"));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void refusedAccountCallsGetTheServersMessage() throws Exception {
        Sdk.startExample(config());
        // alice is registered first, so the wrong password case is told apart from the unknown
        // user case.
        answer(cb -> TGSDK.userPlatformRegister("alice", "pw", "tag", cb));
        assertTrue(String.valueOf(answer(cb -> TGSDK.userPlatformLogin("alice", "wrong", "tag", cb)))
                .contains("wrong password for alice"));
        assertTrue(String.valueOf(answer(cb -> TGSDK.userPlatformLogin("carol", "pw", "tag", cb)))
                .contains("unknown user carol"));
        assertTrue(String.valueOf(answer(cb -> TGSDK.userPartnerLogin("x-9", "wechat", "tag", cb)))
                .contains("unknown user wechat/x-9"));
    }

    // ------------------------------------------------------------------ 3. counters

    @Test
    public void threeCountersGoAsOneBatch() throws Exception {
        Sdk.startExample(config());
        // Trace: once newplayer is stored, active still waits in the queue (1). level_start makes
        // 2 and stays unsent, then level_end makes 3 and the batch goes out. So all three share
        // one batch_seq.
        Sdk.waitFor("the first batch", 5000, () -> counters("newplayer").size() == 1);
        TGSDK.SendCounter("level_start");
        Sdk.settle(300);
        assertTrue(logged("level_start").isEmpty());
        TGSDK.SendCounter("level_end");
        Sdk.waitFor("the batch", 5000, () -> !logged("level_end").isEmpty());
        JSONObject start = logged("level_start").get(0);
        // Batched counters go to the batch endpoint.
        assertEquals("/api_client_batch.php", start.getString("path"));
        assertEquals(start.get("batch_seq"), logged("level_end").get(0).get("batch_seq"));
        assertEquals(start.get("batch_seq"), logged("active").get(0).get("batch_seq"));
    }

    @Test
    public void paymentCountersCarryTheirFields() throws Exception {
        Sdk.startExample(config());
        Sdk.waitFor("the first batch", 5000, () -> counters("newplayer").size() == 1);
        // The arguments map to the fields in order. 6f prints as "6.0" and 12f as "12.0".
        // transactionStatus is "0" though no argument sets it, and userid is the SDK's tgid.
        TGSDK.PaymentCounter("gems", "alipay", "T-1", "RMB", 6f, 2, 12f, 120);
        // A second counter for the paying-user tag: TGMediumPaymentUser must arrive as level
        // "medium", with the currency and both amounts.
        TGSDK.tagPayingUser(TGPayingUser.TGMediumPaymentUser, "USD", 1.5f, 30f);
        Sdk.waitFor("the payment", 5000, () -> counters("payment").size() == 1);
        JSONObject payment = counters("payment").get(0);
        assertEquals("gems alipay T-1 RMB 6.0 2 12.0 120 0 " + TGSDK.getInstance().tgid,
                payment.getString("productId") + " " + payment.getString("paymentMethod") + " "
                        + payment.getString("transactionId") + " " + payment.getString("currency") + " "
                        + payment.getString("unitPrice") + " " + payment.getString("quantity") + " "
                        + payment.getString("paymentAmount") + " " + payment.getString("goodsAmount") + " "
                        + payment.getString("transactionStatus") + " " + payment.getString("userid"));
        JSONObject paying = counters("yomob_payment").get(0);
        assertEquals("medium", paying.getString("level"));
        assertEquals("USD", paying.getString("currency"));
        assertEquals(1.5, paying.getDouble("unit_amount"), 0);
        assertEquals(30, paying.getDouble("total_amount"), 0);
    }

    /**
     * Opens the SDK's counter database read-only on each call and counts the rows in
     * counter_queue; both cursor and database are closed before returning.
     */
    private static int pooled() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("tgsdk_counter.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT id FROM counter_queue", null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void countersFailedWhileTheServerIsDownAreSentWhenItIsBack() throws Exception {
        Sdk.startExample(config());
        Sdk.waitFor("the first batch", 5000, () -> counters("newplayer").size() == 1);
        // With the server refusing, active, level_start and level_end still go out as a batch and
        // are logged. None is stored, and the batch is kept as one row in the pool.
        offline(true);
        TGSDK.SendCounter("level_start");
        TGSDK.SendCounter("level_end");
        Sdk.waitFor("the refused batch", 5000, () -> !logged("level_end").isEmpty());
        Sdk.waitFor("the pool", 5000, () -> pooled() == 1);
        assertTrue(counters("level_end").isEmpty());

        offline(false);
        // The server is back, and the new start sends the pooled batch, stores both counters once
        // and empties the pool.
        relaunch();
        Sdk.waitFor("the pooled batch", 5000, () -> counters("level_end").size() == 1);
        assertEquals(1, counters("level_start").size());
        assertEquals(0, pooled());
    }

    // ------------------------------------------------------------------ 4. scene config

    @Test
    public void preloadTakesScenesAndSettingsFromTheServer() throws Exception {
        // Set locally before the start: the local app id wins over the server's, while the
        // placement id, not set locally, is taken from the server.
        TGSDK.setSDKConfig("VungleAppId", "local-app");
        ExampleActivity activity = Sdk.startExample(config());
        assertEquals(new HashSet<String>(Arrays.asList("scene", "bonus")), ids(activity, "preload success: "));
        assertEquals("Level end", TGSDK.getSceneNameById("scene"));
        // params_value is read from the "bonus" copy, so the coins value survived the deep copy.
        assertEquals(50, TGSDK.parameterFromAdScene("bonus", "coins"));
        assertEquals("local-app", TGSDK.getSDKConfig("VungleAppId"));
        assertEquals("server-placement", TGSDK.getSDKConfig("VunglePlacementId"));
    }

    @Test
    public void aFailedConfigRequestFallsBackToTheCachedConfig() throws Exception {
        // The first run stores the server's config; the second run's config request, log entry 1
        // for adsense/api, gets a 503, yet both scenes load with their server names.
        Sdk.startExample(config());
        offline(true);
        ExampleActivity activity = relaunch();
        assertEquals(503, logged("adsense/api").get(1).getInt("status"));
        assertEquals(new HashSet<String>(Arrays.asList("scene", "bonus")), ids(activity, "preload success: "));
        assertEquals("Level end", TGSDK.getSceneNameById("scene"));
    }

    @Test
    public void withoutCacheTheScenesComeFromTheLocalSettingsAndAreNotCached() throws Exception {
        // The server is refusing from the first start, so nothing was cached and the preload fails
        // on the HTTP status.
        server(config(), true);
        ExampleActivity activity = relaunch();
        assertTrue(activity.events.toString(), Sdk.has(activity, "preload failed:  TGSDK HTTP STATUS ERROR"));

        // Each setting lists scenes of one kind, comma separated, so "r1,r2" gives two scenes.
        activity = relaunch("CPAdScenes", "c1", "IncentivizedAdScenes", "r1,r2", "VideoADScenes", "v1",
                "InterstitialAdScenes", "p1");
        assertEquals(new HashSet<String>(Arrays.asList("c1", "r1", "r2", "v1", "p1")), ids(activity, "preload success: "));
        // A scene taken from the settings has no server name, so its name is its id.
        assertEquals("r2", TGSDK.getSceneNameById("r2"));
        // the fallback is not cached as the server's config: the next start reads the settings anew
        activity = relaunch("IncentivizedAdScenes", "r-new");
        assertEquals(new HashSet<String>(Arrays.asList("r-new")), ids(activity, "preload success: "));
    }

    @Test
    public void preloadOnlyOnWifiRefusesMobileData() throws Exception {
        server(config(), false);
        // A plain Activity, so no preload starts before the network and hosts are set.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.network(ConnectivityManager.TYPE_MOBILE);
        pointAtServer();
        TGSDK.initialize(game, "example-app", "10035", null);
        final List<String> seen = new ArrayList<String>();
        ITGPreloadListener listener = new ITGPreloadListener() {
            public void onPreloadSuccess(String name) {
                seen.add("success " + name);
            }

            public void onPreloadFailed(String name, String msg) {
                seen.add("failed " + name + " " + msg);
            }

            public void onCPADLoaded(String name) {
            }

            public void onVideoADLoaded(String name) {
            }
        };
        // On mobile data, onPreloadFailed comes with an empty name and "NOWIFI", and no config
        // request reaches the server.
        TGSDK.preloadAdOnlyWIFI(game, listener);
        Sdk.settle(300);
        assertEquals(Arrays.asList("failed  NOWIFI"), seen);
        assertTrue(logged("adsense/api").isEmpty());

        Sdk.network(ConnectivityManager.TYPE_WIFI);
        // Same listener and activity; only the network changed, so the second entry must be a
        // success.
        TGSDK.preloadAdOnlyWIFI(game, listener);
        Sdk.waitFor("the preload", 5000, () -> seen.size() == 2);
        assertTrue(seen.toString(), seen.get(1).startsWith("success "));
    }

    @Test
    public void aGdprConfigAsksForConsentBeforeTheAdsLoad() throws Exception {
        // The gdpr object is added to the top of the config through the extra pairs.
        Sdk.startExample(config("gdpr", new JSONObject().put("title", "Your data").put("content", "May we?")));
        Sdk.waitFor("the dialog", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your data", shadowOf(dialog).getTitle().toString());
        // The dialog stays open here, and the adapter must not be created while consent is
        // unanswered.
        Sdk.settle(300);
        assertNull(TGSDKAD.getInstance().getADSDK("vungle"));
        // Refusing sets the consent status to "no", and only then are the ads set up.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Sdk.waitFor("the ads", 5000, () -> TGSDKAD.getInstance().getADSDK("vungle") != null);
        assertEquals("no", TGSDK.getUserGDPRConsentStatus());

        // Cleared so the check below sees only a dialog the relaunch itself would show.
        ShadowAlertDialog.reset();
        relaunch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The stored answer means no second dialog, and the second config request carries gdpr=no.
        assertEquals("no", logged("adsense/api").get(1).getJSONObject("params").getString("gdpr"));
    }

    @Test
    public void aCrashInASelfHealingSdkSkipsItAtTheNextPreload() throws Exception {
        // Two adapters; self_healing gives the second a crash-stack pattern of a class name and a
        // library name joined by "|".
        Sdk.startExample(Sdk.appConfig(AWARD, new JSONObject().put("vungle", new JSONObject().put("VungleAppId", "a"))
                        .put("unityads", new JSONObject().put("UnityadsGameId", "1")),
                "self_healing", new JSONObject().put("unityads", "com.unity3d.ads.Jni|libunity")));
        assertTrue(TGSDKAD.getInstance().getADSDK("unityads") instanceof TGSDKADUnityads);
        // A stack that matches no pattern returns null; one that contains the adapter's class
        // returns the adapter's name, which is kept for the next start.
        assertNull(TGSDKAD.getInstance().updateSelfHealingFilterByCrashStack("java.lang.Error\n\tat com.example.Game.run"));
        assertEquals("unityads", TGSDKAD.getInstance().updateSelfHealingFilterByCrashStack(
                "java.lang.Error\n\tat com.unity3d.ads.Jni.load(Native Method)"));

        relaunch();
        // the no-op SDK stands where unityads was
        assertTrue(TGSDKAD.getInstance().getADSDK("unityads") instanceof TGSDKADSDKFactory);
        // The adapter that was not named by the crash keeps its own class.
        assertTrue(TGSDKAD.getInstance().getADSDK("vungle") instanceof TGSDKADVungle);
    }

    // ------------------------------------------------------------------ 5. test server

    @Test
    public void theTestServerSettingNamesTheHosts() throws Exception {
        server(config(), false);
        // Setting TGSDK_TESTSERVER to "yes" in the app's meta-data moves all three hosts to the
        // test-server names. The preload fails naming the public host, the bind fails naming the
        // social host, and nothing reaches the local server.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.ixderia.example")
                .applicationInfo.metaData.putString("TGSDK_TESTSERVER", "yes");
        ExampleActivity activity = relaunch();
        assertTrue(activity.events.toString(), Sdk.has(activity, "preload failed:  public.test-server.example"));
        assertTrue(String.valueOf(answer(cb -> TGSDK.userPartnerBind("d", "default", "tag", cb)))
                .contains("social.test-server.example"));
        // getHost is private, so it is read by reflection on a new CounterRequest.
        Method host = CounterRequest.class.getDeclaredMethod("getHost");
        host.setAccessible(true);
        assertEquals("counter.test-server.example/api_client.php", host.invoke(new CounterRequest("c", new HashMap<String, String>())));
        assertEquals(0, Sdk.serverLog().length());
    }
}
