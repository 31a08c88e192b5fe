package com.ixderia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
     * Drops the SDK's singletons, so each test starts as a new app would.
     */
    static void reset() throws Exception {
        for (String name : new String[]{"com.ixderia.sgsdk.tgsdklib.TGSDK", "com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD",
                "com.ixderia.sgsdk.tgsdklib.counter.RequestPool", "com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper"}) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after the given time.
     */
    static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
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
     * Runs the main looper for the given time, for what must not happen.
     */
    static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
