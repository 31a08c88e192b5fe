/*
 * Robolectric tests that drive the Unity bridge as a game would. launch() resets the local ad
 * server through its admin endpoints, uploads config() as app "example-app", points the three
 * TGSDK hosts at the server's HTTPS port and builds TGSDKUnityActivity. Each test then calls the
 * static TGSDKUnityMethods and checks either their return values or the strings in
 * UnityPlayer.sentMessages, which have the form "TGSDK|method|text". await() takes a matching
 * message off that list, so a later wait for the same method only succeeds on a new message.
 * Counters are checked on the server's side through counters(), after flushCounters() has pushed
 * out whatever is still queued.
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.unity.TGSDKUnityActivity;
import com.ixderia.sgsdk.tgsdklib.unity.TGSDKUnityMethods;
import com.uniplay.adsdk.AdView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The Unity bridge as a Unity game runs it: TGSDKUnityActivity is launched, the C# side calls the
 * static TGSDKUnityMethods, and what comes back is what UnityPlayer.UnitySendMessage was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    /**
     * Both strings use single quotes and unquoted keys, which org.json's lenient parser accepts;
     * the first becomes vungle's SDK entry and the second uniplay's "params".
     */
    private static final String VUNGLE = "{VungleAppId:'a', VunglePlacementId:'r', VungleInterstitialPlacementId:'i'}";
    private static final String UNIPLAY = "{UniplayPID:'p', UniplayInterstitialPID:'i', UniplayBannerPID:'b'}";

    @Before
    public void fresh() throws Exception {
        Sdk.reset();
        // sentMessages and currentActivity are static, so they are cleared here; otherwise a
        // message left by an earlier test could satisfy an await in this one.
        UnityPlayer.sentMessages.clear();
        UnityPlayer.currentActivity = null;
    }

    @After
    public void leave() {
        // Drops the static reference to this test's activity so the next test cannot reach it.
        UnityPlayer.currentActivity = null;
    }

    /**
     * Award scene "scene" (vungle, with scene parameters), banner scene "banner" (uniplay), CP
     * scene "cp", A/B-off scene "ab" and "idle", whose SDK does not exist.
     */
    private static JSONObject config() throws Exception {
        JSONObject config = Sdk.appConfig(2, new JSONObject().put("vungle", new JSONObject(VUNGLE)));
        config.getJSONObject("sdk").put("uniplay", new JSONObject().put("params", new JSONObject(UNIPLAY)));
        JSONObject info = config.getJSONObject("info");
        JSONObject scene = info.getJSONObject("scene");
        // Every extra scene is a copy of the award scene made by scene(), with its own key, name
        // and type. The banner scene lists only uniplay in its adcontent.
        info.put("banner", scene(scene, "banner", 8).put("adcontent", new JSONObject().put("third_uniplay", "100")));
        // isab 0 is the setting that later gives getAdStatus("ab") the answer TGADIsABTest.
        info.put("ab", scene(scene, "ab", 2).put("isab", 0));
        // idle names an SDK with no entry under "sdk", so it can never become ready and reports
        // TGADNotReady.
        info.put("idle", scene(scene, "idle", 3).put("adcontent", new JSONObject().put("third_nosuchsdk", "100")));
        String http = "http://127.0.0.1:" + AdServerProcess.HTTP_PORT;
        // The CP scene takes its image and landing URL from the local server's HTTP port. Its
        // adcontent is removed, so it has no third-party SDK.
        JSONObject cp = scene(scene, "cp", 1).put("img", http + "/cp/sample.png")
                .put("url", http + "/interact/cp-landing").put("toappid", "target");
        cp.remove("adcontent");
        info.put("cp", cp);
        // params_value is added only after the copies were taken, so only "scene" has parameters.
        // "i" is the number 7 and "f" is the string "2.5", which the parameter getters must
        // convert.
        scene.put("name", "Reward").put("params_value", new JSONObject("{s:'abc', i:7, f:'2.5'}"));
        return config;
    }

    private static JSONObject scene(JSONObject like, String key, int type) throws Exception {
        // Round-tripping through toString gives a separate copy, so the puts never change the
        // source scene. The type is stored as a string, for example "8".
        return new JSONObject(like.toString()).put("scene", key).put("name", key).put("type", String.valueOf(type));
    }

    /**
     * Puts the config on the server stand-in and launches TGSDKUnityActivity as Unity does.
     */
    private static ActivityController<TGSDKUnityActivity> launch() throws Exception {
        Sdk.startServer();
        // Resetting the server first removes users, counters and offline mode left over from an
        // earlier test before this config is uploaded.
        AdServerProcess.admin("POST", "/admin/reset", "");
        AdServerProcess.admin("POST", "/admin/config/example-app", config().toString());
        // Gives the device a fixed ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "unity-device");
        // The hosts must be set before the activity is built, because the activity starts
        // initializing as it is created (the lifecycle test reads appID straight after launch).
        for (String key : new String[]{"tgPublicHost", "tgSocialHost", "tgCounterHost"}) {
            TGSDK.setSDKConfig(key, "127.0.0.1:" + AdServerProcess.HTTPS_PORT);
        }
        return Robolectric.buildActivity(TGSDKUnityActivity.class).setup();
    }

    /**
     * Launches, waits for initSDK and preloads through the bridge until the award scene is ready.
     */
    private static ActivityController<TGSDKUnityActivity> launchAndPreload() throws Exception {
        ActivityController<TGSDKUnityActivity> unity = launch();
        // An empty initSDK text means success; a failure carries its reason, as the no-app-id test
        // shows.
        assertEquals("", await("initSDK"));
        TGSDKUnityMethods.preloadAd();
        Sdk.waitFor("ready", 10000, () -> TGSDKUnityMethods.couldShowAd("scene"));
        return unity;
    }

    /**
     * Waits for a message to the TGSDK object with that method, takes it off the list and
     * returns its text.
     */
    private static String await(String method) throws Exception {
        final String prefix = "TGSDK|" + method + "|";
        // A one-element array lets the lambda hand the matched text back out.
        final String[] text = {null};
        Sdk.waitFor(method, 10000, () -> {
            // The scan and the removal happen while holding the list's lock, the same lock
            // messagesStarting takes.
            synchronized (UnityPlayer.sentMessages) {
                for (Iterator<String> it = UnityPlayer.sentMessages.iterator(); it.hasNext(); ) {
                    String message = it.next();
                    if (message.startsWith(prefix)) {
                        // Only the first match is removed. For example,
                        // "TGSDK|onBannerLoaded|banner|uniplay" awaited as onBannerLoaded returns
                        // "banner|uniplay", and later copies stay queued.
                        it.remove();
                        text[0] = message.substring(prefix.length());
                        return true;
                    }
                }
            }
            return false;
        });
        return text[0];
    }

    /**
     * The metadata of the counters with that id the server stand-in kept, for one scene or any.
     */
    private static List<JSONObject> counters(String id, String scene) throws Exception {
        // Reads everything the server has recorded; each entry has a counterid and a metadata
        // object.
        JSONArray all = new JSONObject(AdServerProcess.admin("GET", "/admin/state", null)).getJSONArray("counters");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject metadata = all.getJSONObject(i).optJSONObject("metadata");
            // A null scene matches the counter in any scene.
            if (id.equals(all.getJSONObject(i).getString("counterid"))
                    && (scene == null || scene.equals(metadata.optString("scene")))) {
                found.add(metadata);
            }
        }
        return found;
    }

    /**
     * Counters go out three at a time: three more send whatever is waiting.
     */
    private static void flushCounters() {
        // Sends three counters with id unity_flush, enough to push out whatever is queued. They
        // reach the server too, and are ignored because counters() filters by id.
        for (int i = 0; i < 3; i++) {
            TGSDKUnityMethods.sendCounter("unity_flush", "");
        }
    }

    private static JSONObject awaitCounter(final String id, final String scene) throws Exception {
        // Polls for up to 10 s, then queries again and returns the first matching counter the
        // server lists.
        Sdk.waitFor("counter " + id, 10000, () -> !counters(id, scene).isEmpty());
        return counters(id, scene).get(0);
    }

    private static List<String> messagesStarting(String prefix) {
        // Unlike await, this copies the matching messages and leaves them in the list.
        List<String> found = new ArrayList<String>();
        synchronized (UnityPlayer.sentMessages) {
            for (String message : UnityPlayer.sentMessages) {
                if (message.startsWith(prefix)) {
                    found.add(message);
                }
            }
        }
        return found;
    }

    @Test
    public void activityInitializesFromTheManifestAndForwardsItsLifecycle() throws Exception {
        ActivityController<TGSDKUnityActivity> unity = launchAndPreload();
        // The launched activity registers itself as UnityPlayer.currentActivity, and appID is read
        // from the manifest without any initialize call.
        assertSame(unity.get(), UnityPlayer.currentActivity);
        assertEquals("example-app", TGSDK.getInstance().appID);
        unity.pause();
        TGSDKUnityMethods.showAd("scene");
        Sdk.settle(300);
        // the ad SDK waits while the game is paused: onPause reached it through TGSDK
        assertEquals(new ArrayList<String>(), messagesStarting("TGSDK|onAD"));
        // Once resumed, the held show goes ahead. The messages must arrive in exactly this order:
        // show success, complete, reward success, close.
        unity.resume();
        Sdk.waitFor("close", 10000, () -> UnityPlayer.sentMessages.contains("TGSDK|onADClose|vungle"));
        assertEquals(Arrays.asList("TGSDK|onADShowSuccess|vungle", "TGSDK|onADComplete|vungle",
                "TGSDK|onADRewardSuccess|vungle", "TGSDK|onADClose|vungle"), messagesStarting("TGSDK|onAD"));
    }

    @Test
    public void bridgeInitializesWithAndWithoutAppIdAndReportsAFailure() throws Exception {
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        Bundle manifest = app.applicationInfo.metaData;
        // The manifest Bundle is copied, so the original can be put back in the finally block. The
        // package info is shared by later tests in the same run.
        Bundle withoutAppId = new Bundle(manifest);
        withoutAppId.remove("TGSDK_APPID");
        app.applicationInfo.metaData = withoutAppId;
        try {
            launch();
            Sdk.settle(200);
            // without TGSDK_APPID the activity starts nothing and tells Unity nothing
            assertTrue(UnityPlayer.sentMessages.isEmpty());
            // Before any initialization, getAdStatus answers TGSDKNotInitialize rather than a
            // preload status.
            assertEquals("TGSDKNotInitialize", TGSDKUnityMethods.getAdStatus("scene"));
            // The no-argument initialize reads the app id from the manifest and reports the
            // missing key as the initSDK text.
            TGSDKUnityMethods.initialize();
            assertEquals("TGSDK_APPID not found in AndroidManifest", await("initSDK"));
        } finally {
            app.applicationInfo.metaData = manifest;
        }
        TGSDKUnityMethods.initialize("example-app");
        assertEquals("", await("initSDK"));
        assertEquals("10035", TGSDK.getInstance().channelID);
        // once initialized, another call is answered with success again
        TGSDKUnityMethods.initialize("example-app", "20001");
        assertEquals("", await("initSDK"));
        // The channel stays 10035, so the "20001" passed to the repeated call is not applied.
        assertEquals("10035", TGSDK.getInstance().channelID);
    }

    @Test
    public void userCallsSendTheTokenOrTheServersRefusal() throws Exception {
        launch();
        assertEquals("", await("initSDK"));
        TGSDKUnityMethods.userPlatformRegister("alice", "pw");
        String alice = await("userPlatformRegisterSuccess");
        // A successful register returns only the numeric user token; login with the same
        // credentials must give back the same token.
        assertTrue(alice, alice.matches("\\d+"));
        TGSDKUnityMethods.userPlatformRegister("alice", "other");
        String failed = await("userPlatformRegisterFailed");
        // Failures are sent as "Fail:" followed by the server's "code : message", for example
        // "1002 : username already registered: alice".
        assertTrue(failed, failed.startsWith("Fail:") && failed.endsWith("1002 : username already registered: alice"));
        TGSDKUnityMethods.userPlatformLogin("alice", "pw");
        assertEquals(alice, await("userPlatformLoginSuccess"));
        TGSDKUnityMethods.userPlatformLogin("alice", "nope");
        failed = await("userPlatformLoginFailed");
        assertTrue(failed, failed.startsWith("Fail:") && failed.endsWith("1004 : wrong password for alice"));

        TGSDKUnityMethods.userPartnerRegister("u1", "fb");
        String partner = await("userPartnerRegisterSuccess");
        // Partner accounts get their own token, different from the platform user's.
        assertTrue(partner, partner.matches("\\d+") && !partner.equals(alice));
        TGSDKUnityMethods.userPartnerLogin("u1", "fb");
        assertEquals(partner, await("userPartnerLoginSuccess"));
        TGSDKUnityMethods.userPartnerBind("u1", "fb");
        assertEquals(partner, await("userPartnerBindSuccess"));
        TGSDKUnityMethods.userPartnerLogin("u2", "fb");
        failed = await("userPartnerLoginFailed");
        assertTrue(failed, failed.startsWith("Fail:") && failed.endsWith("1003 : unknown user fb/u2"));
        TGSDKUnityMethods.userPartnerRegister("", "fb");
        failed = await("userPartnerRegisterFailed");
        // An empty id or partner name is refused by the server with code 1001, naming the missing
        // field as it stands.
        assertTrue(failed, failed.startsWith("Fail:") && failed.endsWith("1001 : missing p_uid"));
        TGSDKUnityMethods.userPartnerBind("u3", "");
        failed = await("userPartnerBindFailed");
        assertTrue(failed, failed.startsWith("Fail:") && failed.endsWith("1001 : missing p_parter"));
    }

    @Test
    public void preloadMessagesAndAdStatuses() throws Exception {
        launch();
        assertEquals("", await("initSDK"));
        // After initialization but before any preload, the status is TGADNotPreload.
        assertEquals("TGADNotPreload", TGSDKUnityMethods.getAdStatus("scene"));
        Sdk.network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(0, TGSDKUnityMethods.isWIFI());
        TGSDKUnityMethods.preloadAdOnlyWIFI();
        // On a mobile network, the WIFI-only preload fails with NOWIFI.
        assertEquals("NOWIFI", await("onPreloadFailed"));
        // Offline mode makes the server answer 503. It is switched off again before the assert, so
        // the WIFI preload below can reach the server.
        AdServerProcess.admin("POST", "/admin/offline?on=1", "");
        TGSDKUnityMethods.preloadAd();
        String failed = await("onPreloadFailed");
        AdServerProcess.admin("POST", "/admin/offline?on=0", "");
        assertTrue(failed, failed.contains("503"));

        Sdk.network(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, TGSDKUnityMethods.isWIFI());
        TGSDKUnityMethods.preloadAdOnlyWIFI();
        // onPreloadSuccess carries the preloaded scene ids separated by commas in no fixed order,
        // so they are compared as a set.
        assertEquals(new HashSet<String>(Arrays.asList("scene", "banner", "ab", "idle", "cp")),
                new HashSet<String>(Arrays.asList(await("onPreloadSuccess").split(","))));
        // Both the vungle video and the tgcpad CP ad must report loaded before readiness is
        // checked.
        Sdk.waitFor("loaded", 10000, () -> UnityPlayer.sentMessages.contains("TGSDK|onVideoADLoaded|vungle")
                && UnityPlayer.sentMessages.contains("TGSDK|onCPADLoaded|tgcpad"));
        Sdk.waitFor("ready", 10000, () -> TGSDKUnityMethods.couldShowAd("scene"));
        assertTrue(TGSDKUnityMethods.couldShowAd("cp", null));
        assertFalse(TGSDKUnityMethods.couldShowAd("nosuch"));

        assertEquals("TGADIsOK", TGSDKUnityMethods.getAdStatus("scene"));
        assertEquals("TGADConfigNotFound", TGSDKUnityMethods.getAdStatus("nosuch"));
        assertEquals("TGADIsABTest", TGSDKUnityMethods.getAdStatus("ab"));
        assertEquals("TGADNotReady", TGSDKUnityMethods.getAdStatus("idle"));
        TGSDKUnityMethods.setSDKConfig("enableNoNetworkMode", "yes");
        Sdk.network(-1);
        // With enableNoNetworkMode set, losing the network (type -1) turns even a ready scene into
        // TGADNoNetwork.
        assertEquals("TGADNoNetwork", TGSDKUnityMethods.getAdStatus("scene"));
    }

    @Test
    public void bannerCpAndTestViewCallsReachTheSdk() throws Exception {
        launchAndPreload();
        // uniplay serves no large banner: the type text (any case) reaches the adapter
        TGSDKUnityMethods.setBannerConfig("banner", "tgbannerlarge", 0, 0, 320, 50, 30);
        TGSDKUnityMethods.showAd("banner");
        assertEquals("Scene banner SDK is null", await("onADShowFailed"));
        TGSDKUnityMethods.setBannerConfig("banner", "TGBannerNormal", 12.9f, 20.2f, 300.7f, 50.5f, 30);
        TGSDKUnityMethods.showAd("banner", "data");
        assertEquals("banner|uniplay", await("onBannerLoaded"));
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // The float position and size are truncated, not rounded: 12.9, 20.2, 300.7 and 50.5
        // become 12, 20, 300 and 50.
        assertEquals(Arrays.asList(12, 20, 300, 50), Arrays.asList(at.leftMargin, at.topMargin, at.width, at.height));
        TGSDKUnityMethods.closeBanner("banner");
        assertEquals("banner|uniplay", await("onBannerClose"));
        // closeBanner takes the AdView out of the content view as well as sending onBannerClose.
        assertNull(banner.getParent());

        // The award scene has no CP image, so its path is null. The cp scene's image arrives
        // asynchronously, hence the wait.
        assertNull(TGSDKUnityMethods.getCPImagePath("scene"));
        Sdk.waitFor("the CP image", 10000, () -> TGSDKUnityMethods.getCPImagePath("cp") != null);
        // Each report below is followed by flushCounters, because counters are only sent in
        // batches. A rejection shows up as ad_addeny, and showAdScene as ad_adshow with display
        // "0".
        TGSDKUnityMethods.reportAdRejected("scene");
        TGSDKUnityMethods.showAdScene("scene");
        flushCounters();
        awaitCounter("ad_addeny", "scene");
        assertEquals("0", awaitCounter("ad_adshow", "scene").getString("display"));
        TGSDKUnityMethods.showCPView("scene");
        flushCounters();
        awaitCounter("ad_adview", "scene");
        TGSDKUnityMethods.reportCPClick("scene");
        flushCounters();
        awaitCounter("cp_adclick", "scene");
        // a close with no view open reports a view first
        TGSDKUnityMethods.reportCPClose("scene");
        flushCounters();
        Sdk.waitFor("a second view", 10000, () -> counters("ad_adview", "scene").size() == 2);

        TGSDKUnityMethods.showTestView("scene");
        Sdk.settle(100);
        Dialog view = ShadowDialog.getLatestDialog();
        assertNotNull(view);
        assertTrue(view.isShowing());
        // Dismissed so the dialog does not stay open.
        view.dismiss();
    }

    @Test
    public void countersAndPayingUsersReachTheServer() throws Exception {
        launch();
        assertEquals("", await("initSDK"));
        // A JSON counter value is split into metadata entries that are all text, so 3 arrives as
        // "3", true as "true" and the nested object as its JSON text.
        TGSDKUnityMethods.sendCounter("unity_json", "{\"lv\":3,\"ok\":true,\"bag\":{\"gem\":1}}");
        TGSDKUnityMethods.sendCounter("unity_malformed", "{lv:");
        TGSDKUnityMethods.sendCounter("unity_empty", "");
        TGSDKUnityMethods.paymentCounter("order-1", "gems", "alipay", "CNY", 0.99f, 100, 6.5f, 2);
        TGSDKUnityMethods.tagPayingUser("vip", "CNY", 6f, 30f);
        TGSDKUnityMethods.tagPayingUser("Medium", "CNY", 6f, 30f);
        flushCounters();

        JSONObject json = awaitCounter("unity_json", null);
        assertEquals(Arrays.asList("3", "true", "{\"gem\":1}"),
                Arrays.asList(json.get("lv"), json.get("ok"), json.get("bag")));
        // Malformed JSON still sends the counter, without the fields.
        assertFalse(awaitCounter("unity_malformed", null).has("lv"));
        // An empty value still sends a counter carrying the app's bundle_id.
        assertEquals("com.ixderia.example", awaitCounter("unity_empty", null).getString("bundle_id"));
        String payment = awaitCounter("payment", null).toString();
        // Every payment figure must arrive as a quoted string, for example 0.99 as "0.99".
        for (String value : new String[]{"order-1", "gems", "alipay", "CNY", "\"0.99\"", "\"100\"", "\"6.5\"", "\"2\""}) {
            assertTrue(value + " in " + payment, payment.contains(value));
        }
        JSONObject paying = awaitCounter("yomob_payment", null);
        // Only one yomob_payment counter arrives, with level "medium": "vip" sends nothing, and
        // "Medium" is sent in lower case.
        assertEquals("medium", paying.getString("level"));
        assertEquals(1, counters("yomob_payment", null).size());
    }

    @Test
    public void sceneParametersConvertOrFallBackToTheirDefaults() throws Exception {
        launchAndPreload();
        assertEquals("Reward", TGSDKUnityMethods.getSceneNameById("scene"));
        // An unknown scene has no name and gives null.
        assertNull(TGSDKUnityMethods.getSceneNameById("nosuch"));

        assertEquals("abc", TGSDKUnityMethods.getStringParameterFromAdScene("scene", "s", "def"));
        assertEquals("7", TGSDKUnityMethods.getStringParameterFromAdScene("scene", "i"));
        assertEquals("def", TGSDKUnityMethods.getStringParameterFromAdScene("scene", "none", "def"));
        // A missing key with a null default gives "", as does an unknown scene.
        assertEquals("", TGSDKUnityMethods.getStringParameterFromAdScene("scene", "none", null));
        assertEquals("", TGSDKUnityMethods.getStringParameterFromAdScene("nosuch", "s"));

        assertEquals(7, TGSDKUnityMethods.getIntParameterFromAdScene("scene", "i", -1));
        // "2.5" is not accepted as an int, so the default -1 comes back; the overload without a
        // default answers 0.
        assertEquals(-1, TGSDKUnityMethods.getIntParameterFromAdScene("scene", "f", -1));
        assertEquals(-1, TGSDKUnityMethods.getIntParameterFromAdScene("scene", "none", -1));
        assertEquals(0, TGSDKUnityMethods.getIntParameterFromAdScene("scene", "none"));

        assertEquals(2.5f, TGSDKUnityMethods.getFloatParameterFromAdScene("scene", "f", -1f), 0f);
        // The number 7 reads as 7f, while "abc" falls back to the default.
        assertEquals(7f, TGSDKUnityMethods.getFloatParameterFromAdScene("scene", "i"), 0f);
        assertEquals(-1f, TGSDKUnityMethods.getFloatParameterFromAdScene("scene", "s", -1f), 0f);
        assertEquals(0f, TGSDKUnityMethods.getFloatParameterFromAdScene("scene", "none"), 0f);
    }

    @Test
    public void settingsVersionsAndTestServer() throws Exception {
        launch();
        assertEquals("", await("initSDK"));
        // Both consent flags read "" until they are set, and then give back the value set.
        assertEquals("", TGSDKUnityMethods.getUserGDPRConsentStatus());
        TGSDKUnityMethods.setUserGDPRConsentStatus("yes");
        assertEquals("yes", TGSDKUnityMethods.getUserGDPRConsentStatus());
        assertEquals("", TGSDKUnityMethods.getIsAgeRestrictedUser());
        TGSDKUnityMethods.setIsAgeRestrictedUser("yes");
        assertEquals("yes", TGSDKUnityMethods.getIsAgeRestrictedUser());

        TGSDKUnityMethods.setSDKConfig("unityKey", "v");
        assertEquals("v", TGSDKUnityMethods.getSDKConfig("unityKey"));
        // A key never set reads null; ENABLELOG reads "yes" without being set in this test.
        assertEquals("yes", TGSDKUnityMethods.getSDKConfig("ENABLELOG"));
        assertNull(TGSDKUnityMethods.getSDKConfig("noSuchKey"));

        assertEquals(TGSDK.SDKVersion(), TGSDKUnityMethods.sdkVersion());
        // The SDK version is expected to satisfy a minimum of 1.7.9 but not 1.9.0.
        assertTrue(TGSDKUnityMethods.checkSDKVersion("1.7.9"));
        assertFalse(TGSDKUnityMethods.checkSDKVersion("1.9.0"));
        TGSDKUnityMethods.setDebugModel(true);
        assertTrue(TGSDK.getInstance().debugEnv);

        TGSDKUnityMethods.enableTestServer();
        assertEquals("public.test-server.example", TGSDKUnityMethods.getSDKConfig("tgPublicHost"));
        TGSDKUnityMethods.userPlatformLogin("alice", "pw");
        String failed = await("userPlatformLoginFailed");
        // enableTestServer also moves the social host: the login now fails against
        // social.test-server.example.
        assertTrue(failed, failed.contains("social.test-server.example"));
    }
}
