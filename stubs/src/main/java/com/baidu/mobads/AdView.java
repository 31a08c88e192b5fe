// Stand-in for the Baidu ad SDK.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner: a plain view with a solid background that loads its ad as soon as it is made.
 */
public class AdView extends View {
    private static String appSid;

    private final String placementId;
    private AdViewListener listener;
    private boolean destroyed = false;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.rgb(45, 110, 220));
        final String sid = appSid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(AdView.this.placementId)) {
                    listener.onAdFailed("missing app sid or placement id");
                    return;
                }
                // Ready and shown are reported without any ad request, and click, switch and close
                // are never reported, unlike the Baidu SDK, where they follow network results and
                // the user.
                listener.onAdReady(AdView.this);
                listener.onAdShow(info());
            }
        });
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private JSONObject info() {
        JSONObject json = new JSONObject();
        try {
            json.put("placementId", placementId);
        } catch (JSONException e) {
            // a string value cannot fail
        }
        return json;
    }
}
