// Stand-in for the ad server, which can't be had. A small standalone program (its own JVM, not
// Robolectric) that answers the SDK's encrypted API calls over HTTPS and plain HTTP, serves
// placeholder CP images and interact pages over plain HTTP, and offers an admin API for tests.
package example.adserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage: java example.adserver.AdServer &lt;httpsPort&gt; &lt;httpPort&gt; &lt;keystore.p12&gt; &lt;storepass&gt; &lt;config.json&gt;
 *
 * <p>Both listeners bind 127.0.0.1. The API (api_open.php, api.php, api_client.php,
 * api_client_batch.php, adtest) is answered on both; /cp/, /interact/ on both; /admin/ only on the
 * plain HTTP port. Prints READY on stdout once both listeners are up; one line per request goes to
 * stderr.
 */
public final class AdServer {

    private static final String[] API_PATHS = {
            "/api_open.php", "/api.php", "/api_client.php", "/api_client_batch.php", "/adtest"};

    private final ServerState state = new ServerState();
    private final Map<String, byte[]> pngCache = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService executor;

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: java example.adserver.AdServer <httpsPort> <httpPort> <keystore.p12> <storepass> <config.json>");
            System.exit(2);
        }
        AdServer server = new AdServer();
        server.loadConfigFile(new File(args[4]));
        server.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]), args[3].toCharArray());
        System.out.println("READY");
        System.out.flush();
    }

    void loadConfigFile(File file) throws IOException, JSONException {
        String text = new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8);
        JSONObject all = new JSONObject(text);
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            String appId = keys.next();
            JSONObject conf = all.optJSONObject(appId);
            if (conf == null) {
                throw new JSONException("config for app id " + appId + " is not a JSON object");
            }
            state.putConfig(appId, conf);
        }
        log("loaded " + state.configCount() + " app config(s) from " + file);
    }

    void start(int httpsPort, int httpPort, File keystore, char[] storepass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, storepass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        executor = Executors.newCachedThreadPool();

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", new Router("https"));
        https.setExecutor(executor);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64);
        http.createContext("/", new Router("http"));
        http.setExecutor(executor);

        https.start();
        http.start();
        log("listening https=127.0.0.1:" + https.getAddress().getPort()
                + " http=127.0.0.1:" + http.getAddress().getPort());
    }

    // ------------------------------------------------------------------ routing

    private final class Router implements HttpHandler {
        private final String listener;

        Router(String listener) {
            this.listener = listener;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getRawPath();
            String note;
            int status;
            try {
                if (isApiPath(path)) {
                    Outcome o = api(ex, listener);
                    status = o.status;
                    note = o.note;
                } else if (path.startsWith("/cp/")) {
                    status = cpImage(ex, listener);
                    note = "";
                } else if (path.startsWith("/interact/")) {
                    status = interact(ex, listener);
                    note = "";
                } else if (path.startsWith("/admin/") && "http".equals(listener)) {
                    status = admin(ex);
                    note = "";
                } else {
                    status = sendText(ex, 404, "text/plain; charset=utf-8", "not found: " + path + "\n");
                    note = "";
                }
            } catch (Exception e) {
                status = 500;
                note = "error " + e;
                try {
                    sendText(ex, 500, "text/plain; charset=utf-8", "internal error: " + e + "\n");
                } catch (IOException ignore) {
                    // connection is gone
                }
            } finally {
                ex.close();
            }
            log(listener + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status
                    + (note.length() > 0 ? " " + note : ""));
        }
    }

    private static boolean isApiPath(String path) {
        for (String p : API_PATHS) {
            if (path.equals(p)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ API

    private static final class Outcome {
        final int status;
        final String note;

        Outcome(int status, String note) {
            this.status = status;
            this.note = note;
        }
    }

    /** The request header that carries the app id; it also keys the body encryption. */
    static final String APP_ID_HEADER = "YoMob-App-ID";

    private Outcome api(HttpExchange ex, String listener) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> q = parseQuery(query);
        String appId = ex.getRequestHeaders().getFirst(APP_ID_HEADER);
        String host = ex.getRequestHeaders().getFirst("Host");

        if (!"POST".equals(ex.getRequestMethod())) {
            return new Outcome(sendText(ex, 405, "text/plain; charset=utf-8", "POST only\n"), "not POST");
        }
        byte[] body = readAll(ex.getRequestBody());
        if (appId == null || appId.length() == 0) {
            state.logArrival(listener, path, query, host, q.get("c"), q.get("a"), null, null, "no " + APP_ID_HEADER + " header");
            return new Outcome(sendText(ex, 400, "text/plain; charset=utf-8", "missing " + APP_ID_HEADER + " header\n"), "no app id");
        }

        JSONObject params = null;
        String bodyError = null;
        try {
            String plain = ServerCrypto.decrypt(new String(body, StandardCharsets.US_ASCII), appId);
            params = new JSONObject(plain);
        } catch (IllegalArgumentException e) {
            bodyError = "bad base64: " + e.getMessage();
        } catch (JSONException e) {
            bodyError = "body is not a JSON object after decryption: " + e.getMessage();
        }

        String c = q.containsKey("c") ? q.get("c") : null;
        String a = q.containsKey("a") ? q.get("a") : null;
        List<JSONObject> entries = state.logArrival(listener, path, query, host, c, a, appId, params, bodyError);

        if (state.isOffline()) {
            if ("drop".equals(state.offlineMode())) {
                state.logOutcome(entries, 0, null);
                // Closing the exchange before any response makes the client see a dropped
                // connection rather than an HTTP status.
                return new Outcome(0, "offline: dropped");
            }
            state.logOutcome(entries, 503, null);
            return new Outcome(sendText(ex, 503, "text/plain; charset=utf-8", "service unavailable (offline)\n"), "offline");
        }

        JSONObject reply;
        if (params == null) {
            reply = ServerState.refusalReply(new ServerState.Refusal(ServerState.ERR_BAD_BODY, bodyError));
        } else {
            // The SDK sends c and a in the query; fall back to the body's copies.
            String dc = c != null ? c : (params.has("c") ? String.valueOf(params.opt("c")) : null);
            String da = a != null ? a : (params.has("a") ? String.valueOf(params.opt("a")) : null);
            try {
                reply = state.handle(path, dc, da, appId, params);
            } catch (ServerState.Refusal r) {
                reply = ServerState.refusalReply(r);
            }
        }
        state.logOutcome(entries, 200, reply);
        byte[] out = ServerCrypto.encrypt(reply.toString(), appId).getBytes(StandardCharsets.US_ASCII);
        send(ex, 200, "text/plain; charset=utf-8", out);
        String note = "app=" + appId + " c=" + c + " a=" + a + " optcode=" + reply.optString("optcode");
        if (reply.has("errcode")) {
            note += " errcode=" + reply.optString("errcode") + " (" + reply.optString("info") + ")";
        }
        return new Outcome(200, note);
    }

    // ------------------------------------------------------------------ placeholders

    private int cpImage(HttpExchange ex, String listener) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String name = path.substring("/cp/".length());
        if (!isGetOrHead(ex) || !name.endsWith(".png") || name.length() <= 4 || name.indexOf('/') >= 0) {
            return sendText(ex, 404, "text/plain; charset=utf-8", "not found: " + path + "\n");
        }
        state.recordFetch(listener, path, ex.getRequestURI().getRawQuery());
        byte[] png;
        synchronized (pngCache) {
            png = pngCache.get(name);
            if (png == null) {
                png = Placeholders.solidPng(Placeholders.PNG_WIDTH, Placeholders.PNG_HEIGHT, Placeholders.colourFor(name));
                pngCache.put(name, png);
            }
        }
        return send(ex, 200, "image/png", png);
    }

    private int interact(HttpExchange ex, String listener) throws IOException {
        if (!isGetOrHead(ex)) {
            return sendText(ex, 405, "text/plain; charset=utf-8", "GET only\n");
        }
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        state.recordFetch(listener, path, query);
        String shown = decode(path) + (query == null ? "" : "?" + decode(query));
        return sendText(ex, 200, "text/html; charset=utf-8", Placeholders.interactPage(shown));
    }

    private static boolean isGetOrHead(HttpExchange ex) {
        return "GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod());
    }

    // ------------------------------------------------------------------ admin

    private int admin(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String json = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/admin/config/")) {
                String appId = decode(path.substring("/admin/config/".length()));
                if (appId.length() == 0) {
                    return sendText(ex, 400, json, "{\"ok\":false,\"error\":\"no app id\"}");
                }
                if ("POST".equals(method) || "PUT".equals(method)) {
                    String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                    JSONObject conf;
                    try {
                        conf = new JSONObject(body);
                    } catch (JSONException e) {
                        return sendText(ex, 400, json, error("body is not a JSON object: " + e.getMessage()));
                    }
                    state.putConfig(appId, conf);
                    JSONObject r = new JSONObject();
                    r.put("ok", true);
                    r.put("appid", appId);
                    return sendText(ex, 200, json, r.toString());
                }
                if ("GET".equals(method)) {
                    JSONObject conf = state.getConfig(appId);
                    if (conf == null) {
                        return sendText(ex, 404, json, error("unknown app id " + appId));
                    }
                    return sendText(ex, 200, json, conf.toString());
                }
                return sendText(ex, 405, json, error("use POST or GET"));
            }
            if ("/admin/log".equals(path)) {
                if (!"GET".equals(method)) {
                    return sendText(ex, 405, json, error("use GET"));
                }
                return sendText(ex, 200, json, state.logJson());
            }
            if ("/admin/state".equals(path)) {
                if (!"GET".equals(method)) {
                    return sendText(ex, 405, json, error("use GET"));
                }
                return sendText(ex, 200, json, state.stateJson());
            }
            if ("/admin/offline".equals(path)) {
                if ("POST".equals(method)) {
                    readAll(ex.getRequestBody());
                    String on = q.get("on");
                    if (!"1".equals(on) && !"0".equals(on)) {
                        return sendText(ex, 400, json, error("on must be 1 or 0"));
                    }
                    String mode = q.containsKey("mode") ? q.get("mode") : "503";
                    if (!"503".equals(mode) && !"drop".equals(mode)) {
                        return sendText(ex, 400, json, error("mode must be 503 or drop"));
                    }
                    state.setOffline("1".equals(on), mode);
                } else if (!"GET".equals(method)) {
                    return sendText(ex, 405, json, error("use POST or GET"));
                }
                JSONObject r = new JSONObject();
                r.put("ok", true);
                r.put("offline", state.isOffline());
                r.put("mode", state.offlineMode());
                return sendText(ex, 200, json, r.toString());
            }
            if ("/admin/reset".equals(path)) {
                if (!"POST".equals(method)) {
                    return sendText(ex, 405, json, error("use POST"));
                }
                readAll(ex.getRequestBody());
                state.reset();
                return sendText(ex, 200, json, "{\"ok\":true}");
            }
            return sendText(ex, 404, json, error("unknown admin path " + path));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String error(String message) {
        try {
            JSONObject r = new JSONObject();
            r.put("ok", false);
            r.put("error", message);
            return r.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ plumbing

    private static int sendText(HttpExchange ex, int status, String type, String text) throws IOException {
        return send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.flush();
        }
        return status;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Query pairs in order; the SDK does not URL-encode them, so undecodable values stay raw. */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (rawQuery == null || rawQuery.length() == 0) {
            return m;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static final PrintStream ERR = System.err;

    static void log(String line) {
        String ts = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
        ERR.println("[adserver " + ts + "] " + line.replace('\n', ' ').replace('\r', ' '));
    }
}
