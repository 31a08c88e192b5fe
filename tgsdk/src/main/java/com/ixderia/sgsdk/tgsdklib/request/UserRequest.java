/*
 * Builds and reads user requests: fillParams adds the tgid from the TGSDK singleton to the
 * parameters that BaseRequest fills, and parseResponse flattens the response's user object into a
 * string map. Subclasses call super.fillParams() first and then add their own action parameters.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRequest extends BaseRequest {
    @Override
    protected Map<String, String> parseResponse(JSONObject response) {
        // Returns null when "user" or its "id" is absent or any JSON read fails; otherwise every
        // field becomes its String.valueOf text, e.g. a number 42 becomes "42".
        try {
            if (!response.has("user")) {
                return null;
            }

            JSONObject userObject = response.getJSONObject("user");

            if (!userObject.has("id")) {
                return null;
            }

            Map<String, String> map = new HashMap<String, String>();
            Iterator<?> iterator = userObject.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = userObject.get(key);
                map.put(key, String.valueOf(value));
            }

            return map;

        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void fillParams() {
        super.fillParams();
        String tgid = TGSDK.getInstance().tgid;

        // A null tgid is sent as an empty string, so the tgid key is always put.
        if (tgid == null) {
            tgid = "";
        }

        params.put("tgid", tgid);
    }
}
