/*
 * Shared helpers for all tests. They start the local ad server once per JVM, clear TGSDK's static
 * singletons by reflection, and build configs in the shape the server serves. They also start
 * ExampleActivity against that server and pump the Robolectric main looper while polling. Work
 * posted to the main looper runs only while waitFor or settle idles it, so tests observe results
 * through these two methods.
 */
package com.ixderia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helpers: a fresh SDK for each test, and waiting for what arrives from other threads
 * while the main looper runs.
 */
final class Sdk {

    private Sdk() {
    }

    /**
     * Null until the first startServer; the synchronized method ensures one process is started
     * even if several callers race.
     */
    private static AdServerProcess server;

    /**
     * The ad server stand-in, started once for all tests and stopped when the JVM ends.
     */
    static synchronized void startServer() throws Exception {
        if (server == null) {
            server = AdServerProcess.start();
            // No test stops the server, so a shutdown hook does it; an interrupt during stop is
            // ignored since the JVM is ending anyway.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    server.stop();
                } catch (InterruptedException ignored) {
                }
            }));
        }
    }

    /**
     * Drops the SDK's singletons, so each test starts as a new app would.
     */
    static void reset() throws Exception {
        // Replies still on their way to the last test land before its SDK is dropped.
        settle(300);
        // Only these four classes are reset; statics of any other class keep their values across
        // tests.
        for (String name : new String[]{"com.ixderia.sgsdk.tgsdklib.TGSDK", "com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD",
                "com.ixderia.sgsdk.tgsdklib.counter.RequestPool", "com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper"}) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // The connectivity receiver is static too: one left in an app that is gone would
                // stop the next SDK from registering its own.
                if ((field.getType() == type || field.getName().equals("networkReceiver"))
                        && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    // Needed because the fields need not be public.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * The app's config on the server stand-in: one scene "scene" of the given type served by the
     * named SDKs (equal weights), with the SDKs' settings as "sdk" params. Extra top-level fields
     * may follow as name/value pairs.
     */
    static JSONObject appConfig(int type, JSONObject sdkParams, Object... extra) throws Exception {
        // Each SDK name gets "third_<name>": "100" in the scene's adcontent and its settings under
        // sdk.<name>.params. Two SDKs therefore both get 100, an equal share.
        JSONObject content = new JSONObject();
        JSONObject sdk = new JSONObject();
        for (java.util.Iterator<String> names = sdkParams.keys(); names.hasNext(); ) {
            String name = names.next();
            content.put("third_" + name, "100");
            sdk.put(name, new JSONObject().put("params", sdkParams.get(name)));
        }
        // The wide start and end times keep the scene active whenever the tests run.
        JSONObject scene = new JSONObject().put("id", "1").put("name", "scene").put("scene", "scene")
                .put("type", String.valueOf(type)).put("isab", 1).put("adcontent", content)
                .put("starttime", "2020-01-01 00:00:00").put("endtime", "2099-12-31 23:59:59");
        JSONObject config = new JSONObject().put("sdk", sdk).put("info", new JSONObject().put("scene", scene));
        // Extra values are read in pairs, so an odd trailing value is ignored; ("gdpr", obj) puts
        // obj at config.gdpr.
        for (int i = 0; i + 1 < extra.length; i += 2) {
            config.put((String) extra[i], extra[i + 1]);
        }
        return config;
    }

    /**
     * Puts the config on the server, starts ExampleActivity as the game does and waits until the
     * SDK has loaded the scenes.
     */
    static ExampleActivity startExample(JSONObject config) throws Exception {
        startServer();
        // The reset clears the server's users, counters and log before the new config is posted
        // for app id "example-app".
        AdServerProcess.admin("POST", "/admin/reset", "");
        AdServerProcess.admin("POST", "/admin/config/example-app", config.toString());
        // The server records this ANDROID_ID as the user's p_uid.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
        if (AdServerProcess.HTTPS_PORT != 18443) {
            // The manifest names 18443; a server moved elsewhere is named at run time.
            for (String key : new String[]{"tgPublicHost", "tgSocialHost", "tgCounterHost"}) {
                TGSDK.setSDKConfig(key, "127.0.0.1:" + AdServerProcess.HTTPS_PORT);
            }
        }
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Any event starting with "preload" ends the wait, failure included, so callers must check
        // which one came.
        waitFor("the preload", 10000, () -> has(activity, "preload"));
        return activity;
    }

    /**
     * Returns true at the first event with the prefix. The loop holds the list's lock while it
     * iterates.
     */
    static boolean has(ExampleActivity activity, String prefix) {
        synchronized (activity.events) {
            for (String event : activity.events) {
                if (event.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * What the server stand-in has received, oldest first.
     */
    static JSONArray serverLog() throws Exception {
        return new JSONArray(AdServerProcess.admin("GET", "/admin/log", null));
    }

    /**
     * Runs the main looper until the condition holds; fails after the given time.
     */
    static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        // The looper is idled before each check, so the condition sees what was delivered. The
        // condition is always checked at least once, even with a zero timeout, then polled every
        // 20 ms until it holds or the time is up.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Leaves the device with only the given network (a ConnectivityManager type), or none for -1.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // All networks are removed first, so network(TYPE_WIFI) after network(TYPE_MOBILE) leaves
        // only Wi-Fi.
        shadowOf(cm).clearAllNetworks();
        if (type >= 0) {
            shadowOf(cm).addNetwork(ShadowNetwork.newInstance(type + 100), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        }
    }

    /**
     * Runs the main looper for the given time, for what must not happen.
     */
    static void settle(long millis) throws Exception {
        // Pumps every 20 ms for the whole span and idles once more at the end, so work posted
        // during the last sleep still runs before the caller asserts.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
