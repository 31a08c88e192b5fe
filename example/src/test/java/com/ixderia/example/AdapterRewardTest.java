/*
 * Shows one scene through a single adapter and compares the ordered event kinds the game's
 * listeners got with an expected list. Sdk.network(-1) is used to make streaming videos end early.
 * start builds the app config with Sdk.appConfig, waits up to 10 seconds for the scene to be
 * ready, and returns the activity. show clears the activity's events, shows the scene, waits for
 * that adapter's close and extracts the kinds. Expected lists are written as comma-separated
 * strings and split by events.
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the game hears of completion and reward from single adapters: a full play, a play that
 * ends early, and a rewarded show through a price flow.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterRewardTest {

    /**
     * Scene type codes for Sdk.appConfig: the tests treat AWARD as a rewarded scene and VIDEO as
     * one without reward.
     */
    private static final int AWARD = 2, VIDEO = 3;

    /**
     * Settings use the relaxed quoting org.json accepts: single quotes and unquoted keys.
     */
    private static final String MOBVISTA = "{MobvistaAppId:'a', MobvistaAppKey:'k', MobvistaUnitId:'u', MobvistaInterstitialUnitId:'i', MobvistaInterstitialVideoUnitId:'v'}";
    private static final String UNITYADS = "{UnityadsGameId:'1234', UnityadsRewardZone:'rewardedVideo', UnityadsDefaultZone:'video'}";

    @Before
    public void fresh() throws Exception {
        Sdk.reset();
    }

    private static ExampleActivity start(String name, int type, String settings, Object... extra) throws Exception {
        // extra is passed on to Sdk.appConfig unchanged, e.g. the adflow pair in the unityads
        // test.
        ExampleActivity activity = Sdk.startExample(Sdk.appConfig(type, new JSONObject().put(name, new JSONObject(settings)), extra));
        Sdk.waitFor("ready", 10000, () -> TGSDK.couldShowAd("scene"));
        return activity;
    }

    /**
     * Shows the scene and returns the kinds of event the game heard of the named SDK, in order.
     */
    private static List<String> show(ExampleActivity activity, String name) throws Exception {
        // Cleared so that only this show's events are judged; events from start, such as loads,
        // are dropped.
        activity.events.clear();
        activity.showScene("scene");
        // Waits on the close event, so a show that never closes fails after 10 seconds.
        Sdk.waitFor("close", 10000, () -> activity.events.contains("close: " + name));
        Sdk.settle(100);
        List<String> seen = new ArrayList<String>();
        for (String event : activity.events) {
            // An event belongs to the SDK when the name ends it or is followed by a space, which
            // also catches "award failed: mobvista reason"; loaded events are left out. The kind
            // is the text before the first colon, here "award failed".
            if ((event.endsWith(": " + name) || event.contains(": " + name + " ")) && !event.contains("loaded")) {
                seen.add(event.substring(0, event.indexOf(':')));
            }
        }
        return seen;
    }

    private static List<String> events(String events) {
        // No trimming is done, so expected strings must not have spaces after commas.
        return Arrays.asList(events.split(","));
    }

    @Test
    public void adcolonyInterstitialGrantsNoReward() throws Exception {
        ExampleActivity activity = start("adcolony", VIDEO, "{AdcolonyAppId:'a', AdcolonyInterstitialZoneId:'i', AdcolonyIncentivizedZoneId:'r'}");
        assertEquals(events("show success,complete,close"), show(activity, "adcolony"));
    }

    @Test
    public void admobRewardedVideoCompletesOnce() throws Exception {
        ExampleActivity activity = start("admob", AWARD, "{AdMobAppId:'a', AdMobRewardedUnitId:'r'}");
        assertEquals(events("show success,complete,award,close"), show(activity, "admob"));
    }

    @Test
    public void mobvistaRewardedVideoNotPlayedToItsEndGrantsNoReward() throws Exception {
        ExampleActivity activity = start("mobvista", AWARD, MOBVISTA);
        // the video streams: without a network it stops before its end
        Sdk.network(-1);
        assertEquals(events("show success,award failed,close"), show(activity, "mobvista"));
    }

    @Test
    public void mobvistaInterstitialVideoIsReadyAgainAfterItsClose() throws Exception {
        ExampleActivity activity = start("mobvista", VIDEO, MOBVISTA);
        assertEquals(events("show success,complete,close"), show(activity, "mobvista"));
        Sdk.waitFor("ready again", 5000, () -> TGSDK.couldShowAd("scene"));
    }

    @Test
    public void bytedanceRewardVideoEndedEarlyGrantsNoReward() throws Exception {
        ExampleActivity activity = start("bytedance", AWARD, "{BytedanceAppID:'a', BytedanceRewardSlotID:'r'}");
        Sdk.network(-1);
        assertEquals(events("show success,award failed,close"), show(activity, "bytedance"));
    }

    @Test
    public void onewayAdEndedByAnErrorGrantsNoRewardAndDoesNotComplete() throws Exception {
        ExampleActivity activity = start("oneway", AWARD, "{OneWayPublishId:'p'}");
        // The same SDK is tested twice: first as a rewarded scene, then, after Sdk.reset, as a
        // plain video scene where the error must produce neither award failed nor complete. The
        // network comes back before the reset so the second start can load, and is cut again only
        // for the show.
        Sdk.network(-1);
        assertEquals(events("show success,award failed,close"), show(activity, "oneway"));
        Sdk.network(ConnectivityManager.TYPE_WIFI);
        Sdk.reset();
        activity = start("oneway", VIDEO, "{OneWayPublishId:'p'}");
        Sdk.network(-1);
        assertEquals(events("show success,close"), show(activity, "oneway"));
    }

    @Test
    public void unityadsRewardedShowThroughAFlowPlacementGrantsTheReward() throws Exception {
        ExampleActivity activity = start("unityads", AWARD, UNITYADS,
                "adflow", new JSONObject("{unityads: [{placement: 'video', price: '1', type: '2'}]}"));
        // Waits until UnityAds itself reports the flow placement ready, not only the scene.
        Sdk.waitFor("flow placement", 5000, () -> UnityAds.isReady("video"));
        assertEquals(events("show success,award,complete,close"), show(activity, "unityads"));
    }
}
