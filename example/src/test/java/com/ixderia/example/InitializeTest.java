/*
 * Checks TGSDK.initialize from two sides. ExampleActivity reads its ids from the app's manifest,
 * and its init must succeed. A plain activity calling initialize with an empty app id must get no
 * callback at all, and ad calls must be refused. A second initialize with the ids then succeeds
 * and creates TGSDKAD.
 */
package com.ixderia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdStatus;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    @Before
    public void fresh() throws Exception {
        // Drops the SDK's static singletons, so initialize here starts from nothing.
        Sdk.reset();
    }

    @Test
    public void exampleActivityInitializesFromItsManifest() throws Exception {
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Sdk.waitFor("init", 5000, () -> activity.events.contains("init success"));
        // These ids and the package name come from the example app's manifest, not from code in
        // the test.
        assertEquals("example-app", TGSDK.getInstance().appID);
        assertEquals("10035", TGSDK.getInstance().channelID);
        assertNotNull(TGSDKAD.getInstance());
        assertEquals("com.ixderia.example", TGSDK.getInstance().bundleID);
    }

    @Test
    public void emptyAppIdLeavesTheSdkRefusingCallsUntilAnInitializeWithIds() throws Exception {
        // A one-element array lets the anonymous callback store a result that the test can read.
        final String[] result = {null};
        TGSDKServiceResultCallBack callBack = new TGSDKServiceResultCallBack() {
            @Override
            public void onSuccess(Object obj, Map<String, String> map) {
                result[0] = "success";
            }

            @Override
            public void onFailure(Object obj, String message) {
                result[0] = "failure";
            }
        };
        android.app.Activity game = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TGSDK.initialize(game, "", "10035", callBack);
        Sdk.settle(200);
        // null means neither onSuccess nor onFailure ran within the 200 ms the looper was pumped.
        assertEquals(null, result[0]);
        assertNull(TGSDKAD.getInstance());
        assertFalse(TGSDK.couldShowAd("any"));
        assertEquals(TGAdStatus.TGSDKNotInitialize, TGSDK.getAdStatus("any"));

        // the game tries again with its ids
        Sdk.startServer();
        // The same activity and callback are used again; only the app id differs from the refused
        // call.
        TGSDK.initialize(game, "example-app", "10035", callBack);
        Sdk.waitFor("init", 5000, () -> "success".equals(result[0]));
        assertNotNull(TGSDKAD.getInstance());
    }
}
