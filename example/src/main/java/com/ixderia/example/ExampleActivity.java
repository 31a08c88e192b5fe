/*
 * Hosts a game screen that drives the TGSDK facade. onCreate starts initialization, and only the
 * success callback registers this activity as the ad, reward-video and banner listener and starts
 * preloading. Each Android lifecycle call is passed to the TGSDK method of the same name after the
 * superclass call. Every listener callback becomes one short text line through report, which
 * appends it to events and writes it to logcat and stdout. Tests read events to learn which
 * callbacks arrived and in what order.
 */
package com.ixderia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What a game does with the SDK: initialize from the manifest's TGSDK_APPID / TGSDK_CHANNELID,
 * set the listeners, preload, forward the lifecycle, and show a scene when asked. Every report
 * the SDK makes is logged and kept in {@link #events}.
 */
public class ExampleActivity extends Activity implements ITGPreloadListener, ITGADListener,
        ITGRewardVideoADListener, ITGBannerADListener {

    /**
     * Wrapped with Collections.synchronizedList, so each add, clear or contains is atomic; a
     * for-each over it is not covered by that lock. Entries have the form "kind: name", with any
     * further fields after spaces, e.g. "show failed: uniplay timeout".
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The event text is what the tests match on: the text before the first colon is the event
     * kind, and the tests pick events for one SDK by the ": name" that follows it.
     */
    private void report(String event) {
        events.add(event);
        Log.i("Example", event);
        System.out.println("[example] " + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is an anonymous class, so ExampleActivity.this is needed to register the
        // activity itself, not the callback object, as listener.
        TGSDK.initialize(this, new TGSDKServiceResultCallBack() {
            @Override
            public void onSuccess(Object obj, Map<String, String> map) {
                report("init success");
                // Listener registration and preload happen only on successful init; on failure the
                // game gets only the "init failed" event and nothing is preloaded.
                TGSDK.setADListener(ExampleActivity.this);
                TGSDK.setRewardVideoADListener(ExampleActivity.this);
                TGSDK.setBannerADListener(ExampleActivity.this);
                // The activity is both the context and the preload listener, so preload results
                // arrive at onPreloadSuccess and onPreloadFailed below.
                TGSDK.preloadAd(ExampleActivity.this, ExampleActivity.this);
            }

            @Override
            public void onFailure(Object obj, String message) {
                report("init failed: " + message);
            }
        });
    }

    /**
     * Shows the scene if an ad is ready for it.
     */
    public boolean showScene(String scene) {
        // couldShowAd is checked first, so an unready scene is reported as "not ready: scene" and
        // the caller gets false without showAd being called. True means only that showAd was
        // called; the show's outcome comes separately through the listener callbacks.
        if (!TGSDK.couldShowAd(scene)) {
            report("not ready: " + scene);
            return false;
        }
        TGSDK.showAd(this, scene);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle method calls super first, then the TGSDK method of the same name with
        // this activity.
        TGSDK.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TGSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TGSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TGSDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TGSDK.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded unfiltered, along with the result code and data.
        TGSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TGSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Preload events carry the ad name; a failure adds the SDK's message after a space.
     */
    @Override
    public void onPreloadSuccess(String name) {
        report("preload success: " + name);
    }

    @Override
    public void onPreloadFailed(String name, String msg) {
        report("preload failed: " + name + " " + msg);
    }

    @Override
    public void onCPADLoaded(String name) {
        report("cp loaded: " + name);
    }

    @Override
    public void onVideoADLoaded(String name) {
        report("video loaded: " + name);
    }

    @Override
    public void onShowSuccess(String adName) {
        report("show success: " + adName);
    }

    @Override
    public void onShowFailed(String adName, String errmsg) {
        report("show failed: " + adName + " " + errmsg);
    }

    @Override
    public void onADComplete(String adName) {
        report("complete: " + adName);
    }

    @Override
    public void onADClick(String adName) {
        report("click: " + adName);
    }

    @Override
    public void onADClose(String adName) {
        report("close: " + adName);
    }

    @Override
    public void onADAwardSuccess(String adName) {
        report("award: " + adName);
    }

    @Override
    public void onADAwardFailed(String adName, String errmsg) {
        report("award failed: " + adName + " " + errmsg);
    }

    /**
     * Banner events put the first callback argument before the ad name, e.g. "banner loaded: top
     * uniplay", where BannerTest expects the scene name.
     */
    @Override
    public void onBannerLoaded(String placementId, String adName) {
        report("banner loaded: " + placementId + " " + adName);
    }

    @Override
    public void onBannerFailed(String placementId, String adName, String errmsg) {
        report("banner failed: " + placementId + " " + adName + " " + errmsg);
    }

    @Override
    public void onBannerClick(String placementId, String adName) {
        report("banner click: " + placementId + " " + adName);
    }

    @Override
    public void onBannerClose(String placementId, String adName) {
        report("banner close: " + placementId + " " + adName);
    }
}
