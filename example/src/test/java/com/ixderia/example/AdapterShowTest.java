/*
 * Runs the same show once per adapter with ParameterizedRobolectricTestRunner: each row of
 * adapters becomes one test instance through the constructor. The test builds a config with
 * Sdk.appConfig for the row's scene type and settings, waits for the scene, clears events and
 * shows it. It then waits for the adapter's close and compares the ordered event kinds with the
 * row's expected string. The expected order differs per adapter: some report award before
 * complete, others after, and POP or VIDEO rows expect no award.
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * One show per adapter through TGSDK, as the game does: a scene naming the adapter, its settings
 * in the server's sdk params; preload, couldShowAd, showAd, and what the game's listeners get.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AdapterShowTest {

    /**
     * Scene type codes used in the rows; the same values appear in the other adapter tests.
     */
    private static final int CP = 1, AWARD = 2, VIDEO = 3, POP = 4;

    /**
     * The pattern puts the SDK name and the numeric type into each test's name, e.g. "admob type
     * 3".
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0} type {1}")
    public static Collection<Object[]> adapters() {
        // Each row holds four values in constructor order; settings are relaxed-quoting JSON
        // passed to Sdk.appConfig under the SDK's name.
        return Arrays.asList(new Object[][]{
                // name, scene type, settings, events the game sees in order
                {"centrixlink", AWARD, "{CentrixlinkRTBAppID:'a', CentrixlinkRTBSecretKey:'k'}", "show success,award,complete,close"},
                {"baidu", POP, "{BaiduAppId:'a', BaiduInterstitialPlacementId:'p', BaiduBannerPlacementId:'b'}", "show success,close"},
                {"mobvista", AWARD, "{MobvistaAppId:'a', MobvistaAppKey:'k', MobvistaUnitId:'u', MobvistaInterstitialUnitId:'i', MobvistaInterstitialVideoUnitId:'v'}", "show success,award,complete,close"},
                {"oneway", VIDEO, "{OneWayPublishId:'p'}", "show success,complete,close"},
                {"uniplay", AWARD, "{UniplayPID:'p', UniplayInterstitialPID:'i', UniplayBannerPID:'b'}", "show success,complete,award,close"},
                {"zplayads", AWARD, "{ZplayAdsAppId:'a', ZplayAdsAdUnitId:'u'}", "show success,complete,award,close"},
                {"adcolony", AWARD, "{AdcolonyAppId:'a', AdcolonyInterstitialZoneId:'i', AdcolonyIncentivizedZoneId:'r'}", "show success,award,complete,close"},
                {"applovin", AWARD, "{ApplovinSDKKey:'k'}", "show success,complete,award,close"},
                {"ayang", AWARD, "{AyangAppId:'a', AyangADSlotId:'s'}", "show success,complete,award,close"},
                {"chartboost", AWARD, "{ChartboostAppId:'a', ChartboostAppSignature:'s'}", "show success,award,complete,close"},
                {"dianjoy", AWARD, "{DianJoyAppID:'a', DianJoyVideoPlacement:'v', DianJoyRewardPlacement:'r'}", "show success,award,complete,close"},
                {"facebook", POP, "{FacebookPlacementId:'p'}", "show success,close"},
                {"shenqiad", AWARD, "{ShenqiKey:'k'}", "show success,award,complete,close"},
                {"sigmob", AWARD, "{SigmobAppId:'a', SigmobApiKey:'k', SigmobRewardAdPlacementId:'r', SigmobFullscreenAdPlacementId:'f'}", "show success,award,complete,close"},
                {"unityads", AWARD, "{UnityadsGameId:'1234', UnityadsRewardZone:'rewardedVideo', UnityadsDefaultZone:'video'}", "show success,award,complete,close"},
                {"vungle", AWARD, "{VungleAppId:'a', VunglePlacementId:'r', VungleInterstitialPlacementId:'i'}", "show success,complete,award,close"},
                {"admob", VIDEO, "{AdMobAppId:'a', AdMobInterstitialUnitId:'i', AdMobVideoUnitId:'v', AdMobRewardedUnitId:'r', AdMobBannerUnitId:'b'}", "show success,complete,close"},
                {"bytedance", AWARD, "{BytedanceAppID:'a', BytedanceRewardSlotID:'r', BytedanceInterstitialSlotID:'i', BytedanceBannerSlotID:'b'}", "show success,complete,award,close"},
                {"guangdiantong", AWARD, "{GuangdiantongAppId:'a', GuangdiantongRewardVideoId:'r', GuangdiantongInterstitialId:'i', GuangdiantongFullScreenVideoId:'v', GuangdiantongBannerId:'b'}", "show success,complete,award,close"},
                {"ironsource", AWARD, "{IronSourceAppKey:'k'}", "show success,complete,award,close"},
                {"durian", AWARD, "{DurianAppID:'a'}", "show success,award,complete,close"},
                {"lanmei", AWARD, "{LanmeiAppKey:'k'}", "show success,complete,award,close"},
                {"leadbolt", AWARD, "{LeadboltAppKey:'k'}", "show success,complete,award,close"},
                {"nativex", AWARD, "{NativeXAPPID:'a'}", "show success,complete,award,close"},
                {"pingcoo", AWARD, "{PingcooAppKey:'k', PingcooAppSecret:'s'}", "show success,award,complete,close"},
        });
    }

    /**
     * Set once per instance from one row; each instance runs showsThroughTheGamesListeners once.
     */
    private final String name;
    private final int type;
    private final String settings;
    private final String expected;

    public AdapterShowTest(String name, int type, String settings, String expected) {
        this.name = name;
        this.type = type;
        this.settings = settings;
        this.expected = expected;
    }

    @Before
    public void fresh() throws Exception {
        Sdk.reset();
    }

    @Test
    public void showsThroughTheGamesListeners() throws Exception {
        final ExampleActivity activity = Sdk.startExample(
                Sdk.appConfig(type, new JSONObject().put(name, new JSONObject(settings))));
        // Waits up to 10 seconds for the row's adapter to load the scene.
        Sdk.waitFor("ready", 10000, () -> TGSDK.couldShowAd("scene"));
        // Cleared after readiness, so load and preload events stay out of the comparison.
        activity.events.clear();
        // True only means couldShowAd passed and showAd was called; the events decide the outcome.
        assertTrue(activity.showScene("scene"));
        Sdk.waitFor("close", 10000, () -> activity.events.contains("close: " + name));
        Sdk.settle(100);
        List<String> seen = new ArrayList<String>();
        for (String event : activity.events) {
            // Only events ending in ": name" count, so events with a message after the name, such
            // as show failed or award failed, are left out; a failed show appears only as a
            // missing "show success".
            if (event.endsWith(": " + name) && !event.contains("loaded")) {
                // Keeps the text before the first colon, e.g. "show success: admob" gives "show
                // success".
                seen.add(event.substring(0, event.indexOf(':')));
            }
        }
        // Split without trimming, so expected strings must have no spaces after commas.
        assertEquals(Arrays.asList(expected.split(",")), seen);
    }
}
