/*
 * Reports a named counter event with metadata to a counter endpoint. The JSON payload is built
 * once and stored: populate builds it at construction, fromJson keeps it as given, and batch
 * merges several. fillParams therefore adds nothing, and send posts the encrypted payload itself
 * rather than the base parameter map. A 2xx reply reaches onSuccess with the batch size and
 * seconds values from the server, and other statuses reach onError. A batch carries a marker
 * counter id that getHost uses to choose the batch endpoint.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import android.os.Build;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CounterRequest extends BaseRequest {

    private String counterId = null;
    /**
     * Built once when the class loads, from the device brand, model and release joined by
     * underscores.
     */
    private static final String sysInfo = Build.BRAND + "_"
            + Build.MODEL + "_" + Build.VERSION.RELEASE;

    /**
     * Serialized JSON body; stays null if populate fails before its last step, or in a batch if
     * building the wrapper fails.
     */
    private String payload = null;

    public int counterValue = 0;
    public long timeMillis = -1;
    public boolean enabled = true;

    public CounterRequest(String counterId, HashMap<String, String> metadata) {
        this.counterId = counterId;

        JSONObject jsonMetadata = new JSONObject();
        try {
            // Entries are copied one by one; if a put throws, copying stops there and the keys
            // already added are kept.
            if (metadata != null && !metadata.isEmpty()) {
                Set<Map.Entry<String, String>> entries = metadata.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    jsonMetadata.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        populate(counterId, jsonMetadata);
    }

    public CounterRequest(String counterId, JSONObject metadata) {
        // metadata must not be null, and populate writes its device fields into this same object.
        populate(counterId, metadata);
    }

    /**
     * Used only by fromJson and batch, which set counterId and payload themselves.
     */
    private CounterRequest() {

    }

    public static CounterRequest fromJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);

        CounterRequest req = new CounterRequest();

        // A missing counterid throws JSONException; the rest of jsonStr is kept unchanged as the
        // payload.
        req.counterId = String.valueOf(json.get("counterid"));

        req.payload = jsonStr;

        return req;
    }

    public static CounterRequest batch(List<CounterRequest> requests) {
        // Null or empty input returns null rather than an empty batch.
        if (requests == null || requests.isEmpty())
            return null;

        final String batchCounterId = "__batch_counter__";

        CounterRequest req = new CounterRequest();
        req.counterId = batchCounterId;

        JSONArray batch = new JSONArray();

        for (CounterRequest _r : requests) {

            try {
                JSONObject j = new JSONObject(_r.payload);
                batch.put(j);
            } catch (Exception e) {
                // A member whose payload is null or not valid JSON is skipped, so the batch may
                // hold fewer entries than requests.
                continue;
            }

        }

        try {
            JSONObject j = new JSONObject();
            // The merged payload has the shape
            // {"counterid":"__batch_counter__","counters":[payload, ...]}.
            j.put("counterid", batchCounterId);
            j.put("counters", batch);
            req.payload = j.toString();
        } catch (Exception e) {

        }

        return req;
    }

    private void populate(String counterId, JSONObject metadata) {
        this.counterId = counterId;
        JSONObject dataJson = new JSONObject();
        try {
            metadata.put("udid", TGSDK.getInstance().udid);

            int netType = TGSDK.isWIFI();
            // Values 0, 1 and 2 map to 3g, wifi and unknow; any other value leaves net unset.
            if (0 == netType) {
                metadata.put("net", "3g");
            } else if (1 == netType) {
                metadata.put("net", "wifi");
            } else if (2 == netType) {
                metadata.put("net", "unknow");
            }

            metadata.put("system", sysInfo);

            metadata.put("language", Locale.getDefault().toString());
            metadata.put("bundleid", TGSDK.getInstance().bundleID);

            dataJson.put("appid", TGSDK.getInstance().appID);
            dataJson.put("publisherid", TGSDK.getInstance().publisherID);
            dataJson.put("channelid", TGSDK.getInstance().channelID);

            String _tgid = TGSDK.getInstance().tgid;
            if (_tgid == null)
                _tgid = "";
            // A null tgid becomes "", so userid is always present.
            dataJson.put("userid", _tgid);

            dataJson.put("counterid", this.counterId);
            dataJson.put("version", TGSDK.SDKVersion());
            dataJson.put("platform", "2");
            dataJson.put("time", String.valueOf(TGSDKUtil.getNowTimestamp()));

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long ts = cal.getTimeInMillis();

            // For example, ts = 5000 ms gives "5" as the seconds, and the digest input is "5"
            // followed by the counter id.
            String _secondsStr = String.valueOf(ts / 1000);
            String _md5_str = _secondsStr + counterId;
            String _md5 = TGSDKUtil.MD5(_md5_str);

            // The key is 8 digest characters from index 2, then the millisecond time, then 4
            // digest characters from a random start of 0 to 27; that last slice ends at index 31
            // at most, so the digest must be at least 32 characters long.
            String _subMD5_1 = _md5.substring(2, 10);
            String _ts = String.valueOf(ts);
            int _start = new Random().nextInt(28);
            String _subMD5_2 = _md5.substring(_start, _start + 4);

            StringBuffer rowKey = new StringBuffer();
            rowKey.append(_subMD5_1);
            rowKey.append(_ts);
            rowKey.append(_subMD5_2);

            dataJson.put("rowkey", rowKey.toString());

            // Metadata is stored as a JSON string inside the payload, not as a nested object.
            dataJson.put("metadata", metadata.toString());

            payload = dataJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String getCounterId() {
        return counterId;
    }

    public final String getPayload() {
        return payload;
    }

    @Override
    protected final String getHost() {
        String c = "api_client.php";
        // The marker that batch sets selects the batch script; every other id uses the
        // single-counter script.
        if ("__batch_counter__".equals(counterId))
            c = "api_client_batch.php";

        return configuredHost("tgCounterHost", "counter.adsdk.example/" + c);
    }

    /**
     * Empty because the body is the prebuilt payload; the base parameter map is never sent by this
     * class.
     */
    @Override
    protected final void fillParams() {
        // nothing
    }

    @Override
    protected final Map<String, String> parseResponse(JSONObject json) {
        Map<String, String> results = new HashMap<String, String>();
        // optString yields "" for a missing key, so both entries are always present.
        results.put("batch_counter_size", json.optString("batch_counter_size"));
        results.put("batch_counter_seconds", json.optString("batch_counter_seconds"));
        return results;
    }

    @Override
    public final void send() {
        try {
            String host = getHost();
            // A null host is reported as an error without building a request.
            if (host == null) {
                notifyError("Test site not ready");
                return;
            }
            String url = buildUrl(host);

            final URL _url = new URL(url);

            final String appId = TGSDK.getInstance().appID;
            // Encrypts the stored payload as it is; the base params map plays no part.
            String body = TGSDKUtil.encrypt(payload, appId);

            Request request = new Request.Builder().url(_url)
                    .addHeader("User-Agent", "TGSDK")
                    .addHeader("Content-Type", "text/plain")
                    .addHeader("YoMob-App-ID", appId)
                    .addHeader("USER-GDPR-CONSENT-STATUS", TGSDK.getUserGDPRConsentStatus())
                    .addHeader("IS-AGE-RESTRICTED-USER", TGSDK.getIsAgeRestrictedUser())
                    .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body))
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public final void onFailure(Call call, IOException e) {
                    TGSDKUtil.postCatchedExceptionToBugly(e);
                    notifyError(e.getLocalizedMessage());
                }

                @Override
                public final void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Map<String, String> results = null;
                        try {
                            // Parse errors are ignored, so any 2xx reaches the listener as
                            // success, with null results when the reply does not parse.
                            JSONObject json = new JSONObject(TGSDKUtil.decrypt(response.body().string(), appId));
                            results = parseResponse(json);
                        } catch (Exception e) {

                        }
                        notifySuccess(results);
                        // The body is closed after notifySuccess returns, which only queues work
                        // on the UI thread.
                        response.body().close();
                    } else {
                        int code = response.code();
                        response.close();
                        // The wrapped exception is used only to build the error text passed to the
                        // listener.
                        notifyError(new TGHttpException("COUNTER HTTP ERROR",
                                "STATUS Error : " + String.valueOf(code)).getLocalizedMessage());
                    }
                }
            });
        } catch (MalformedURLException e) {
            // Errors raised before the call is queued are printed and reported to the listener.
            e.printStackTrace();
            notifyError(e.getLocalizedMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            notifyError(e.getLocalizedMessage());
        }
    }
}
