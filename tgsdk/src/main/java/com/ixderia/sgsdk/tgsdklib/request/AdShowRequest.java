/*
 * Builds the ad/show request. The setters chain on one instance and store values that fillParams
 * adds after the base parameters. parseResponse turns the reply into a map holding only the adid.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AdShowRequest extends BaseRequest {

    /**
     * These fields default to empty strings, so fillParams has a value to send when a setter is
     * never called.
     */
    private String userData = "";
    private String sceneId = "";
    private String adName = "";
    public int retryCount = 3;

    public final AdShowRequest setUserData(String userData) {
        this.userData = userData;
        return this;
    }

    public final AdShowRequest setSceneId(String sceneId) {
        this.sceneId = sceneId;
        return this;
    }

    public final AdShowRequest setAdName(String adName) {
        this.adName = adName;
        return this;
    }

    @Override
    protected final Map<String, String> parseResponse(JSONObject response) {
        // Logs the raw response on every call, before any checks.
        TGSDKUtil.warning(response.toString());
        Map<String, String> map = new HashMap<String, String>();

        // A missing data key, a data value that is not an object, and a missing or empty adid all
        // return null. A non-null result therefore always holds exactly one entry, under adid.
        if (response.has("data")) {
            JSONObject jsonObject = response.optJSONObject("data");
            if (jsonObject == null) {
                return null;
            }
            if (jsonObject.has("adid")) {
                String s = jsonObject.optString("adid");
                if (!TextUtils.isEmpty(s))
                    map.put("adid", s);
                else
                    return null;
            } else
                return null;
        } else
            return null;

        return map;
    }

    @Override
    protected final String getHost() {
        return configuredHost("tgPublicHost", "public.adservice.example/api.php?");
    }

    @Override
    protected final void fillParams() {
        // The base parameters go in first, so the puts below replace any base values stored under
        // the same keys.
        super.fillParams();
        params.put("c", "ad");
        params.put("a", "show");
        params.put("userdata", userData);
        params.put("sceneid", sceneId);
        params.put("adname", adName);
    }
}
