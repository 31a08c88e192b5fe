/*
 * Static entry points for the Unity side: each call forwards to TGSDK, usually with
 * UnityPlayer.currentActivity as the context. SDK callbacks come back as UnitySendMessage calls to
 * the GameObject "TGSDK", with null text sent as an empty string. Four static listener instances
 * are shared. The preload listener is passed with each preload call, and showAd and showTestView
 * register the ad, banner and reward listeners right before each show. Other methods translate
 * between Unity-friendly strings and numbers and the SDK's enums and maps, falling back to
 * defaults and a warning when input does not match.
 */
package com.ixderia.sgsdk.tgsdklib.unity;

import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGPayingUser;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKUnityMethods {
	/**
	 * Every message from this class targets this GameObject name, the same one the activity uses
	 * for its "initSDK" message.
	 */
	private static final String UNITY_MESSAGE_TAG = "TGSDK";

	/**
	 * Null becomes "" so the receiving Unity method always gets a string.
	 */
	private static void unitySendMessage(String messageName, String message) {
		if (null == message) {
			message = "";
		}
		UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, messageName, message);
	}

	/**
	 * Same null handling as unitySendMessage; kept separate for messages that carry error text.
	 */
	private static void unitySendError(String messageName, String error) {
		if (null == error) {
			error = "";
		}
		UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, messageName, error);
	}

	public static String sdkVersion() {
		return TGSDK.SDKVersion();
	}

	public static boolean checkSDKVersion(String requestVersion) {
		return TGSDK.checkSDKVersion(requestVersion);
	}

	public static void setDebugModel(boolean enable) {
		TGSDK.setDebugModel(enable);
	}

	public static void enableTestServer() {
		TGSDK.enableTestServer();
	}

	/**
	 * Reports through "initSDK": "" on success, the SDK's error text on failure.
	 */
	public static void initialize(String appId, String channelId) {
		TGSDK.initialize(UnityPlayer.currentActivity, appId, channelId,
						 new TGSDKServiceResultCallBack() {
							@Override
							public final void onSuccess(Object tag, Map<String, String> result) {
								TGSDKUnityMethods.unitySendMessage("initSDK", "");
							}

							@Override
							public final void onFailure(Object tag, String error) {
								TGSDKUnityMethods.unitySendError("initSDK", error);
							}
						});
	}

	/**
	 * Supplies the fixed channel id shown and otherwise behaves exactly like the two-argument
	 * form.
	 */
	public static void initialize(String appId) {
		TGSDKUnityMethods.initialize(appId, "10035");
	}

	/**
	 * Uses the TGSDK overload that takes no app id; results reach Unity under the same "initSDK"
	 * message as the other overloads.
	 */
	public static void initialize() {
		TGSDK.initialize(UnityPlayer.currentActivity , new TGSDKServiceResultCallBack() {
			@Override
			public final void onSuccess(Object tag, Map<String, String> result) {
				TGSDKUnityMethods.unitySendMessage("initSDK", "");
			}

			@Override
			public final void onFailure(Object tag, String error) {
				TGSDKUnityMethods.unitySendError("initSDK", error);
			}
		});
	}

	public static String getSDKConfig(String key) {
		return TGSDK.getSDKConfig(key);
	}

	public static void setSDKConfig(String key, String value) {
		TGSDK.setSDKConfig(key, value);
	}

	public static void setCustomUserData(String data) {
		TGSDK.setCustomUserData(data);
	}

	/**
	 * On success the result map's "id" entry is sent as-is, without the null-to-empty handling. On
	 * failure the payload is "Fail:" plus the error, so a null error arrives as "Fail:null"
	 * through string concatenation. The next four user methods follow the same pattern with their
	 * own message names.
	 */
	public static void userPlatformRegister(final String account, final String password) {
		TGSDK.userPlatformRegister(account, password, null, new TGSDKServiceResultCallBack() {
			public final void onSuccess(Object tag, Map<String, String> result) {
				String userId = result.get("id");
				UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, "userPlatformRegisterSuccess", userId);
			}
			public final void onFailure(Object tag, String error) {
				UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, "userPlatformRegisterFailed", "Fail:" + error);
			}
		});
	}

	/**
	 * Same success/failure reporting as userPlatformRegister, under the "userPartnerRegister"
	 * message pair.
	 */
	public static void userPartnerRegister(final String uid, final String partner) {
		TGSDK.userPartnerRegister(uid, partner, null, new TGSDKServiceResultCallBack() {
			public final void onSuccess(Object tag, Map<String, String> result) {
				String userId = result.get("id");
				UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, "userPartnerRegisterSuccess", userId);
			}
			public final void onFailure(Object tag, String error) {
				UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, "userPartnerRegisterFailed", "Fail:" + error);
			}
		});
	}

	/**
	 * Reports under "userPlatformLoginSuccess"/"userPlatformLoginFailed" in the same way.
	 */
	public static void userPlatformLogin(final String account, final String password) {
		TGSDK.userPlatformLogin(account, password, null, new TGSDKServiceResultCallBack() {
			public final void onSuccess(Object tag, Map<String, String> result) {
				String userId = result.get("id");
				UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, "userPlatformLoginSuccess", userId);
			}
			public final void onFailure(Object tag, String error) {
				UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, "userPlatformLoginFailed", "Fail:" + error);
			}
		});
	}

	/**
	 * Reports under "userPartnerLoginSuccess"/"userPartnerLoginFailed" in the same way.
	 */
	public static void userPartnerLogin(final String uid, final String partner) {
		TGSDK.userPartnerLogin(uid, partner, null, new TGSDKServiceResultCallBack() {
			public final void onSuccess(Object tag, Map<String, String> result) {
				String userId = result.get("id");
				UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, "userPartnerLoginSuccess", userId);
			}
			public final void onFailure(Object tag, String error) {
				UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, "userPartnerLoginFailed", "Fail:" + error);
			}
		});
	}

	/**
	 * Reports under "userPartnerBindSuccess"/"userPartnerBindFailed" in the same way.
	 */
	public static void userPartnerBind(final String uid, final String partner) {
		TGSDK.userPartnerBind(uid, partner, null, new TGSDKServiceResultCallBack() {
			public final void onSuccess(Object tag, Map<String, String> result) {
				String userId = result.get("id");
				UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, "userPartnerBindSuccess", userId);
			}
			public final void onFailure(Object tag, String error) {
				UnityPlayer.UnitySendMessage(TGSDKUnityMethods.UNITY_MESSAGE_TAG, "userPartnerBindFailed", "Fail:" + error);
			}
		});
	}

	public static int isWIFI() {
		return TGSDK.isWIFI();
	}

	/**
	 * Shared by preloadAd and preloadAdOnlyWIFI. The failure callback forwards only the tips text
	 * and drops the version argument.
	 */
	private static final ITGPreloadListener preloadListener = new ITGPreloadListener(){
		public final void onPreloadSuccess(String version) {
			if (null == version) {
				version = "";
			}
			TGSDKUnityMethods.unitySendMessage("onPreloadSuccess", version);
		}
		public final void onPreloadFailed(String version, String tips) {
			if (null == tips) {
				tips = "";
			}
			TGSDKUnityMethods.unitySendMessage("onPreloadFailed", tips);
		}
		public final void onCPADLoaded(String version) {
			if (null == version) {
				version = "";
			}
			TGSDKUnityMethods.unitySendMessage("onCPADLoaded", version);
		}
		public final void onVideoADLoaded(String version){
			if (null == version) {
				version = "";
			}
			TGSDKUnityMethods.unitySendMessage("onVideoADLoaded", version);
		}
	};

	public static void preloadAd() {
		TGSDK.preloadAd(UnityPlayer.currentActivity, TGSDKUnityMethods.preloadListener);
	}

	public static void preloadAdOnlyWIFI() {
		TGSDK.preloadAdOnlyWIFI(UnityPlayer.currentActivity, TGSDKUnityMethods.preloadListener);
	}

	/**
	 * Success, complete, click and close forward the entry string. The show-failure callback
	 * forwards only the error, so Unity cannot tell from it which entry failed.
	 */
	private static final ITGADListener adListener = new ITGADListener(){
		public final void onShowSuccess(String entry) {
			if (null == entry) {
				entry = "";
			}
			TGSDKUnityMethods.unitySendMessage("onADShowSuccess", entry);
		}
		public final void onShowFailed(String entry, String error) {
			if (null == error) {
				error = "";
			}
			TGSDKUnityMethods.unitySendMessage("onADShowFailed", error);
		}
		public final void onADComplete(String entry) {
			if (null == entry) {
				entry = "";
			}
			TGSDKUnityMethods.unitySendMessage("onADComplete", entry);
		}
		public final void onADClick(String entry) {
			if (null == entry) {
				entry = "";
			}
			TGSDKUnityMethods.unitySendMessage("onADClick", entry);
		}
		public final void onADClose(String entry) {
			if (null == entry) {
				entry = "";
			}
			TGSDKUnityMethods.unitySendMessage("onADClose", entry);
		}
	};

	/**
	 * Mirrors adListener: the entry is sent on a reward success, but only the error text on a
	 * reward failure.
	 */
	private static final ITGRewardVideoADListener rewardADListener = new ITGRewardVideoADListener(){
		public final void onADAwardSuccess(String entry) {
			if (null == entry) {
				entry = "";
			}
			TGSDKUnityMethods.unitySendMessage("onADRewardSuccess", entry);
		}
		public final void onADAwardFailed(String entry, String error) {
			if (null == error) {
				error = "";
			}
			TGSDKUnityMethods.unitySendMessage("onADRewardFailed", error);
		}
	};

	/**
	 * Arguments are joined with "|" after nulls become "". For example, placement "p1" with null
	 * tips sends "p1|", and a failure sends "p1|entry|error". The Unity side must split on "|", so
	 * a field that itself contains "|" would shift the fields after it.
	 */
	private static final ITGBannerADListener bannerADListener = new ITGBannerADListener(){
		public final void onBannerLoaded(String placementId, String tips) {
			if (null == tips) {
				tips = "";
			}
			if (null == placementId) {
				placementId = "";
			}
			TGSDKUnityMethods.unitySendMessage("onBannerLoaded", placementId + "|" + tips);
		}
		public final void onBannerFailed(String placementId, String entry, String error) {
			if (null == entry) {
				entry = "";
			}
			if (null == placementId) {
				placementId = "";
			}
			if (null == error) {
				error = "";
			}
			TGSDKUnityMethods.unitySendMessage("onBannerFailed", placementId + "|" + entry + "|" + error);
		}
		public final void onBannerClick(String placementId, String tips) {
			if (null == tips) {
				tips = "";
			}
			if (null == placementId) {
				placementId = "";
			}
			TGSDKUnityMethods.unitySendMessage("onBannerClick", placementId + "|" + tips);
		}
		public final void onBannerClose(String placementId, String tips) {
			if (null == tips) {
				tips = "";
			}
			if (null == placementId) {
				placementId = "";
			}
			TGSDKUnityMethods.unitySendMessage("onBannerClose", placementId + "|" + tips);
		}
	};

	/**
	 * The three shared listeners are set before every show so that callbacks from this show are
	 * routed to Unity.
	 */
	public static void showAd(String entry, String data) {
		TGSDK.setADListener(TGSDKUnityMethods.adListener);
		TGSDK.setBannerADListener(TGSDKUnityMethods.bannerADListener);
		TGSDK.setRewardVideoADListener(TGSDKUnityMethods.rewardADListener);
		TGSDK.showAd(UnityPlayer.currentActivity, entry, data);
	}

	/**
	 * Shows with null extra data.
	 */
	public static void showAd(String entry) {
		TGSDKUnityMethods.showAd(entry, null);
	}

	/**
	 * Registers the same listeners as showAd before opening the test view.
	 */
	public static void showTestView(String entry) {
		TGSDK.setADListener(TGSDKUnityMethods.adListener);
		TGSDK.setBannerADListener(TGSDKUnityMethods.bannerADListener);
		TGSDK.setRewardVideoADListener(TGSDKUnityMethods.rewardADListener);
		TGSDK.showTestView(UnityPlayer.currentActivity, entry);
	}

	/**
	 * The type is matched case-insensitively, so "tgbannerlarge" selects TGBannerLarge; null or
	 * unknown text falls back to TGBannerNormal. The float casts truncate toward zero, so 10.9
	 * becomes 10 and -0.5 becomes 0.
	 */
	public static void setBannerConfig(String entry, String type, float x, float y, float width, float height, int duration) {
		TGBannerType bType = TGBannerType.TGBannerNormal;
		if ("TGBannerLarge".equalsIgnoreCase(type)) {
			bType = TGBannerType.TGBannerLarge;
		}
		else if ("TGBannerMediumRectangle".equalsIgnoreCase(type)) {
			bType = TGBannerType.TGBannerMediumRectangle;
		}
		TGSDK.setBannerConfig(entry, bType, (int)x, (int)y, (int)width, (int)height, duration);
	}

	public static void closeBanner(String entry) {
		TGSDK.closeBanner(UnityPlayer.currentActivity, entry);
	}

	/**
	 * Returns the status enum's name as a string. Any status not listed below leaves the result as
	 * "".
	 */
	public static String getAdStatus(String entry) {
		String str = "";
		switch (TGSDK.getAdStatus(entry)) {
			case TGADIsOK:
				str = "TGADIsOK";
				break;
			case TGSDKNotInitialize:
				str = "TGSDKNotInitialize";
				break;
			case TGADNotPreload:
				str = "TGADNotPreload";
				break;
			case TGADConfigNotFound:
				str = "TGADConfigNotFound";
				break;
			case TGADIsABTest:
				str = "TGADIsABTest";
				break;
			case TGADNotReady:
				str = "TGADNotReady";
				break;
			case TGADNoNetwork:
				str = "TGADNoNetwork";
				break;
		}
		return str;
	}

	public static boolean couldShowAd(String entry, String checkExtra) {
		return TGSDK.couldShowAd(entry, checkExtra);
	}

	/**
	 * Checks with null extra data.
	 */
	public static boolean couldShowAd(String entry){
		return TGSDKUnityMethods.couldShowAd(entry, null);
	}

	public static void reportAdRejected(String entry) {
		TGSDK.reportAdRejected(entry);
	}

	public static void showAdScene(String entry) {
		TGSDK.showAdScene(entry);
	}

	public static String getCPImagePath(String entry) {
		return TGSDK.getCPImagePath(entry);
	}

	public static void showCPView(String entry) {
		TGSDK.showCPView(entry);
	}

	public static void reportCPClick(String entry) {
		TGSDK.reportCPClick(entry);
	}

	public static void reportCPClose(String entry) {
		TGSDK.reportCPClose(entry);
	}

	/**
	 * Any found value is turned into text with String.valueOf, so the number 3 comes back as "3".
	 * A missing key logs a warning and returns def, or "" when def is null.
	 */
	public static String getStringParameterFromAdScene(String entry, String key, String def) {
		Object obj = TGSDK.parameterFromAdScene(entry, key);
		if (null != obj) {
			return String.valueOf(obj);
		}
		else {
			TGSDKUtil.warning("Get parameter from AD scene error : " + key + " not found");
			return null != def ? def : "";
		}
	}

	/**
	 * Defaults to "" when the key is missing.
	 */
	public static String getStringParameterFromAdScene(String entry, String key) {
		return TGSDKUnityMethods.getStringParameterFromAdScene(entry, key, "");
	}

	/**
	 * The value is stringified and parsed as a decimal int: "42" gives 42, while "4.5" or "abc"
	 * throw NumberFormatException and give def. A missing key also gives def; each failure logs a
	 * warning.
	 */
	public static int getIntParameterFromAdScene(String entry, String key, int def) {
		Object obj = TGSDK.parameterFromAdScene(entry, key);
		int val = def;
		if (null != obj) {
			try {
				val = Integer.parseInt(String.valueOf(obj));
			}
			catch (NumberFormatException nfe) {
				TGSDKUtil.warning("Get parameter from AD scene error : " + key + " is not number");
				val = def;
			}
		}
		else {
			TGSDKUtil.warning("Get parameter from AD scene error : " + key + " not found");
			val = def;
		}
		return val;
	}

	/**
	 * Defaults to 0 when the key is missing or not an integer.
	 */
	public static int getIntParameterFromAdScene(String entry, String key) {
		return TGSDKUnityMethods.getIntParameterFromAdScene(entry, key, 0);
	}

	/**
	 * Same as the int version but uses Float.parseFloat: "3" gives 3.0f and "2.5" gives 2.5f,
	 * while non-numeric text gives def with a warning.
	 */
	public static float getFloatParameterFromAdScene(String entry, String key, float def) {
		Object obj = TGSDK.parameterFromAdScene(entry, key);
		float val = def;
		if (null != obj) {
			try {
				val = Float.parseFloat(String.valueOf(obj));
			}
			catch (NumberFormatException nfe) {
				TGSDKUtil.warning("Get parameter from AD scene error : " + key + " is not number");
				val = def;
			}
		}
		else {
			TGSDKUtil.warning("Get parameter from AD scene error : " + key + " not found");
			val = def;
		}
		return val;
	}

	/**
	 * Defaults to 0.0f when the key is missing or not a number.
	 */
	public static float getFloatParameterFromAdScene(String entry, String key) {
		return TGSDKUnityMethods.getFloatParameterFromAdScene(entry, key, 0.0F);
	}

	public static String getSceneNameById(String entry) {
		return TGSDK.getSceneNameById(entry);
	}

	/**
	 * atts is expected to be a JSON object string. Each value is stringified, so
	 * {"lv":3,"vip":true} becomes lv="3" and vip="true". Null, empty or malformed input leaves the
	 * map as it stood when parsing stopped (empty if the constructor rejects it), and the counter
	 * is still sent.
	 */
	public static void sendCounter(String cid, String atts) {
		HashMap<String, String> mapAtts = new HashMap<String, String>();

		if (null != atts && atts.length() > 0) {
			try {
				JSONObject obj = new JSONObject(atts);
				Iterator it = obj.keys();
				while (it.hasNext()) {
					String key = (String)it.next();
					Object valObj = obj.get(key);
					String value = String.valueOf(valObj);
					mapAtts.put(key, value);
				}
			}
			catch (JSONException e) {
				// malformed attributes are ignored
			}
		}

		TGSDK.SendCounter(cid, mapAtts, true);
	}

	/**
	 * Passes all arguments through unchanged; no amounts are converted or checked.
	 */
	public static void paymentCounter(
		String orderID,
		String productName,
		String type,
		String reason,
		float currencyAmount,
		int virtualCurrencyAmount,
		float realCurrencyAmount,
		int paymentType
	) {
		TGSDK.PaymentCounter(
							 orderID,
							 productName,
							 type,
							 reason,
							 currencyAmount,
							 virtualCurrencyAmount,
							 realCurrencyAmount,
							 paymentType
		);
	}

	/**
	 * Maps "none", "small", "medium" and "large" case-insensitively to the paying-user enum, so
	 * "Small" gives TGSmallPaymentUser. For null, empty or any other text, TGSDK is not called and
	 * only a warning is logged.
	 */
	public static void tagPayingUser(String userType, String currency, float unitAmount, float totalAmount)
	{
		TGPayingUser pu = null;
		if (!TextUtils.isEmpty(userType)) {
			if (userType.equalsIgnoreCase("none")) {
				pu = TGPayingUser.TGNonPayingUser;
			}
			else if (userType.equalsIgnoreCase("small")) {
				pu = TGPayingUser.TGSmallPaymentUser;
			}
			else if (userType.equalsIgnoreCase("medium")) {
				pu = TGPayingUser.TGMediumPaymentUser;
			}
			else if (userType.equalsIgnoreCase("large")) {
				pu = TGPayingUser.TGLargePaymentUser;
			}
		}
		if (null != pu) {
			TGSDK.tagPayingUser(pu, currency, unitAmount, totalAmount);
		}
		else {
			TGSDKUtil.warning("Invalid paying user");
		}
	}

    /**
     * The GDPR consent and age-restriction accessors pass status strings to and from TGSDK
     * unchanged, with no validation here.
     */
    public static String getUserGDPRConsentStatus() {
        return TGSDK.getUserGDPRConsentStatus();
    }

    public static void setUserGDPRConsentStatus(String status) {
        TGSDK.setUserGDPRConsentStatus(status);
    }

    public static String getIsAgeRestrictedUser() {
        return TGSDK.getIsAgeRestrictedUser();
    }

    public static void setIsAgeRestrictedUser(String status) {
        TGSDK.setIsAgeRestrictedUser(status);
    }
}
