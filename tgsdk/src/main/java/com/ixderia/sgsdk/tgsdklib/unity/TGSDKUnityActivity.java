/*
 * Hosts the Unity player and, once it is created, initializes TGSDK with the app id read from this
 * package's manifest meta-data key "TGSDK_APPID". The result goes to the Unity GameObject "TGSDK"
 * through its "initSDK" method: an empty string on success, error text on failure. Each lifecycle
 * and result callback notifies TGSDK first and then runs the superclass handler.
 */
package com.ixderia.sgsdk.tgsdklib.unity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

public class TGSDKUnityActivity extends UnityPlayerActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If any step of the lookup gives nothing (no package manager, package not found, no
        // meta-data bundle, or a missing or empty id), onCreate skips initialization and Unity
        // never receives an "initSDK" message.
        PackageManager pm = getPackageManager();
        if (null != pm) {
            ApplicationInfo ai = null;
            try {
                // The GET_META_DATA flag is what makes ApplicationInfo.metaData get filled in;
                // without it the bundle read below would be null.
                ai = pm.getApplicationInfo(this.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                // package not found: skip SDK initialization
            }
            if (null != ai) {
                Bundle b = ai.metaData;
                if (null != b) {
                    String appId = b.getString("TGSDK_APPID");
                    if (null != appId && appId.length() > 0) {
                        TGSDK.initialize(this, appId, new TGSDKServiceResultCallBack() {
                            @Override
                            public final void onSuccess(Object o, Map<String, String> map) {
                                UnityPlayer.UnitySendMessage("TGSDK", "initSDK", "");
                            }

                            @Override
                            public final void onFailure(Object o, String error) {
                                // Success already sends an empty string, so a null or empty error
                                // is replaced with fixed text to keep the two outcomes distinct on
                                // the Unity side.
                                if (error == null || error.length() == 0) {
                                    error = "unknow error";
                                }
                                UnityPlayer.UnitySendMessage("TGSDK", "initSDK", error);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * TGSDK is notified before the superclass call here and in every lifecycle hook below.
     */
    protected void onStart() {
        TGSDK.onStart(this);
        super.onStart();
    }

    protected void onStop() {
        TGSDK.onStop(this);
        super.onStop();
    }

    protected void onPause() {
        TGSDK.onPause(this);
        super.onPause();
    }

    protected void onResume() {
        TGSDK.onResume(this);
        super.onResume();
    }

    protected void onDestroy() {
        TGSDK.onDestroy(this);
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TGSDK.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TGSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
