// Stand-in for the ad server, which can't be had. This part holds the server's state (app
// configs, users, ad ids, counters, ad-test events, the request log) and answers the decrypted
// API calls from what each one carries.
package example.adserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are synchronized on this object; org.json objects are not thread-safe, so every
 * stored object is read and written only under that lock, and callers get copies.
 */
final class ServerState {

    /** A refused request: answered with optcode "false", errcode and info. */
    static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final String errcode;

        Refusal(String errcode, String info) {
            super(info);
            this.errcode = errcode;
        }
    }

    static final String ERR_UNKNOWN_API = "1000";
    static final String ERR_MISSING_PARAM = "1001";
    static final String ERR_USERNAME_TAKEN = "1002";
    static final String ERR_UNKNOWN_USER = "1003";
    static final String ERR_WRONG_PASSWORD = "1004";
    static final String ERR_BAD_BODY = "1005";
    static final String ERR_UNKNOWN_APP = "2001";
    static final String ERR_UNKNOWN_SCENE = "2002";
    static final String ERR_UNKNOWN_ADID = "2003";

    static final String DEFAULT_BATCH_SIZE = "3";
    static final String DEFAULT_BATCH_SECONDS = "10";

    static final String BATCH_COUNTER_ID = "__batch_counter__";

    private final Map<String, JSONObject> configs = new LinkedHashMap<String, JSONObject>();
    /** Key: appid + identity (see userKey*); value: stored user, password included. */
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> ads = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> counters = new ArrayList<JSONObject>();
    private final List<JSONObject> adtests = new ArrayList<JSONObject>();
    private final List<JSONObject> fetches = new ArrayList<JSONObject>();
    private final List<JSONObject> log = new ArrayList<JSONObject>();

    /** Never reset, so ids handed out before a reset are not handed out again. */
    private final AtomicLong userSeq = new AtomicLong(10000000L);
    private long logSeq = 0;

    private boolean offline = false;
    private String offlineMode = "503";

    // ------------------------------------------------------------------ configs / admin

    synchronized void putConfig(String appId, JSONObject config) {
        configs.put(appId, copy(config));
    }

    synchronized JSONObject getConfig(String appId) {
        JSONObject c = configs.get(appId);
        return c == null ? null : copy(c);
    }

    synchronized int configCount() {
        return configs.size();
    }

    synchronized void setOffline(boolean on, String mode) {
        offline = on;
        offlineMode = mode;
    }

    synchronized boolean isOffline() {
        return offline;
    }

    synchronized String offlineMode() {
        return offlineMode;
    }

    /** Clears users, ad ids, counters, ad-test events, fetches and the log; switches offline off. */
    synchronized void reset() {
        users.clear();
        ads.clear();
        counters.clear();
        adtests.clear();
        fetches.clear();
        log.clear();
        offline = false;
        offlineMode = "503";
    }

    synchronized String logJson() {
        JSONArray arr = new JSONArray();
        for (JSONObject e : log) {
            arr.put(e);
        }
        return arr.toString();
    }

    synchronized String stateJson() {
        try {
            JSONObject o = new JSONObject();
            JSONArray u = new JSONArray();
            for (JSONObject user : users.values()) {
                u.put(user);
            }
            o.put("users", u);
            JSONArray a = new JSONArray();
            for (JSONObject ad : ads.values()) {
                a.put(ad);
            }
            o.put("ads", a);
            o.put("counters", new JSONArray(counters));
            o.put("adtests", new JSONArray(adtests));
            o.put("fetches", new JSONArray(fetches));
            o.put("offline", offline);
            o.put("offline_mode", offlineMode);
            JSONArray apps = new JSONArray();
            for (String appId : configs.keySet()) {
                apps.put(appId);
            }
            o.put("apps", apps);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void recordFetch(String listener, String path, String query) {
        try {
            JSONObject f = new JSONObject();
            f.put("time", System.currentTimeMillis());
            f.put("listener", listener);
            f.put("path", path);
            f.put("query", query == null ? JSONObject.NULL : query);
            fetches.add(f);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ request log

    /**
     * Appends the arrival of one API request to the log and returns the entries it produced: the
     * request itself first, then (for a counter batch) one entry per inner counter, each with the
     * inner counter's payload as params and its name under "counter".
     */
    synchronized List<JSONObject> logArrival(String listener, String path, String query, String host,
                                             String c, String a, String appId, JSONObject params,
                                             String bodyError) {
        List<JSONObject> produced = new ArrayList<JSONObject>();
        try {
            JSONObject e = new JSONObject();
            long batchSeq = ++logSeq;
            e.put("seq", batchSeq);
            e.put("time", System.currentTimeMillis());
            e.put("listener", listener);
            e.put("path", path);
            e.put("query", query == null ? JSONObject.NULL : query);
            e.put("host", host == null ? JSONObject.NULL : host);
            e.put("c", c == null ? JSONObject.NULL : c);
            e.put("a", a == null ? JSONObject.NULL : a);
            e.put("appid", appId == null ? JSONObject.NULL : appId);
            e.put("params", params == null ? JSONObject.NULL : copy(params));
            if (bodyError != null) {
                e.put("body_error", bodyError);
            }
            boolean isCounterPath = path.endsWith("/api_client.php") || path.endsWith("/api_client_batch.php");
            if (isCounterPath && params != null) {
                e.put("counter", params.has("counterid") ? String.valueOf(params.opt("counterid")) : JSONObject.NULL);
                e.put("batched", false);
            }
            log.add(e);
            produced.add(e);

            if (isCounterPath && params != null && params.optJSONArray("counters") != null) {
                JSONArray inner = params.optJSONArray("counters");
                for (int i = 0; i < inner.length(); i++) {
                    JSONObject p = inner.optJSONObject(i);
                    JSONObject ie = new JSONObject();
                    ie.put("seq", ++logSeq);
                    ie.put("time", e.get("time"));
                    ie.put("listener", listener);
                    ie.put("path", path);
                    ie.put("query", query == null ? JSONObject.NULL : query);
                    ie.put("host", host == null ? JSONObject.NULL : host);
                    ie.put("c", c == null ? JSONObject.NULL : c);
                    ie.put("a", a == null ? JSONObject.NULL : a);
                    ie.put("appid", appId == null ? JSONObject.NULL : appId);
                    ie.put("params", p == null ? inner.opt(i) : copy(p));
                    ie.put("counter", p != null && p.has("counterid") ? String.valueOf(p.opt("counterid")) : JSONObject.NULL);
                    ie.put("batched", true);
                    ie.put("batch_seq", batchSeq);
                    ie.put("batch_index", i);
                    log.add(ie);
                    produced.add(ie);
                }
            }
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        return produced;
    }

    /** Adds the outcome (HTTP status and, when there is one, the plain reply) to log entries. */
    synchronized void logOutcome(List<JSONObject> entries, int status, JSONObject reply) {
        try {
            for (JSONObject e : entries) {
                e.put("status", status);
                if (reply != null) {
                    e.put("optcode", reply.opt("optcode"));
                    if (reply.has("errcode")) {
                        e.put("errcode", reply.opt("errcode"));
                    }
                }
            }
            if (!entries.isEmpty() && reply != null) {
                entries.get(0).put("reply", copy(reply));
            }
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ------------------------------------------------------------------ API

    /**
     * Answers one decrypted API request. path decides for the counter and ad-test endpoints; the
     * c/a pair decides for api.php and api_open.php. Returns the plain reply (optcode "true").
     */
    synchronized JSONObject handle(String path, String c, String a, String appId, JSONObject p)
            throws Refusal {
        try {
            if (path.endsWith("/api_client.php")) {
                return counter(appId, p, false);
            }
            if (path.endsWith("/api_client_batch.php")) {
                return counter(appId, p, true);
            }
            if (path.endsWith("/adtest")) {
                return adTest(appId, p);
            }
            String api = c + "/" + a;
            if ("user/register".equals(api)) {
                return register(appId, p);
            }
            if ("user/login".equals(api)) {
                return login(appId, p);
            }
            if ("adsense/api".equals(api)) {
                return adsense(appId, p);
            }
            if ("ad/show".equals(api)) {
                return show(appId, p);
            }
            if ("ad/reward".equals(api)) {
                return reward(appId, p);
            }
            throw new Refusal(ERR_UNKNOWN_API, "unknown api c=" + c + " a=" + a + " on " + path);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject refusalReply(Refusal r) {
        try {
            JSONObject o = new JSONObject();
            o.put("optcode", "false");
            o.put("errcode", r.errcode);
            o.put("info", r.getMessage());
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("optcode", "true");
        return o;
    }

    // --- users

    private static String userKeyPlatform(String appId, String username) {
        return appId + "\u0000u\u0000" + username;
    }

    private static String userKeyPartner(String appId, String partner, String puid) {
        return appId + "\u0000p\u0000" + partner + "\u0000" + puid;
    }

    private static boolean isPartner(JSONObject p) {
        return "parter".equals(p.optString("type")) || p.has("p_uid") || p.has("p_parter");
    }

    private static String required(JSONObject p, String key) throws Refusal {
        String v = p.has(key) && !p.isNull(key) ? String.valueOf(p.opt(key)) : "";
        if (v.length() == 0) {
            throw new Refusal(ERR_MISSING_PARAM, "missing " + key);
        }
        return v;
    }

    private JSONObject register(String appId, JSONObject p) throws Refusal, JSONException {
        String key;
        JSONObject user;
        if (isPartner(p)) {
            String puid = required(p, "p_uid");
            String partner = required(p, "p_parter");
            key = userKeyPartner(appId, partner, puid);
            user = users.get(key);
            if (user == null) {
                user = newUser(appId, "parter");
                user.put("p_uid", puid);
                user.put("p_parter", partner);
            }
        } else {
            String username = required(p, "username");
            String password = required(p, "password");
            key = userKeyPlatform(appId, username);
            user = users.get(key);
            if (user != null && !password.equals(user.optString("password"))) {
                throw new Refusal(ERR_USERNAME_TAKEN, "username already registered: " + username);
            }
            if (user == null) {
                user = newUser(appId, "platform");
                user.put("username", username);
                user.put("password", password);
            }
        }
        boolean isNew = !users.containsKey(key);
        users.put(key, user);
        user.put("register_count", user.optInt("register_count") + 1);
        user.put("last_deviceid", p.has("deviceid") ? p.opt("deviceid") : JSONObject.NULL);
        return userReply(user, isNew);
    }

    private JSONObject login(String appId, JSONObject p) throws Refusal, JSONException {
        JSONObject user;
        if (isPartner(p)) {
            String puid = required(p, "p_uid");
            String partner = required(p, "p_parter");
            user = users.get(userKeyPartner(appId, partner, puid));
            if (user == null) {
                throw new Refusal(ERR_UNKNOWN_USER, "unknown user " + partner + "/" + puid);
            }
        } else {
            String username = required(p, "username");
            String password = p.has("password") && !p.isNull("password") ? String.valueOf(p.opt("password")) : "";
            user = users.get(userKeyPlatform(appId, username));
            if (user == null) {
                throw new Refusal(ERR_UNKNOWN_USER, "unknown user " + username);
            }
            if (!password.equals(user.optString("password"))) {
                throw new Refusal(ERR_WRONG_PASSWORD, "wrong password for " + username);
            }
        }
        user.put("login_count", user.optInt("login_count") + 1);
        user.put("last_login", now());
        return userReply(user, false);
    }

    private JSONObject newUser(String appId, String type) throws JSONException {
        JSONObject u = new JSONObject();
        u.put("id", String.valueOf(userSeq.incrementAndGet()));
        u.put("appid", appId);
        u.put("type", type);
        u.put("join_date", now());
        return u;
    }

    private JSONObject userReply(JSONObject stored, boolean isNew) throws JSONException {
        JSONObject u = new JSONObject();
        for (String k : new String[] {"id", "join_date", "type", "username", "p_uid", "p_parter", "last_login"}) {
            if (stored.has(k)) {
                u.put(k, stored.get(k));
            }
        }
        u.put("is_new", isNew ? 1 : 0);
        JSONObject o = ok();
        o.put("user", u);
        return o;
    }

    // --- counters

    private JSONObject counter(String appId, JSONObject p, boolean batch) throws Refusal, JSONException {
        if (batch) {
            JSONArray list = p.optJSONArray("counters");
            if (list == null) {
                throw new Refusal(ERR_MISSING_PARAM, "missing counters");
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject inner = list.optJSONObject(i);
                if (inner == null || !inner.has("counterid")) {
                    throw new Refusal(ERR_MISSING_PARAM, "counter " + i + " has no counterid");
                }
            }
            for (int i = 0; i < list.length(); i++) {
                keepCounter(appId, list.getJSONObject(i), true);
            }
        } else {
            required(p, "counterid");
            keepCounter(appId, p, false);
        }
        JSONObject conf = configs.get(appId);
        JSONObject o = ok();
        o.put("batch_counter_size", conf == null ? DEFAULT_BATCH_SIZE : conf.optString("batch_counter_size", DEFAULT_BATCH_SIZE));
        o.put("batch_counter_seconds", conf == null ? DEFAULT_BATCH_SECONDS : conf.optString("batch_counter_seconds", DEFAULT_BATCH_SECONDS));
        return o;
    }

    private void keepCounter(String appId, JSONObject payload, boolean batched) throws JSONException {
        JSONObject k = new JSONObject();
        k.put("appid", appId);
        k.put("counterid", String.valueOf(payload.opt("counterid")));
        k.put("batched", batched);
        k.put("received", System.currentTimeMillis());
        k.put("payload", copy(payload));
        // metadata travels as a JSON string; keep a parsed copy too when it parses.
        Object md = payload.opt("metadata");
        if (md instanceof String) {
            try {
                k.put("metadata", new JSONObject((String) md));
            } catch (JSONException ignore) {
                // left as text in payload
            }
        }
        counters.add(k);
    }

    // --- ad test events

    private JSONObject adTest(String appId, JSONObject p) throws Refusal, JSONException {
        String event = required(p, "event");
        JSONObject t = new JSONObject();
        t.put("appid", appId);
        t.put("event", event);
        for (String k : new String[] {"ad", "adtype", "value1", "value2", "value3", "deviceid"}) {
            t.put(k, p.has(k) ? p.get(k) : JSONObject.NULL);
        }
        t.put("received", System.currentTimeMillis());
        adtests.add(t);
        return ok();
    }

    // --- config

    private JSONObject adsense(String appId, JSONObject p) throws Refusal, JSONException {
        JSONObject conf = configs.get(appId);
        if (conf == null) {
            throw new Refusal(ERR_UNKNOWN_APP, "unknown app id " + appId);
        }
        JSONObject reply = copy(conf);
        String scene = p.optString("scene", "0");
        JSONObject info = reply.optJSONObject("info");
        if (info != null && scene.length() > 0 && !"0".equals(scene)) {
            String key = findSceneKey(info, scene);
            if (key == null) {
                throw new Refusal(ERR_UNKNOWN_SCENE, "unknown scene " + scene);
            }
            JSONObject only = new JSONObject();
            only.put(key, info.get(key));
            reply.put("info", only);
        }
        reply.put("optcode", "true");
        reply.remove("errcode");
        return reply;
    }

    /** The info key naming the scene: the key itself, or the key whose entry has that "scene" or "id". */
    private static String findSceneKey(JSONObject info, String scene) {
        if (info.has(scene)) {
            return scene;
        }
        Iterator<String> keys = info.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            JSONObject s = info.optJSONObject(k);
            if (s != null && (scene.equals(s.optString("scene", null)) || scene.equals(s.optString("id", null)))) {
                return k;
            }
        }
        return null;
    }

    // --- show / reward

    private JSONObject show(String appId, JSONObject p) throws Refusal, JSONException {
        JSONObject conf = configs.get(appId);
        if (conf == null) {
            throw new Refusal(ERR_UNKNOWN_APP, "unknown app id " + appId);
        }
        String sceneId = required(p, "sceneid");
        JSONObject info = conf.optJSONObject("info");
        String key = info == null ? null : findSceneKey(info, sceneId);
        if (key == null) {
            throw new Refusal(ERR_UNKNOWN_SCENE, "unknown scene " + sceneId);
        }
        String adid = UUID.randomUUID().toString().replace("-", "");
        JSONObject ad = new JSONObject();
        ad.put("adid", adid);
        ad.put("appid", appId);
        ad.put("sceneid", sceneId);
        ad.put("scene_key", key);
        ad.put("adname", p.has("adname") ? p.get("adname") : JSONObject.NULL);
        ad.put("userdata", p.has("userdata") ? p.get("userdata") : JSONObject.NULL);
        ad.put("deviceid", p.has("deviceid") ? p.get("deviceid") : JSONObject.NULL);
        ad.put("shown", now());
        ad.put("rewards", new JSONArray());
        ads.put(adid, ad);

        JSONObject data = new JSONObject();
        data.put("adid", adid);
        data.put("sceneid", sceneId);
        data.put("adname", ad.get("adname"));
        JSONObject o = ok();
        o.put("data", data);
        return o;
    }

    private JSONObject reward(String appId, JSONObject p) throws Refusal, JSONException {
        String adid = required(p, "adid");
        JSONObject ad = ads.get(adid);
        if (ad == null || !appId.equals(ad.optString("appid"))) {
            throw new Refusal(ERR_UNKNOWN_ADID, "unknown adid " + adid);
        }
        String success = p.has("success") ? String.valueOf(p.opt("success")) : "";
        JSONObject r = new JSONObject();
        r.put("success", success);
        r.put("time", now());
        ad.getJSONArray("rewards").put(r);
        ad.put("rewarded", "1".equals(success) || ad.optBoolean("rewarded"));

        JSONObject data = new JSONObject();
        data.put("adid", adid);
        data.put("success", success);
        data.put("rewards", ad.getJSONArray("rewards").length());
        JSONObject o = ok();
        o.put("data", data);
        return o;
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
