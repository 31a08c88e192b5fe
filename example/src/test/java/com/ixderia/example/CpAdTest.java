/*
 * Drives CP scenes end to end under Robolectric. Each test resets the SDK singletons, puts a
 * config with scene "cp1" on the local ad server, starts ExampleActivity and waits until the image
 * is cached. show() then builds TGCPADActivity from the intent the game started, because
 * Robolectric never launches started activities itself. Clicks, closes and pauses are checked two
 * ways: against the events ExampleActivity records, and against the counters the server has
 * stored. Counters reach the server only in batches, so every test calls flush() before polling
 * counters().
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixderia.sgsdk.adsdk.TGCPADActivity;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CP ads: a type 1 scene with url, img and toappid, drawn by TGCPADActivity or by the app itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CpAdTest {

    /**
     * Both the image and the landing link are served over plain HTTP by AdServerProcess, so the
     * download and the tap target stay on this machine.
     */
    private static final String BASE = "http://127.0.0.1:" + AdServerProcess.HTTP_PORT;
    private static final String IMG = BASE + "/cp/cp1.png";
    private static final String LINK = BASE + "/interact/cp1-landing";

    /**
     * Runs before every test so no singleton, receiver or late reply from the previous test
     * reaches this one.
     */
    @Before
    public void fresh() throws Exception {
        Sdk.reset();
    }

    /**
     * The app's config with one CP scene "cp1" showing the given image.
     */
    static JSONObject cpConfig(String img) throws Exception {
        // Starts from a type 1 scene with no SDK params, then takes the "scene" entry out and
        // stores it again under "cp1" with its scene field renamed, so the scene id the SDK sees
        // is "cp1".
        JSONObject config = Sdk.appConfig(1, new JSONObject());
        JSONObject scene = (JSONObject) config.getJSONObject("info").remove("scene");
        // put returns the same object, so the chained calls fill in url, img and toappid before
        // the scene is stored under its new key.
        config.getJSONObject("info").put("cp1", scene.put("scene", "cp1").put("url", LINK).put("img", img)
                .put("toappid", "promoted-app"));
        return config;
    }

    /**
     * The SDK holds counters until three are queued; two counters of the game's own send what
     * waits.
     */
    static void flush() {
        // With one counter already waiting, these two make up the three a batch needs, so the
        // waiting one goes out with them.
        TGSDK.SendCounter("test_flush");
        TGSDK.SendCounter("test_flush");
    }

    /**
     * How many counters of that name the server has.
     */
    static int counters(String name) throws Exception {
        // Reads the server's whole state on every call and counts exact counterid matches, so a
        // name the server never saw gives 0.
        JSONArray all = new JSONObject(AdServerProcess.admin("GET", "/admin/state", null)).getJSONArray("counters");
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            n += name.equals(all.getJSONObject(i).getString("counterid")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Depth-first search: returns the view itself if it has the type, otherwise the first match in
     * child order, and null when there is none; InteractAdTest uses it as well.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // instanceof is tested on every round, so a leaf view ends the loop without a failed cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Config with the real image URL, so the SDK downloads and caches it before the scene can be
     * shown.
     */
    private static ExampleActivity startReady() throws Exception {
        ExampleActivity game = Sdk.startExample(cpConfig(IMG));
        // the image is ready before its "loaded" reaches the game on the main thread
        Sdk.waitFor("the CP image", 10000, () -> TGSDK.couldShowAd("cp1") && Sdk.has(game, "cp loaded"));
        // Cleared so cpEvents and later assertions see only what happens from the show on.
        game.events.clear();
        return game;
    }

    /**
     * Shows the scene as the game does and opens the page the SDK started.
     */
    private static ActivityController<TGCPADActivity> show(ExampleActivity game) throws Exception {
        // showScene must accept the scene. The SDK's startActivity is only recorded by the shadow,
        // and the extras must name the scene, the link and the cached file path.
        assertTrue(game.showScene("cp1"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(TGCPADActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cp1", intent.getStringExtra("scene"));
        assertEquals(LINK, intent.getStringExtra("link"));
        assertEquals(TGSDK.getCPImagePath("cp1"), intent.getStringExtra("file"));
        // setup runs create, start and resume; "show success" is then posted to the main looper,
        // so it has to be awaited rather than asserted at once.
        ActivityController<TGCPADActivity> page = Robolectric.buildActivity(TGCPADActivity.class, intent).setup();
        Sdk.waitFor("show success", 5000, () -> game.events.contains("show success: tgcpad"));
        return page;
    }

    /**
     * Keeps only the CP adapter's events and cuts each at the colon, so "close: tgcpad" becomes
     * "close".
     */
    private static List<String> cpEvents(ExampleActivity game) {
        List<String> seen = new ArrayList<String>();
        for (String event : game.events) {
            if (event.endsWith(": tgcpad")) {
                seen.add(event.substring(0, event.indexOf(':')));
            }
        }
        return seen;
    }

    @Test
    public void cpSceneShowsTheCachedImageAndTapOpensTheLink() throws Exception {
        ExampleActivity game = startReady();
        // The cache file is named by the MD5 of the image URL inside localCachePath; a non-zero
        // length shows the download wrote data.
        File cached = new File(TGSDKUtil.localCachePath(), TGSDKUtil.MD5(IMG));
        assertEquals(cached.getAbsolutePath(), TGSDK.getCPImagePath("cp1"));
        assertTrue(cached.length() > 0);

        ActivityController<TGCPADActivity> page = show(game);
        // The page's ImageView is the ad itself, and tapping it must start an ACTION_VIEW intent
        // for the link.
        find(page.get().findViewById(android.R.id.content), ImageView.class).performClick();
        Intent view = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(LINK), view.getData());
        page.pause(); // the browser comes to the front
        Sdk.waitFor("close", 5000, () -> game.events.contains("close: tgcpad"));
        // The order is exact: one show success, then one click, then one close, with nothing else
        // from the CP adapter.
        assertEquals(Arrays.asList("show success", "click", "close"), cpEvents(game));
        flush();
        Sdk.waitFor("the CP counters", 5000, () -> counters("cp_adview") == 1 && counters("cp_adclick") == 1);
    }

    @Test
    public void closeButtonReportsOnlyTheCloseAndTheCountGoesOutWithTheNextConfigRequest() throws Exception {
        ExampleActivity game = startReady();
        ActivityController<TGCPADActivity> page = show(game);
        // The page's only Button closes it; the test expects that to report a close but no click.
        find(page.get().findViewById(android.R.id.content), Button.class).performClick();
        page.pause();
        flush();
        Sdk.waitFor("the view counter", 5000, () -> counters("cp_adview") == 1);
        // A late cp_adclick still has time to arrive here, so the zero below means none was sent.
        Sdk.settle(200);
        assertEquals(Arrays.asList("show success", "close"), cpEvents(game));
        assertEquals(0, counters("cp_adclick"));

        // the next run of the app sends the stored count of shows with its config request
        Sdk.reset();
        Sdk.startExample(cpConfig(IMG));
        // Walks the server log oldest first to the first config request (c is "adsense"); its
        // params hold the stored show count keyed by scene, "1" for the one view above.
        JSONArray log = Sdk.serverLog();
        for (int i = 0; i < log.length(); i++) {
            if ("adsense".equals(log.getJSONObject(i).optString("c"))) {
                assertEquals("1", log.getJSONObject(i).getJSONObject("params").getString("cp1"));
                return;
            }
        }
        // Reached only when no logged request had c equal to "adsense".
        throw new AssertionError("no config request");
    }

    @Test
    public void sceneWithoutItsImageIsNotReady() throws Exception {
        // The image URL points at a file the server does not have, so the preload must fail and
        // leave the scene without a path.
        ExampleActivity game = Sdk.startExample(cpConfig(BASE + "/cp/missing.gif"));
        Sdk.waitFor("the failed image", 5000, () -> Sdk.has(game, "preload failed: tgcpad"));
        assertFalse(TGSDK.couldShowAd("cp1"));
        assertEquals(TGAdStatus.TGADNotReady, TGSDK.getAdStatus("cp1"));
        assertNull(TGSDK.getCPImagePath("cp1"));
    }

    /**
     * Each view the app draws gets one click or one close: a report with no showCPView of its own
     * reports a view first, and a view left open is closed when the next one is shown.
     */
    @Test
    public void appDrawnCpViewsGetOneClickOrCloseEach() throws Exception {
        startReady();
        TGSDK.showCPView("cp1");
        TGSDK.reportCPClick("cp1");
        TGSDK.reportCPClose("cp1"); // after the click: counted with a view of its own
        TGSDK.showCPView("cp1");
        TGSDK.showCPView("cp1"); // the previous view is closed
        TGSDK.reportCPClick("cp1");
        flush();
        // Trace: views come from showCPView three times plus the close reported after a click (4).
        // Clicks come from the two reportCPClick calls (2). Closes are the explicit one plus the
        // view replaced by the third show (2). Together 4+2+2 = 8.
        Sdk.waitFor("the CP counters", 5000, () -> counters("cp_adview") + counters("cp_adclick") + counters("cp_adclose") == 8);
        // Any extra counter still on its way would arrive here and break the exact counts below.
        Sdk.settle(200);
        assertEquals(4, counters("cp_adview"));
        assertEquals(2, counters("cp_adclick"));
        assertEquals(2, counters("cp_adclose"));
    }
}
