/*
 * Drives banners through TGSDK and checks both the game's banner events and the views actually
 * present in the activity's content frame. banners describes that frame as a space-separated list
 * of child class names, marking hidden ones, so assertions can compare which banner views are
 * attached and in what order. A scene needs setBannerConfig before showAd produces a banner, and
 * closeBanner must take its view out of the frame.
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Banners through TGSDK as the game shows them: setBannerConfig, showAd on a banner scene,
 * closeBanner.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Before
    public void fresh() throws Exception {
        Sdk.reset();
    }

    /**
     * The banner views in the activity's content, by class name.
     */
    private static String banners(ExampleActivity activity) {
        // android.R.id.content is the frame holding the activity's views; only its direct children
        // are listed.
        ViewGroup content = activity.findViewById(android.R.id.content);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // A hidden child is followed by "(hidden)", e.g. "a (hidden) b"; trim drops the
            // trailing space, and an empty frame gives an empty string.
            names.append(child.getClass().getName()).append(child.getVisibility() == View.VISIBLE ? " " : " (hidden) ");
        }
        return names.toString().trim();
    }

    @Test
    public void bannerJoinsTheContentAndLeavesItOnClose() throws Exception {
        JSONObject config = ShowRulesTest.config("uniplay", "baidu");
        ShowRulesTest.scene(config, "top", ShowRulesTest.BANNER, "uniplay", "100");
        ShowRulesTest.scene(config, "bottom", ShowRulesTest.BANNER, "baidu", "100");
        ExampleActivity activity = Sdk.startExample(config);

        // without setBannerConfig the scene is refused
        TGSDK.showAd(activity, "top");
        Sdk.settle(200);
        assertFalse(Sdk.has(activity, "banner loaded"));
        assertEquals("", banners(activity));

        // Both scenes are configured before either is shown.
        TGSDK.setBannerConfig("top", TGBannerType.TGBannerNormal, 0, 0, 320, 50, 30);
        TGSDK.setBannerConfig("bottom", TGBannerType.TGBannerNormal, 0, 600, 320, 50, 30);
        TGSDK.showAd(activity, "top");
        TGSDK.showAd(activity, "bottom");
        Sdk.waitFor("banners", 5000, () -> activity.events.contains("banner loaded: top uniplay")
                && activity.events.contains("banner loaded: bottom baidu"));
        // Expects uniplay's view before baidu's, both visible.
        assertEquals("com.uniplay.adsdk.AdView com.baidu.mobads.AdView", banners(activity));

        TGSDK.closeBanner(activity, "top");
        Sdk.waitFor("close", 5000, () -> activity.events.contains("banner close: top uniplay"));
        // Only the top banner's view is gone; the bottom one stays attached.
        assertEquals("com.baidu.mobads.AdView", banners(activity));
        // the SDK serves the next banner
        activity.events.clear();
        TGSDK.showAd(activity, "top");
        Sdk.waitFor("banner again", 5000, () -> activity.events.contains("banner loaded: top uniplay"));
        // startsWith rather than equals, so further views after the new uniplay one don't fail the
        // check; the new view must come after baidu's.
        assertTrue(banners(activity).startsWith("com.baidu.mobads.AdView com.uniplay.adsdk.AdView"));
    }

    @Test
    public void newerInterfaceBannersReachTheBannerListener() throws Exception {
        String[] sdks = {"admob", "bytedance", "guangdiantong"};
        // ShowRulesTest.config takes several SDK names, so one config serves all three banner
        // scenes.
        JSONObject config = ShowRulesTest.config(sdks);
        for (String sdk : sdks) {
            ShowRulesTest.scene(config, sdk + "-banner", ShowRulesTest.BANNER, sdk, "100");
        }
        ExampleActivity activity = Sdk.startExample(config);
        for (String sdk : sdks) {
            String scene = sdk + "-banner";
            // The banner is configured before the wait for readiness and the show.
            TGSDK.setBannerConfig(scene, TGBannerType.TGBannerNormal, 0, 0, 320, 50, 30);
            Sdk.waitFor(sdk + " ready", 5000, () -> TGSDK.couldShowAd(scene));
            TGSDK.showAd(activity, scene);
            Sdk.waitFor(sdk + " banner", 5000, () -> activity.events.contains("banner loaded: " + scene + " " + sdk));
            // Exactly one child means the previous SDK's banner was removed by closeBanner before
            // this one was shown.
            assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
            TGSDK.closeBanner(activity, scene);
            Sdk.waitFor(sdk + " close", 5000, () -> activity.events.contains("banner close: " + scene + " " + sdk));
            // An empty string means no child remains at all, hidden or visible.
            assertEquals("", banners(activity));
        }
    }
}
