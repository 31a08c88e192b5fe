/*
 * Base for the SDK's HTTP calls: a subclass supplies the host, adds parameters and turns a reply
 * JSON object into a string map. send gathers the parameters, serializes them to JSON, encrypts
 * that with the app id and posts it asynchronously. It then hands the result or an error message
 * to the listener on the UI thread. Each instance builds its own OkHttp client over TLS with the
 * platform's default trust store, and falls back to plain HTTP when that setup fails.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

	/**
	 * Both callbacks run on the UI thread, posted there by notifySuccess and notifyError.
	 */
	public interface ResponseListener {
		void onSuccess(BaseRequest request, Map<String, String> results);

		void onError(BaseRequest request, String errString);
	}

	// Delegates certificate checks to the platform's default trust store
	final class DefaultTrustManager implements X509TrustManager {

		/**
		 * Holds the first X509 manager the default factory returns; if none is found it stays
		 * null, and every certificate check then throws.
		 */
		private X509TrustManager systemTrustManager = null;

		DefaultTrustManager() {
			try {
				TrustManagerFactory factory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						systemTrustManager = (X509TrustManager) manager;
						break;
					}
				}
			} catch (Exception e) {
				// Any setup failure switches the enclosing request to plain HTTP through
				// sslEnabled.
				sslEnabled = false;
			}
		}

		@Override
		public final void checkClientTrusted(X509Certificate[] chain,
											 String authType) throws CertificateException {
			if (systemTrustManager == null)
				throw new CertificateException("No system trust manager");
			systemTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public final void checkServerTrusted(X509Certificate[] chain,
											 String authType) throws CertificateException {
			if (systemTrustManager == null)
				throw new CertificateException("No system trust manager");
			systemTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public final X509Certificate[] getAcceptedIssuers() {
			try {
				if (systemTrustManager != null)
					return systemTrustManager.getAcceptedIssuers();
				// Returns an empty array when no platform manager was found.
				return new X509Certificate[0];
			} catch (Exception e) {
				sslEnabled = false;
			}
			return null;
		}
	}

	/**
	 * fillParams fills this map just before sending; the same map is serialized as the body and
	 * supplies the a and c query values.
	 */
	protected Map<String, String> params = new HashMap<String, String>();

	public ResponseListener listener = null;

	/**
	 * Field order matters here: sslEnabled must be true before the trust manager and socket
	 * factory are built, since either may clear it, and client reads it only after both.
	 */
	private boolean sslEnabled = true;
	private DefaultTrustManager trustManager = new DefaultTrustManager();
	private SSLSocketFactory socketFactory = createSocketFactory();

	/**
	 * When TLS setup failed, a default client is used and buildUrl switches to http.
	 */
	protected OkHttpClient client = sslEnabled ? new OkHttpClient.Builder()
			.sslSocketFactory(socketFactory, trustManager).build()
			: new OkHttpClient();

	public Object tag;

	private SSLSocketFactory createSocketFactory() {
		SSLContext context = null;
		try {
			context = SSLContext.getInstance("TLS");
			// The context gets a fresh DefaultTrustManager; the trustManager field is a separate
			// instance passed to the client builder.
			context.init(null, new TrustManager[] { new DefaultTrustManager() },
					new SecureRandom());
			return context.getSocketFactory();
		} catch (Exception e) {
			sslEnabled = false;
		}
		return null;
	}

	protected final void notifySuccess(final Map<String, String> results) {
		// Without a listener nothing is posted to the UI thread.
		if (listener != null) {
			TGSDK.getInstance().runAtUIThread(new Runnable() {
				@Override
				public final void run() {
					listener.onSuccess(BaseRequest.this, results);
				}
			});
		}
	}

	protected final void notifyError(final String errString) {
		if (listener != null) {
			TGSDK.getInstance().runAtUIThread(new Runnable() {
				@Override
				public final void run() {
					listener.onError(BaseRequest.this, errString);
				}
			});
		}
	}

	public void send() {
		try {
			String appId = TGSDK.getInstance().appID;

			fillParams();

			String url = buildUrl(getHost());

			String postJson = TGSDKUtil.mapToJson(params);

			String body = TGSDKUtil.encrypt(postJson, appId);

			String apiStr = String.format("a=%s&c=%s", params.get("a"),
					params.get("c"));

			// A host path ending in '?', like the default api_open.php?, takes the query directly;
			// a path without it gets "?" first.
			if ((url.substring((url.length() - 1))).equalsIgnoreCase("?")) {
				url += apiStr;
			} else {
				url += "?" + apiStr;
			}

			// Kept final so the callbacks can put the full URL into their error messages.
			final String requestUrl = url;

			URL _url = new URL(url);

			Request request = new Request.Builder().url(_url)
					.addHeader("User-Agent", "TGSDK")
					.addHeader("Content-Type", "text/plain")
					.addHeader("YoMob-App-ID", appId)
					.post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body))
					.build();

			// The call runs on OkHttp's threads, so send returns at once and the callbacks arrive
			// off the UI thread.
			client.newCall(request).enqueue(new Callback() {

				@Override
				public final void onFailure(Call call, IOException e) {
					String errStr = "Request Error : "
							+ e.getLocalizedMessage();
					TGSDKUtil.warning(errStr);
					// The exception goes to TGSDKUtil's exception reporting as well as to the
					// listener.
					TGSDKUtil.postCatchedExceptionToBugly(e);
					notifyError(e.getLocalizedMessage());
				}

				@Override
				public final void onResponse(Call call, Response response) {
					try {
						handleResponse(response);
					} catch (IOException e) {
						TGSDKUtil.warning(e.getLocalizedMessage());
						notifyError(e.getLocalizedMessage());
					}
				}

				// Failures are thrown as TGHttpException and reach the listener through notifyError.
				private void handleResponse(Response response) throws IOException {
					if (!response.isSuccessful()) {
						// Closed before throwing, since the body is never read on this path.
						response.close();
						throw new TGHttpException("TGSDK HTTP STATUS ERROR", "["
								+ requestUrl + "] Statue = "
								+ String.valueOf(response.code()));
					}

					ResponseBody body = response.body();

					String str = body.string();

					// Decrypted with the same app id that encrypted the request.
					str = TGSDKUtil.decrypt(str, appId);

					// An empty decrypted reply is treated as an error, not as an empty success.
					if (!TextUtils.isEmpty(str)
							&& str.length() != 0) {

						try {
							JSONObject obj = new JSONObject(str);

							if (!obj.has("optcode"))
								throw new TGHttpException(
										"TGSDK HTTP ERROR", "["
										+ requestUrl
										+ "] optcode not found");

							// String.valueOf accepts a boolean or a string, so both true and
							// "TRUE" pass the case-insensitive check.
							String optCode = String.valueOf(obj
									.get("optcode"));
							if (!optCode.equalsIgnoreCase("true")) {
								// For example {"optcode":false,"errcode":3,"info":"bad"} gives "3
								// : bad"; info wins over message, and "unknow" is used when
								// neither is present.
								String errMsg = "";
								if (obj.has("errcode")) {
									errMsg += String.valueOf(obj
											.get("errcode")) + " : ";
								}
								if (obj.has("info")) {
									errMsg += String.valueOf(obj
											.get("info"));
								} else if (obj.has("message")) {
									errMsg += String.valueOf(obj
											.get("message"));
								} else {
									errMsg += "unknow";
								}
								throw new TGHttpException(
										"TGSDK HTTP RETURN ERROR",
										"[" + requestUrl + "] " + errMsg);
							}
							// Reached only when optcode is true; the subclass's map, which may be
							// null, goes to onSuccess.
							notifySuccess(parseResponse(obj));
						} catch (JSONException e) {
							throw new TGHttpException(
									"TGSDK HTTP RESPONSE PARSE ERROR",
									"[" + requestUrl + "] "
									+ e.getLocalizedMessage());
						} finally {
							// The finally closes the body on success and on each error thrown
							// inside the try.
							body.close();
						}
					} else {
						body.close();
						throw new TGHttpException("TGSDK HTTP ERROR",
								"[" + requestUrl + "] Body is empty");
					}
				}
			});

		} catch (MalformedURLException e) {
			// These errors arise before any call is queued; they still reach the listener through
			// the UI thread.
			if (listener != null) {
				notifyError(e.getLocalizedMessage());
			}
		} catch (NoSuchMethodError e) {
			if (listener != null) {
				notifyError(e.getLocalizedMessage());
			}
		}
	}

	protected final String buildUrl(String host) {
		int start = host.indexOf("://");
		if (start >= 0)
			host = host.substring(start + 3);
		if (sslEnabled)
			return "https://" + host;
		else
			return "http://" + host;
	}

	/**
	 * The default path ends in '?', so send appends the a and c query without adding another.
	 */
	protected String getHost() {
		return configuredHost("tgSocialHost", "s.adsdk.example/api_open.php?");
	}

	/**
	 * The host set under key (TGSDK.enableTestServer, or meta-data TGSDK_<key>) replaces the host
	 * of hostAndPath and keeps its path.
	 */
	protected static String configuredHost(String key, String hostAndPath) {
		String host = TGSDK.getSDKConfig(key);
		if (TextUtils.isEmpty(host))
			return hostAndPath;
		return host + hostAndPath.substring(hostAndPath.indexOf('/'));
	}

	/**
	 * Holds the common identity and consent fields; subclasses call super first and then add their
	 * own keys.
	 */
	protected void fillParams() {
		params.put("appid", TGSDK.getInstance().appID);
		params.put("publisherid", TGSDK.getInstance().publisherID);
		params.put("version", TGSDK.SDKVersion());
		params.put("appversion", TGSDK.getInstance().bundleVersion);
		params.put("bundleid", TGSDK.getInstance().bundleID);
		params.put("platform", "android");
		params.put("deviceid", TGSDK.getInstance().udid);
		params.put("channelid", TGSDK.getInstance().channelID);
		params.put("gdpr", TGSDK.getUserGDPRConsentStatus());
		params.put("agerestricted", TGSDK.getIsAgeRestrictedUser());
	}

	/**
	 * Called only after the optcode checks pass; the returned map is passed unchanged to
	 * onSuccess.
	 */
	protected abstract Map<String, String> parseResponse(JSONObject json);
}
