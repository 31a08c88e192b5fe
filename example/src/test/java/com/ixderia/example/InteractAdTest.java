/*
 * For each interact adapter, starts the example app with a type 6 scene served only by that
 * adapter. It shows the scene, builds TGInteractActivity from the intent the SDK started, and
 * checks the WebView's last loaded URL: the adapter's URL template with its keys filled in. Two
 * more tests follow. A missing key leaves the scene not ready. An error on a sub-resource and a
 * download nothing can open leave the show running until back closes it.
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ixderia.sgsdk.tgsdklib.TGInteractActivity;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdStatus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Interact ads (scene type 6): the adapter opens its page, built from the settings the server
 * sends, in TGInteractActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractAdTest {

    private static final int INTERACT = 6;
    /**
     * Ends with a slash; each row's expected path and each URL template is appended to it.
     */
    private static final String PAGE = "http://127.0.0.1:" + AdServerProcess.HTTP_PORT + "/interact/";

    @Before
    public void fresh() throws Exception {
        Sdk.reset();
    }

    @Test
    public void eachInteractAdapterOpensItsPageInTGInteractActivity() throws Exception {
        // org.json accepts the single-quoted, unquoted-key form. The %s slots are filled in the
        // order the row lists its keys, so "baiyun?key=%s&position_id=%s" with k and p becomes
        // "baiyun?key=k&position_id=p".
        String[][] adapters = {
                // name, settings from the server, the page it opens
                {"baiyun", "{BaiyunAppKey:'k', BaiyunPositionId:'p', BaiyunAndroidURL:'" + PAGE + "baiyun?key=%s&position_id=%s'}", "baiyun?key=k&position_id=p"},
                // without the phone permission the device id is the SDK's own
                {"bianxianmao", "{BianxianmaoAppKey:'k', BianxianmaoAndroidURL:'" + PAGE + "bxm?appKey=%s&i=%s'}", "bxm?appKey=k&i=test-device"},
                {"juzhang", "{JuzhangAppKey:'k', JuzhangAndroidURL:'" + PAGE + "juzhang?appkey=%s'}", "juzhang?appkey=k"},
                {"yima", "{YimaAppKey:'k', YimaSign:'s', YimaAndroidURL:'" + PAGE + "yima?app_key=%s&sign=%s'}", "yima?app_key=k&sign=s"},
        };
        // Set once for the whole loop; the expected "test-device" in the bxm row is the ANDROID_ID
        // that Sdk.startExample writes.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        for (String[] adapter : adapters) {
            // Reset on every round, so the last adapter's singletons, receiver and events do not
            // reach the next one.
            Sdk.reset();
            final ExampleActivity game = Sdk.startExample(
                    Sdk.appConfig(INTERACT, new JSONObject().put(adapter[0], new JSONObject(adapter[1]))));
            // Waits for readiness, not just the preload event, so showScene below has an ad to
            // open.
            Sdk.waitFor(adapter[0] + " ready", 5000, () -> TGSDK.couldShowAd("scene"));
            // Cleared so the final list holds only the show and the close.
            game.events.clear();
            game.showScene("scene");
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertEquals(TGInteractActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<TGInteractActivity> page = Robolectric.buildActivity(TGInteractActivity.class, intent).setup();
            WebView web = CpAdTest.find(page.get().findViewById(android.R.id.content), WebView.class);
            // The shadow records the URL given to loadUrl, so this is the page the adapter built.
            assertEquals(PAGE + adapter[2], shadowOf(web).getLastLoadedUrl());
            // the close button shows its placeholder art from the SDK's assets
            android.widget.Button closeButton = CpAdTest.find(page.get().findViewById(android.R.id.content), android.widget.Button.class);
            assertNotNull(closeButton.getBackground());
            closeButton.performClick();
            final String close = "close: " + adapter[0];
            Sdk.waitFor(close, 5000, () -> game.events.contains(close));
            // Exactly two events, both named by the adapter: one show success and one close, in
            // that order.
            assertEquals(Arrays.asList("show success: " + adapter[0], close), game.events);
        }
    }

    @Test
    public void interactAdIsNotReadyWithoutItsKey() throws Exception {
        // The juzhang settings carry a URL template but no JuzhangAppKey.
        ExampleActivity game = Sdk.startExample(Sdk.appConfig(INTERACT,
                new JSONObject().put("juzhang", new JSONObject().put("JuzhangAndroidURL", PAGE + "juzhang?appkey=%s"))));
        // settle rather than waitFor, because the scene must stay not ready; there is no state to
        // wait for.
        Sdk.settle(200);
        assertEquals(TGAdStatus.TGADNotReady, TGSDK.getAdStatus("scene"));
        // showScene reports the refusal by returning false.
        assertFalse(game.showScene("scene"));
    }

    /**
     * What goes wrong inside a shown page leaves the show running: an image in it that fails to
     * load, and a download that no app on the device can open.
     */
    @Test
    public void failuresInsideTheShownPageLeaveTheShowRunning() throws Exception {
        final ExampleActivity game = Sdk.startExample(Sdk.appConfig(INTERACT, new JSONObject().put("juzhang",
                new JSONObject("{JuzhangAppKey:'k', JuzhangAndroidURL:'" + PAGE + "juzhang?appkey=%s'}"))));
        Sdk.waitFor("ready", 5000, () -> TGSDK.couldShowAd("scene"));
        game.events.clear();
        game.showScene("scene");
        // Built straight from the intent the game started; it is the same flow as the first test,
        // without its checks.
        TGInteractActivity page = Robolectric.buildActivity(TGInteractActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = CpAdTest.find(page.findViewById(android.R.id.content), WebView.class);
        // isForMainFrame is false, so this is the error of an image inside the page rather than of
        // the page itself.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(PAGE + "missing.png");
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return -1;
            }

            public CharSequence getDescription() {
                return "net::ERR_FILE_NOT_FOUND";
            }
        });
        // With activity checks on, startActivity throws when no activity matches the intent, as on
        // a device without a handler for the download.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Arguments are the URL, user agent, an empty content disposition, the MIME type and a
        // length of 1.
        shadowOf(web).getDownloadListener().onDownloadStart(PAGE + "app.apk", "agent", "", "application/x-unknown", 1);
        // Back is what ends the show; the list below proves neither failure added an event.
        page.onBackPressed();
        Sdk.waitFor("close", 5000, () -> game.events.contains("close: juzhang"));
        assertEquals(Arrays.asList("show success: juzhang", "close: juzhang"), game.events);
    }
}
