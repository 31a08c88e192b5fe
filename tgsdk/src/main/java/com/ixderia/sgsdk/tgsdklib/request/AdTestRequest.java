/*
 * Sends a one-way ad test event report built from an ad config's type, an ad id, an event name and
 * up to three optional values. It reuses the base parameters, URL building and encryption, but its
 * own send only logs the outcome. No listener is notified of failure or success, and the reply
 * body is never parsed.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class AdTestRequest extends BaseRequest {

    /**
     * Copied from the config at construction, so later changes to the config do not affect this
     * request.
     */
    private String adType;
    private String adId = null;
    private String eventName = null;

    private String value1 = null;
    private String value2 = null;
    private String value3 = null;

    public AdTestRequest(TGSDKADConfig adConfig, String adId, String eventName) {
        this.adType = adConfig.adtype;
        this.adId = adId;
        this.eventName = eventName;
    }

    /**
     * The three setters must be called before send, since fillParams reads the values only when
     * the request is sent.
     */
    public final void setValue1(String value) {
        this.value1 = value;
    }

    public final void setValue2(String value) {
        this.value2 = value;
    }

    public final void setValue3(String value) {
        this.value3 = value;
    }

    @Override
    protected final String getHost() {
        return configuredHost("tgPublicHost", "public.adsdk.example/adtest");
    }

    @Override
    protected final void fillParams() {
        super.fillParams();
        params.put("adtype", adType);
        params.put("ad", adId);
        params.put("event", eventName);
        // Optional values are put only when set, so unset ones are absent from the JSON rather
        // than null.
        if (null != value1)
            params.put("value1", value1);
        if (null != value2)
            params.put("value2", value2);
        if (null != value3)
            params.put("value3", value3);
    }

    @Override
    protected final Map<String, String> parseResponse(JSONObject json) {
        // Returns null because this class's send never reads a reply body.
        return null;
    }

    @Override
    public final void send() {
        try {
            String appId = TGSDK.getInstance().appID;

            fillParams();

            String url = buildUrl(getHost());

            // The whole parameter map, including the base identity fields, becomes the JSON that
            // is encrypted with the app id to form the body.
            String postJson = TGSDKUtil.mapToJson(params);

            String body = TGSDKUtil.encrypt(postJson, appId);

            String apiStr = String.format("a=%s&c=%s", params.get("a"),
                    params.get("c"));

            // The adtest path has no trailing '?', so the else branch runs and "?" plus the a and
            // c query is added after the path.
            if ((url.substring((url.length() - 1))).equalsIgnoreCase("?")) {
                url += apiStr;
            } else {
                url += "?" + apiStr;
            }

            URL _url = new URL(url);

            Request request = new Request.Builder().url(_url)
                    .addHeader("User-Agent", "TGSDK")
                    .addHeader("Content-Type", "text/plain")
                    .addHeader("YoMob-App-ID", appId)
                    .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body))
                    .build();

            // The call is queued on OkHttp's own threads, so send returns before the report is
            // delivered.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public final void onFailure(Call call, IOException e) {
                    TGSDKUtil.warning("ADTest report send failed : " + e.getLocalizedMessage());
                }

                @Override
                public final void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        int code = response.code();
                        TGSDKUtil.warning("ADTest report send failed Statue = " + String.valueOf(code));
                    }
                    // Closing the response releases the connection; the body is not read.
                    response.close();
                }
            });
        } catch (MalformedURLException e) {
            // URL and method-resolution errors are only logged here and never reach the caller.
            TGSDKUtil.warning("ADTest report send failed : " + e.getLocalizedMessage());
        } catch (NoSuchMethodError e) {
            TGSDKUtil.warning("ADTest report send failed : " + e.getLocalizedMessage());
        }
    }
}
