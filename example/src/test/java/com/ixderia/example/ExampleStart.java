/*
 * main starts AdServerProcess, runs the nested Run class through JUnitCore and stops the server in
 * a finally block, so a failing run still stops it. Run has one test: it starts ExampleActivity,
 * waits for its first preload event, then shows each scene given on the command line in turn. Any
 * activity an ad starts is built by hand and closed with back. The exit status is 0 only when that
 * run succeeded.
 */
package com.ixderia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: starts the ad server stand-in, then runs ExampleActivity under
 * Robolectric (Android's host on this machine). The activity prints every report of the SDK;
 * each scene named on the command line is shown once the preload is done.
 */
public final class ExampleStart {

    public static void main(String[] args) throws Exception {
        // Robolectric loads Run anew in its sandbox, so the scenes go through a property.
        System.setProperty("example.scenes", String.join(" ", args));
        AdServerProcess server = AdServerProcess.start();
        Result result;
        try {
            // The run blocks until Run's test is done, so the server stays up for the whole run.
            result = JUnitCore.runClasses(Run.class);
        } finally {
            server.stop();
        }
        // Traces are printed after the server has stopped; any failure gives exit status 1.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Run {

        @Test
        public void run() throws Exception {
            // A fixed ANDROID_ID, so the server sees the same device on every run.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "example-device");
            final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // Any event starting with "preload" ends the wait, success or failure alike, for up to
            // 20 seconds.
            Sdk.waitFor("the preload", 20000, () -> {
                for (String event : activity.events) {
                    if (event.startsWith("preload")) {
                        return true;
                    }
                }
                return false;
            });
            Sdk.settle(2000);
            // The arguments were joined with single spaces, so splitting on " " gives them back;
            // empty entries from no arguments or doubled spaces are skipped.
            for (String scene : System.getProperty("example.scenes", "").split(" ")) {
                if (scene.isEmpty()) {
                    continue;
                }
                // The status is printed before showScene, so a scene it refuses still shows why.
                System.out.println("[example] scene " + scene + " : " + TGSDK.getAdStatus(scene));
                if (activity.showScene(scene)) {
                    Sdk.settle(1000);
                    // An ad that opens its own activity is started as the device would, then left by back.
                    Intent started = shadowOf(activity).getNextStartedActivity();
                    // An intent with no component is not built here; only an explicit activity
                    // class can be created.
                    if (started != null && started.getComponent() != null) {
                        System.out.println("[example] opened " + started.getComponent().getClassName());
                        // asSubclass lets the class named in the intent be built with its own
                        // intent as any Activity type.
                        ActivityController<? extends Activity> ad = Robolectric.buildActivity(
                                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                        Sdk.settle(500);
                        ad.get().onBackPressed();
                        // The full lifecycle runs down after back, so the ad page is destroyed
                        // before the next scene is shown.
                        ad.pause().stop().destroy();
                    }
                    Sdk.settle(2000);
                }
            }
        }
    }
}
