package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.ixderia.sgsdk.tgsdklib.counter.RequestPool;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdStatus;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.request.CounterRequest;
import com.ixderia.sgsdk.tgsdklib.request.BaseRequest;
import com.ixderia.sgsdk.tgsdklib.request.PartnerBindRequest;
import com.ixderia.sgsdk.tgsdklib.request.PartnerLoginRequest;
import com.ixderia.sgsdk.tgsdklib.request.PartnerRegisterRequest;
import com.ixderia.sgsdk.tgsdklib.request.PlatformLoginRequest;
import com.ixderia.sgsdk.tgsdklib.request.PlatformRegisterRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSDK {

    // SDK version
    private static final String SDK_VERSION = "1.8.2";

    // Singleton instance
    private static TGSDK instance = null;

    // 应用ID
    public String appID = null;

    // 应用的渠道ID
    public String publisherID = null;

    // 渠道ID
    public String channelID = null;
    public String udid = null;
    public String tgid = null;
    public String userRegisterDate = null;

    // 是否是测试环境
    public boolean debugEnv = false;
    public boolean enableLog = false;

    // 强制显示开发者测试试图
    private boolean forceTestView = false;

    // Misc storage
    private SharedPreferences preferences;
    private PackageManager packageManager;
    private ConnectivityManager connectivityManager;
    File cacheDir;

    private TGSDKAD adManager = null;

    // SDK配置
    private Map<String, String> sdkConfigs = new HashMap<String, String>(32);

    // 请求
    private Map<BaseRequest, TGSDKServiceResultCallBack> pendingCallbacks = new HashMap<BaseRequest, TGSDKServiceResultCallBack>();
    private static int requestCounter = 1;

    // 初始化
    private boolean initialized = false;
    private boolean initializing = false;
    private boolean initFailed = false;

    /**
     * bundle的ID
     */
    public String bundleID = "";
    /**
     * bundle的版本
     */
    public String bundleVersion = "";

    /**
     * 从preference中恢复上次启动时的tgid
     */
    private String loadStoredTgid() {
        if (preferences == null) return null;

        String ID = preferences.getString("tgid", "");
        if (!TextUtils.isEmpty(ID))
            setSDKConfig("TGSDK_USER_ID", ID);
        return ID;
    }

    /**
     * Counter 相关
     */
    private ConcurrentLinkedQueue<CounterRequest> counterQueue = new ConcurrentLinkedQueue<CounterRequest>();
    /**
     * The batching window starts when the instance is created, not at the first counter.
     */
    private long lastCounterTime = TGSDKUtil.getNowTimestamp();
    private int batchCounterSize = 3;
    private int batchCounterSeconds = 600;

    /**
     * 获取TGSDK单实例
     *
     * @return TGSDK单实例
     */
    public synchronized static TGSDK getInstance() {
        if (instance == null) {
            instance = new TGSDK();
        }

        return instance;
    }

    public static String SDKVersion() {
        return SDK_VERSION;
    }

    public static boolean checkSDKVersion(String version) {
        String[] current = SDK_VERSION.split("\\.");
        String[] target = version.split("\\.");
        if (current.length < 3 || target.length < 3) return false;

        try {
            int currentMain = Integer.parseInt(current[0]);
            int targetMain = Integer.parseInt(target[0]);
            if (targetMain > currentMain) return false;
            if (targetMain < currentMain) return true;
            int currentSub = Integer.parseInt(current[1]);
            int targetSub = Integer.parseInt(target[1]);
            if (targetSub > currentSub) return false;
            if (targetSub < currentSub) return true;
            int currentA = Integer.parseInt(current[2]);
            int targetA = Integer.parseInt(target[2]);
            return (targetA <= currentA);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * get package manager
     *
     * @return package manager
     */
    public PackageManager getPackageManager() {
        return packageManager;
    }

    /**
     * 设置是否为debug环境
     *
     * @param debugModel 是否为debug环境，true表示是debug环境，false表示不是debug环境
     */
    public static synchronized void setDebugModel(boolean debugModel) {
        // The mode is applied even after init, only with a warning. Both debugEnv and enableLog
        // follow the argument, and the manifest flags read during init can still turn them on.
        TGSDK tgSDK = TGSDK.getInstance();
        if (tgSDK.initializing || tgSDK.initialized) {
            Log.w("TGSDK", "You must to call setDebugModel before call TGSDK init method!");
        }

        tgSDK.debugEnv = debugModel;
        tgSDK.enableLog = debugModel;
    }

    /**
     * 切换到测试服务器
     */
    public static void enableTestServer() {
        // Overrides the host configs. Because getSDKConfig prefers runtime values, these win over
        // any manifest meta-data with the same keys.
        setSDKConfig("tgPublicHost", "public.test-server.example");
        setSDKConfig("tgSocialHost", "social.test-server.example");
        setSDKConfig("tgCounterHost", "counter.test-server.example");
    }

    /**
     * 初始化TGSDK
     *
     * @param context     Activity的实例
     * @param appID       appID
     * @param publisherID 渠道ID
     * @param listener    初始化回调
     */
    public static synchronized void initialize(final Activity context, String appID, String publisherID, TGSDKServiceResultCallBack listener) {
        TGSDK tgSDK = TGSDK.getInstance();
        // A second call after success reports success again without redoing any work. A call made
        // while initialization is running returns without ever invoking its listener.
        if (tgSDK.initialized) {
            TGSDKUtil.warning("[Waring] TGSDK has init do not try again.");

            if (listener != null) {
                listener.onSuccess(null, null);
            }

            return;
        }

        if (tgSDK.initializing) {
            TGSDKUtil.warning("[Waring] TGSDK is initing...wait please.");
            return;
        }

        tgSDK.initializing = true;

        // Failures from here on set initFailed, end the initializing state so a later call may
        // try again, and return without calling the listener. The guarded public methods then
        // refuse to run.
        if (context == null) {
            Log.e("TGSDK", "Your context is null,TGSDK could not init!!!");

            tgSDK.initFailed = true;
            tgSDK.initializing = false;
            return;
        }

        if (appID == null || appID.length() == 0) {
            Log.e("TGSDK", "Your appid is null or empty, TGSDK could not init!!!");

            tgSDK.initFailed = true;
            tgSDK.initializing = false;
            return;
        }

        // appid is stored before channelid is validated, so a failed init can still leave appid in
        // the config.
        tgSDK.appID = appID;
        setSDKConfig("appid", appID);

        if (publisherID == null || publisherID.length() == 0) {
            Log.e("TGSDK", "Your channelid is null or empty, TGSDK could not init!!!");

            tgSDK.initFailed = true;
            tgSDK.initializing = false;
            return;
        }

        tgSDK.channelID = publisherID;
        setSDKConfig("channelid", publisherID);

        tgSDK.publisherID = publisherID;
        setSDKConfig("publisherid", publisherID);

        tgSDK.initFailed = false;

        // This is read before packageManager is assigned further down. On the first initialize,
        // only a value given with setSDKConfig counts here; manifest meta-data is not consulted
        // yet.
        String disableCheckPermission = getSDKConfig("disableCheckPermissions");
        if (disableCheckPermission == null || !disableCheckPermission.equalsIgnoreCase("yes")) {
            final Activity hostActivity = context;
            try {
                // Runtime permission checks exist only from Android 6.0 (API 23). Below that,
                // manifest permissions are already granted at install.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 确认Support v4库存在
                    ClassLoader classLoader = hostActivity.getClassLoader();
                    classLoader.loadClass("android.support.v4.app.ActivityCompat");
                    classLoader.loadClass("android.support.v4.content.ContextCompat");

                    Context remoteContext = hostActivity.getApplicationContext();

                    PackageManager remotePackageManager = remoteContext.getPackageManager();
                    PackageInfo packageInfo = remotePackageManager.getPackageInfo(remoteContext.getPackageName(), PackageManager.GET_PERMISSIONS);
                    String[] usesPermissions = packageInfo.requestedPermissions;
                    // Every permission declared in the host manifest that is currently denied is
                    // requested in a single dialog. The request must be made on the UI thread, and
                    // its result comes back to the host activity with request code 57.
                    if (usesPermissions != null && 0 != usesPermissions.length) {
                        final ArrayList<String> requestPermissions = new ArrayList<String>(usesPermissions.length);
                        for (String permissionName : usesPermissions) {
                            int PermissionResult = ContextCompat.checkSelfPermission(hostActivity, permissionName);
                            if (PermissionResult == PackageManager.PERMISSION_DENIED) {
                                requestPermissions.add(permissionName);
                                TGSDKUtil.warning("USES_PERMISSION: " + permissionName + " denied");
                            } else {
                                TGSDKUtil.debug("USES_PERMISSION: " + permissionName + " grant");
                            }
                        }

                        if (requestPermissions.size() > 0) {
                            hostActivity.runOnUiThread(new Runnable() {
                                public final void run() {
                                    String[] permissions = new String[requestPermissions.size()];
                                    String[] permArray = requestPermissions.toArray(permissions);

                                    ActivityCompat.requestPermissions(hostActivity, permArray, 57);
                                }
                            });
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                TGSDKUtil.warning("Android Support v4 Library is require, Please use 23 or higher");
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                TGSDKUtil.warning("Android Support v4 Library version too low, Please upgrade 23 or higher");
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }
        }

        Context context_ = context;

        // RequestPool must be ready before executeNextRequest and the counters further down use
        // it.
        RequestPool.init(context_.getApplicationContext());

        TGSDK singleTGSDK = TGSDK.getInstance();
        // preferences must be set before loadStoredTgid, which returns null while it is unset.
        singleTGSDK.preferences = context_.getSharedPreferences("com.ixderia.tgsdk", Context.MODE_PRIVATE);
        // Nothing really
        context_.getSharedPreferences("tg_best_site", Context.MODE_PRIVATE);
        singleTGSDK.packageManager = context_.getApplicationContext().getPackageManager();
        singleTGSDK.connectivityManager = (ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE);
        singleTGSDK.cacheDir = context_.getCacheDir();
        String pName = context_.getApplicationContext().getPackageName();
        if (pName == null) {
            Log.w("TGSDK", "Could not get package name");
        } else {
            singleTGSDK.bundleID = pName;
        }
        // loadStoredTgid returns "" when nothing was saved and null only without preferences.
        // Either way tgid ends up non-null.
        singleTGSDK.tgid = singleTGSDK.loadStoredTgid();
        if (singleTGSDK.tgid == null)
            singleTGSDK.tgid = "";

        // The device id is put into the config only when non-empty. udid itself may still be null
        // or empty, and it is passed as-is to userPartnerBind below.
        singleTGSDK.udid = Settings.Secure.getString(context_.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(singleTGSDK.udid)) {
            setSDKConfig("TGSDK_DEVICE_ID", singleTGSDK.udid);
        }

        singleTGSDK.userRegisterDate = singleTGSDK.preferences == null ? null : singleTGSDK.preferences.getString("userRegisterDate", "");

        {
            try {
                PackageManager packageManager = context_.getPackageManager();
                if (packageManager != null) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(pName, 0);
                    if (packageInfo != null) {
                        String app_version = packageInfo.versionName;
                        String app_version_code = String.valueOf(packageInfo.versionCode);
                        if (app_version != null && app_version_code != null) {
                            // Example: versionName "2.1" with versionCode 15 gives "2.1.15".
                            // versionCode is an int, so in practice only a null versionName skips
                            // this.
                            singleTGSDK.bundleVersion = app_version + "." + app_version_code;
                        }
                    }
                }

                Context remoteContext = context_.getApplicationContext();
                PackageManager remotePackageManager = remoteContext.getPackageManager();
                ApplicationInfo applicationInfo = remotePackageManager.getApplicationInfo(remoteContext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Bundle metaData = applicationInfo.metaData;
                    // Manifest flags can only switch debugEnv and enableLog on, never off, so a
                    // setDebugModel(true) made earlier still holds. Any exception in this block is
                    // swallowed and init continues.
                    if (metaData != null) {
                        String debugEnv = metaData.getString("TGSDK_DEBUGENV");
                        if (debugEnv != null && debugEnv.equalsIgnoreCase("yes")) {
                            singleTGSDK.debugEnv = true;
                        }

                        String debugLog = metaData.getString("TGSDK_ENABLELOG");
                        if (debugLog != null && debugLog.equalsIgnoreCase("yes")) {
                            singleTGSDK.enableLog = true;
                        }

                        // Use test server
                        String useTestServer = metaData.getString("TGSDK_TESTSERVER");
                        if (useTestServer != null && useTestServer.equalsIgnoreCase("yes")) {
                            enableTestServer();
                        }

                        String debugADSDK = metaData.getString("TGSDK_FORCEADSDK");
                        // Any non-empty TGSDK_FORCEADSDK value also turns on debugEnv.
                        if (debugADSDK != null && debugADSDK.length() > 0) {
                            singleTGSDK.debugEnv = true;
                            setSDKConfig("debugForceADSDK", debugADSDK);
                        }

                        // Reset first, so only the manifest flag of this initialize decides
                        // whether showAd is redirected to the test view.
                        singleTGSDK.forceTestView = false;
                        String testViewSDK = metaData.getString("TGSDK_FORCEUSETESTVIEW");
                        if (testViewSDK != null && testViewSDK.equalsIgnoreCase("yes")) {
                            singleTGSDK.forceTestView = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 初始化TGSDK——AD
        singleTGSDK.adManager = TGSDKAD.setup(context_);

        // 收集设备信息
        try {
            HashMap<String, String> deviceInfo = DeviceInfo.getDeviceInfo(context_);
            if (deviceInfo != null && !deviceInfo.isEmpty()) {
                // 发送收集到的设备信息
                SendCounter("infocollection", deviceInfo);
            }

            //收集玩家已安装应用程序列表（包名，版本号）并上传服务器
            JSONObject installedApkInfo = DeviceInfo.getInstalledApkInfo(context_);
            if (installedApkInfo != null) {
                SendCounter("installedapk", installedApkInfo, false);
            }
        } catch (Throwable e) {
            // Do nothing
        }

        // These flags are set only on this success path. Before this point the lifecycle
        // forwarders and setCustomUserData ignore calls.
        TGSDK.getInstance().initialized = true;
        TGSDK.getInstance().initializing = false;

        /**
         * initialize info
         */
        {
            String initInfo = "\n+------------------------------+\n" +
                    "|    TGSDK  INIT  FINISHED     |\n" +
                    "+------------------------------+\n" +
                    "| VERSION   : " + SDK_VERSION + "\n" +
                    "| APPID     : " + TGSDK.getInstance().appID + "\n" +
                    "| CHANNELID : " + TGSDK.getInstance().channelID + "\n" +
                    "| BUNDLEID  : " + TGSDK.getInstance().bundleID + "\n" +
                    "+------------------------------+";
            TGSDKUtil.debug(initInfo);
        }

        // 执行Request队列
        executeNextRequest();

        // 绑定更新设备信息
        userPartnerBind(TGSDK.getInstance().udid, "default", null, null);

        // Run on UI thread
        if (listener != null) {
            // The success callback is delivered on the UI thread. A repeat call after success
            // instead gets onSuccess(null, null) synchronously on the caller's thread.
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(android.R.attr.tag, null);
                }
            });
        }
    }

    /**
     * 初始化TGSDK
     *
     * @param context  Activity的实例
     * @param appID    appID
     * @param listener 初始化回调
     */
    public static synchronized void initialize(final Activity context, String appID, TGSDKServiceResultCallBack listener) {
        // Same as the full overload with publisher/channel id fixed to "10035".
        initialize(context, appID, "10035", listener);
    }

    /**
     * 初始化TGSDK，需要配置TGSDK_APPID，TGSDK_CHANNELID
     *
     * @param context  Activity的实例
     * @param listener 初始化回调
     */
    public static synchronized void initialize(final Activity context, TGSDKServiceResultCallBack listener) {
        Context context_ = context.getApplicationContext();
        PackageManager packageManager = context_.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context_.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                if (listener != null) {
                    listener.onFailure(null, "TGSDK_APPID not found in AndroidManifest");
                }
                return;
            }
            String appID = metaData.getString("TGSDK_APPID");
            if (appID == null || appID.length() == 0) {
                if (listener != null) {
                    listener.onFailure(null, "TGSDK_APPID not found in AndroidManifest");
                }
                return;
            }

            // TGSDK_CHANNELID is read as an int meta-data value. A value the Bundle does not hold
            // as an int falls back to 10035.
            int channelID = metaData.getInt("TGSDK_CHANNELID", 10035);
            TGSDK.initialize(context, appID, String.valueOf(channelID), listener);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onFailure(null, e.getLocalizedMessage());
            }
        }
    }

    /**
     * 设置SDK Config
     *
     * @param key   Config名
     * @param value Config值
     */
    public static void setSDKConfig(String key, String value) {
        TGSDKUtil.debug("TGSDKConfig[ " + key + " ] = " + value);
        TGSDK.getInstance().sdkConfigs.put(key, value);
    }

    /**
     * 获取SDKConfig
     *
     * @param key Config名称
     * @return Config值
     */
    public static String getSDKConfig(String key) {
        // Values set at runtime win. Otherwise the manifest meta-data named "TGSDK_" + key is used
        // and cached; non-string values are converted with String.valueOf. Before initialize
        // assigns packageManager, only runtime values are visible. A key that is found nowhere is
        // looked up in the manifest again on every call.
        String value = getInstance().sdkConfigs.get(key);
        if (value == null && null != TGSDK.getInstance().packageManager) {
            PackageManager packageManager = TGSDK.getInstance().packageManager;
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        TGSDK.getInstance().bundleID, PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    Object temp = bundle.get("TGSDK_" + key);
                    if (temp != null) {
                        value = String.valueOf(temp);
                        TGSDK.getInstance().sdkConfigs.put(key, value);

                        TGSDKUtil.debug("Found SDK Config from AndroidManifest : TGSDKConfig[ " + key + " ] = " + value);
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        return value;
    }

    /**
     * 显示测试视图，内部测试用而已
     *
     * @param act
     * @param scene
     */
    public static void showTestView(final Activity act, final String scene) {
        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                TGSDK.getInstance().adManager.showTestView(act, scene);
            }
        });
    }

    /**
     * 在UI线程执行单个任务
     *
     * @param r
     */
    public void runAtUIThread(Runnable r) {
        if (r == null)
            return;

        Thread currentThread = Thread.currentThread();
        Thread uiThread = Looper.getMainLooper().getThread();
        if (uiThread == currentThread) {
            r.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(r);
        }
    }


    /**
     * 用户平台登录
     *
     * @param username 用户名
     * @param password 密码
     * @param tag      请求Tag
     * @param callback 回调
     */
    @Deprecated
    public synchronized static void userPlatformLogin(String username, String password,
                                                      Object tag, TGSDKServiceResultCallBack callback) {
        if (getInstance().initFailed) {
            Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        PlatformLoginRequest dataRequest = new PlatformLoginRequest();
        dataRequest.username = username;
        dataRequest.password = password;
        dataRequest.listener = getInstance().requestListener;
        dataRequest.tag = tag;
        // The callback is keyed by the request object, and requestListener looks it up by the same
        // object when the reply arrives.
        getInstance().pendingCallbacks.put(dataRequest, callback);
        dataRequest.send();
    }

    /**
     * 第三方平台登录
     *
     * @param uid     第三方平台标识对应用户的唯一标志
     * @param partner 第三方平台标识
     * @param tag     请求Tag
     * @param callback 回调
     */
    @Deprecated
    public synchronized static void userPartnerLogin(String uid, String partner,
                                                     Object tag, TGSDKServiceResultCallBack callback) {
        if (getInstance().initFailed) {
            Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        PartnerLoginRequest dataRequest = new PartnerLoginRequest();
        dataRequest.userId = uid;
        dataRequest.partnerId = partner;
        dataRequest.listener = getInstance().requestListener;
        dataRequest.tag = tag;
        getInstance().pendingCallbacks.put(dataRequest, callback);
        dataRequest.send();
    }

    /**
     * 用户平台注册
     *
     * @param username
     * @param password
     * @param tag      请求Tag
     * @param callback 回调
     */
    @Deprecated
    public synchronized static void userPlatformRegister(String username, String password,
                                                         Object tag, TGSDKServiceResultCallBack callback) {
        if (getInstance().initFailed) {
            Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        PlatformRegisterRequest dataRequest = new PlatformRegisterRequest();
        dataRequest.username = username;
        dataRequest.password = password;
        dataRequest.listener = getInstance().requestListener;
        dataRequest.tag = tag;
        getInstance().pendingCallbacks.put(dataRequest, callback);
        dataRequest.send();
    }

    /**
     * 第三方平台注册
     *
     * @param uid     第三方平台标识对应用户的唯一标志
     * @param partner 第三方平台标识
     * @param tag     请求Tag
     * @param callback 回调
     */
    @Deprecated
    public synchronized static void userPartnerRegister(String uid, String partner,
                                                        Object tag, TGSDKServiceResultCallBack callback) {
        if (getInstance().initFailed) {
            Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        PartnerRegisterRequest dataRequest = new PartnerRegisterRequest();
        dataRequest.uid = uid;
        dataRequest.partner = partner;
        dataRequest.listener = getInstance().requestListener;
        dataRequest.tag = tag;
        getInstance().pendingCallbacks.put(dataRequest, callback);
        dataRequest.send();
    }

    /**
     * 绑定更新用户
     *
     * @param uid     设备标识
     * @param partner 第三方渠道标识
     * @param tag     请求标识
     * @param callback 回调
     */
    public synchronized static void userPartnerBind(String uid, String partner,
                                                    Object tag, TGSDKServiceResultCallBack callback) {
        if (getInstance().initFailed) {
            Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        PartnerBindRequest dataRequest = new PartnerBindRequest();
        dataRequest.userId = uid;
        dataRequest.partnerId = partner;
        dataRequest.listener = getInstance().requestListener;
        dataRequest.tag = tag;
        getInstance().pendingCallbacks.put(dataRequest, callback);
        dataRequest.send();
    }

    /**
     * 处理下一个Request
     */
    private synchronized static void executeNextRequest() {
        RequestPool pool = RequestPool.getInstance();
        CounterRequest nextRequest = pool.dequeue();
        if (nextRequest == null)
            return;

        // Pooled requests get a fresh sequence number and the shared listener before being sent.
        // The reply decides what happens next, so one pooled request is in flight at a time from
        // here.
        nextRequest.counterValue = requestCounter++;
        nextRequest.listener = getInstance().requestListener;
        nextRequest.send();
    }

    /**
     * Request Listener
     */
    private BaseRequest.ResponseListener requestListener = new BaseRequest.ResponseListener() {

        @Override
        public void onSuccess(final BaseRequest task, Map<String, String> result) {
            TGSDKServiceResultCallBack callBack;

            if (task instanceof CounterRequest) {
                if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog) {
                    CounterRequest counterTask = (CounterRequest) task;
                    String dataLog = counterTask.getCounterId();
                    TGSDKUtil.debug("[Others][curl request <" + counterTask.counterValue + "__"
                            + counterTask.timeMillis + "> success - " + dataLog + "]");
                }

                // Any successful counter resets the batching clock. The time window in
                // enqueueCounter is measured from the last server acknowledgement, not from the
                // last enqueue.
                TGSDK.getInstance().lastCounterTime = TGSDKUtil.getNowTimestamp();

                // Batch config
                if (result != null && !result.isEmpty()) {
                    String batch_size = result.get("batch_counter_size");
                    if (batch_size != null && batch_size.length() > 0) {
                        try {
                            batchCounterSize = Integer.parseInt(batch_size);
                        } catch (NumberFormatException e) {
                            batchCounterSize = 3;
                        }
                    }
                    String batch_seconds = result.get("batch_counter_seconds");
                    if (batch_seconds != null && batch_seconds.length() > 0) {
                        try {
                            batchCounterSeconds = Integer.parseInt(batch_seconds);
                        } catch (NumberFormatException e) {
                            batchCounterSeconds = 600;
                        }
                    }
                }

                // Next
                TGSDK.executeNextRequest();
                return;
            } else if ((callBack = TGSDK.this.pendingCallbacks.get(task)) != null) {
                callBack.onSuccess(task.tag, result);
            }

            // Any non-counter reply carrying "id" replaces the in-memory tgid and persists it. A
            // reply without it leaves the previous tgid in place.
            String ID = result.get("id");
            if (ID != null && ID.length() > 0) {
                TGSDK.getInstance().tgid = ID;
                TGSDK.getInstance().setTGID(ID);
                TGSDKUtil.debug("TGID = " + ID);
            } else {
                TGSDKUtil.debug("[Waring] TGID is null!!!");
            }

            String register_date = result.get("join_date");
            if (register_date != null && register_date.length() > 0) {
                TGSDK.getInstance().userRegisterDate = register_date;
                TGSDK.getInstance().storeUserRegisterDate(register_date);
            }

            // Follow-up counters depend on the request type. Logins count "active". Platform and
            // partner registration count "newplayer". A bind (PartnerBindRequest) counts "newplayer"
            // only for a new player, and "active" in every case.
            if (task instanceof PlatformLoginRequest || task instanceof PartnerLoginRequest) {
                SendCounter("active");
            } else if (task instanceof PlatformRegisterRequest) {
                SendCounter("newplayer");
            } else if (task instanceof PartnerRegisterRequest) {
                SendCounter("newplayer");
            } else if (task instanceof PartnerBindRequest) {
                PartnerBindRequest bindRequest = (PartnerBindRequest) task;
                if (bindRequest.isNewUser()) {
                    // 新用户注册，撒一个newplayer的点
                    SendCounter("newplayer");
                }
                SendCounter("active");
            }

            TGSDK.this.pendingCallbacks.remove(task);
            TGSDK.executeNextRequest();
        }

        @Override
        public void onError(final BaseRequest task, String msg) {
            TGSDKServiceResultCallBack callBack;

            // Failed counters marked enabled go back into RequestPool for a later retry. The pool
            // is not advanced here, so the retry waits until the next successful reply or the next
            // executeNextRequest call.
            if (task instanceof CounterRequest) {
                CounterRequest counterTask = (CounterRequest) task;
                if (counterTask.enabled) {
                    // Re-enqueue
                    RequestPool.getInstance().enqueue(counterTask);
                }

                if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog) {
                    String dataLog = counterTask.getCounterId();
                    TGSDKUtil.debug("[Error][curl request <" + counterTask.counterValue + "__"
                            + counterTask.timeMillis + "> fails - " + dataLog + "](" + msg + ")");
                }
                return;
            } else if ((callBack = TGSDK.this.pendingCallbacks.remove(task)) != null) {
                callBack.onFailure(task.tag, msg);
            }

            // After a failed account request with no tgid in memory, fall back to the id saved by
            // an earlier run.
            if (null == TGSDK.getInstance().tgid || TGSDK.getInstance().tgid.length() == 0) {
                /* 尝试取回之前保存的数据 */
                TGSDK.getInstance().tgid = TGSDK.getInstance().loadStoredTgid();
            }
        }
    };

    /**
     * 预加载广告所有类型
     *
     * @param act
     * @param listener ITGPreloadListener
     */
    public synchronized static void preloadAd(final Activity act, final ITGPreloadListener listener) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        // Ensure run with UI thread
        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                TGSDK.getInstance().adManager.preload(act, listener);
            }
        });
    }

    /**
     * 预加载广告所有类型
     *
     * @param act
     */
    public synchronized static void preloadAd(final Activity act) {
        TGSDK.preloadAd(act, null);
    }

    /**
     * Returns 1 for a connected Wi-Fi network, 0 for connected mobile data, and 2 when there is
     * neither or no ConnectivityManager yet. Below API 21 Wi-Fi is checked first and wins; from
     * API 21 the first connected network in getAllNetworks order decides.
     */
    public static int isWIFI() {
        ConnectivityManager connectivityManager = TGSDK.getInstance().connectivityManager;
        if (connectivityManager == null) return 2;

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null && wifiInfo.isConnected()) return 1;

            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null && mobileInfo.isConnected()) return 0;
        } else {
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks == null || 0 == networks.length)
                return 2;

            for (Network network : networks) {
                NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected())
                    return 1;

                if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected())
                    return 0;
            }
        }

        return 2;
    }

    /**
     * 预加载广告所有类型－仅WIFI
     *
     * @param act
     */
    public synchronized static void preloadAdOnlyWIFI(final Activity act, final ITGPreloadListener listener) {
        if (getInstance().initFailed) {
            Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        // Only a known mobile connection blocks the preload. The unknown result 2 still goes ahead
        // and preloads.
        if (0 == isWIFI()) {
            // Mobile
            if (listener != null) {
                listener.onPreloadFailed("", "NOWIFI");
            }
            return;
        }

        TGSDK.preloadAd(act, listener);
    }

    public synchronized static void preloadAdOnlyWIFI(final Activity act) {
        TGSDK.preloadAdOnlyWIFI(act, null);
    }

    /**
     * 自定义广告SSP参数
     *
     * @param customData
     */
    public synchronized static void setCustomUserData(String customData) {
        if (!getInstance().initialized) {
            TGSDKUtil.warning("Please call TGSDK.initialize before call this method");
            return;
        }

        if (TextUtils.isEmpty(customData)) {
            TGSDKUtil.warning("User data can not be null or empty");
            return;
        }

        getInstance().adManager.userData = customData;
    }

    /**
     * ADListener(设置通用广告监听回调)
     *
     * @param listener
     */
    public static void setADListener(final ITGADListener listener) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        getInstance().adManager.setADListener(listener);
    }

    /**
     * RewardVideoADListener(设置激励广告回调监听)
     *
     * @param listener
     */
    public static void setRewardVideoADListener(final ITGRewardVideoADListener listener) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        getInstance().adManager.setRewardVideoADListener(listener);
    }

    /**
     * BannerADListener(设置Banner类型回调监听)
     *
     * @param listener
     */
    public static void setBannerADListener(final ITGBannerADListener listener) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        getInstance().adManager.setBannerADListener(listener);
    }

    /**
     * ADMonitorListener(设置广告监听者)
     *
     * @param listener
     */
    public static void setADMonitorListener(final ITGADMonitorListener listener) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        getInstance().adManager.setMonitorListener(listener);
    }

    /**
     * 展示广告
     *
     * @param act
     * @param adScene 广告展示场景
     * @param reward  自定义参数
     */
    public synchronized static void showAd(final Activity act, final String adScene, final String reward) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        act.runOnUiThread(new Runnable() {
            public void run() {
                // forceTestView comes from TGSDK_FORCEUSETESTVIEW and replaces every real show
                // with the test view.
                if (TGSDK.getInstance().forceTestView) {
                    TGSDK.getInstance().adManager.showTestView(act, adScene);
                    return;
                }

                TGSDK.getInstance().adManager.show(act, adScene, reward);
            }
        });
    }

    public synchronized static void showAd(final Activity act, final String adScene) {
        showAd(act, adScene, null);
    }

    public static void closeBanner(final Activity act, final String adScene) {
        TGSDK.getInstance().adManager.closeBanner(act, adScene);
    }

    public static void setBannerConfig(String adScene, TGBannerType type, int marginLeft, int marginTop,
                                       int width, int height, int refreshInterval) {
        // width and height may also be FrameLayout size constants such as MATCH_PARENT.
        // refreshInterval (seconds) is not a layout value; it is handed to the ad manager separately.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.topMargin = marginTop;
        lp.leftMargin = marginLeft;

        TGSDK.getInstance().adManager.setBannerConfig(adScene, type, lp, refreshInterval);
    }

    /**
     * 查看当前广告状态
     *
     * @param adType
     * @return
     */
    public static TGAdStatus getAdStatus(String adType) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return TGAdStatus.TGSDKNotInitialize;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return TGAdStatus.TGSDKNotInitialize;
        }

        return TGSDK.getInstance().adManager.getADStatus(adType);
    }

    /**
     * 检查当前是否有广告可以显示
     *
     * @param adScene 广告场景
     * @param reward  自定义参数
     * @return 返回是否可以显示广告
     */
    public static boolean couldShowAd(String adScene, String reward) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return false;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return false;
        }

        return getInstance().adManager.couldShow(adScene, reward);
    }

    public static boolean couldShowAd(String adScene) {
        return TGSDK.couldShowAd(adScene, null);
    }

    /**
     * 当用户主动拒绝广告展示时，可以通过本接口通知TGSDK
     *
     * @param adScene
     */
    public static void reportAdRejected(String adScene) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        getInstance().adManager.reportADRejected(adScene);
    }

    /**
     * 上报广告场景预展示
     *
     * @param adScene
     */
    public static void showAdScene(String adScene) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        getInstance().adManager.reportADPreShow(adScene);
    }

    /**
     * 获取CP展示图片地址
     *
     * @param adType 广告类型
     * @return imagepath
     */
    public static String getCPImagePath(String adType) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return null;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return null;
        }

        return TGSDK.getInstance().adManager.getCPImagePath(adType);
    }

    /**
     * 上报SDK接管CP视图显示
     */
    public static void showCPView(String adType) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        getInstance().adManager.showCPView(adType);
    }

    /**
     * 上报SDK接管CP视图被点击
     *
     * @param adType 广告类型
     */
    public static void reportCPClick(String adType) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        getInstance().adManager.reportCPClick(adType);
    }

    /**
     * 上报SDK接管CP视图被关闭
     *
     * @param adType
     */
    public static void reportCPClose(String adType) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        getInstance().adManager.reportCPClose(adType);
    }

    /**
     * 根据场景和参数名尝试获取对应场景中对应的参数
     *
     * @param adScene 广告场景名称
     * @param param   获取对应场景中的参数
     */
    public static Object parameterFromAdScene(String adScene, String param) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return null;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return null;
        }

        return TGSDK.getInstance().adManager.parameterFromScene(adScene, param);
    }

    /**
     * 根据场景ID获取场景名称
     * @param adScene 场景ID
     * @return 场景名称
     */
    public synchronized static String getSceneNameById(String adScene) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return null;
        }

        if (null == getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return null;
        }

        return TGSDK.getInstance().adManager.getSceneNameById(adScene);
    }

    /**
     * 将Counter数据加入队列，达到批量发送的条件后统一发送
     * @param request
     */
    private void enqueueCounter(CounterRequest request) {
        String requestName = request.getCounterId();
        // A request already named __batch_counter__ is sent at once instead of being queued, so a
        // batch is never wrapped into another batch.
        if (requestName.equals("__batch_counter__")) {
            request.send();
            return;
        }

        // Counters are held here until a flush condition is met. The flush drains the whole queue,
        // including anything another thread added after curSize was read.
        counterQueue.add(request);
        long TimeDiff = Math.abs(TGSDKUtil.getNowTimestamp() - TGSDK.getInstance().lastCounterTime);
        int curSize = counterQueue.size();
        // Flush when the time since the last successful counter exceeds batchCounterSeconds, or
        // when the queue has reached batchCounterSize. With the default size of 3, the first two
        // events wait and the third sends all three as one batch. TimeDiff uses the same unit as
        // TGSDKUtil.getNowTimestamp, and Math.abs keeps a clock that moved backwards from giving a
        // negative gap.
        if (TimeDiff > TGSDK.getInstance().batchCounterSeconds ||
                curSize >= TGSDK.getInstance().batchCounterSize) {
            // Send
            ArrayList<CounterRequest> drainedRequests = new ArrayList<CounterRequest>(curSize);
            CounterRequest drainedRequest = null;
            while ((drainedRequest = counterQueue.poll()) != null) {
                drainedRequests.add(drainedRequest);
            }

            try {
                // If batch returns null, nothing is sent for the drained requests. If it throws,
                // only the request that triggered the flush is sent on its own; the other drained
                // requests are not queued again.
                CounterRequest batchRequest = CounterRequest.batch(drainedRequests);
                if (batchRequest != null) {
                    batchRequest.listener = requestListener;
                    batchRequest.send();
                }
            } catch (Exception ignore) {
                // 合并失败，重新发送
                request.send();
            }
        }
    }

    /**
     * 针对参数为JSONObject的快捷方法
     *
     * @param eventName 接口名称，根据不同名称有不同接口
     * @param jsonObj 数据内容，必须为json格式
     * @param enabled 打点失败时是否重发
     */
    public static synchronized void SendCounter(String eventName, JSONObject jsonObj, boolean enabled) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == TGSDK.getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        // A caller-supplied object is modified in place: country_id, when known, and bundle_id are
        // added to it.
        JSONObject jobj = jsonObj == null ? new JSONObject() : jsonObj;
        String countryID = TGSDK.getInstance().adManager.getCountryId();
        if (countryID != null) {
            try {
                jobj.put("country_id", countryID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // PaymentCounter sends under this internal name; it goes out as the "payment" event.
        if (eventName.equalsIgnoreCase("__tgsdk_payment__")) {
            eventName = "payment";
        }

        try {
            jobj.put("bundle_id", TGSDK.getInstance().bundleID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CounterRequest countRequest = new CounterRequest(eventName, jobj);
        countRequest.listener = TGSDK.getInstance().requestListener;
        // requestCounter is static and shared with executeNextRequest. Both run under the TGSDK
        // class lock, so the values stay unique.
        countRequest.counterValue = requestCounter++;
        countRequest.enabled = enabled;

        // 发送请求
        TGSDK.getInstance().enqueueCounter(countRequest);
    }

    /**
     * 针对参数为HashMap的快捷方法
     *
     * @param eventName 接口名称，根据不同名称有不同接口
     * @param dictValue 数据内容
     * @param needPersisted 打点失败时是否重发
     */
    public static synchronized void SendCounter(String eventName, HashMap<String, String> dictValue, boolean needPersisted) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (null == TGSDK.getInstance().adManager) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }

        // Like the JSON variant, a caller-supplied map gets country_id and bundle_id written into
        // it. needPersisted sets whether a failed send is queued again.
        HashMap<String, String> dicParams = dictValue == null ? new HashMap<String, String>() : dictValue;
        String countryID = TGSDK.getInstance().adManager.getCountryId();
        if (countryID != null) {
            dicParams.put("country_id", countryID);
        }

        if (eventName.equalsIgnoreCase("__tgsdk_payment__")) {
            eventName = "payment";
        }

        dicParams.put("bundle_id", TGSDK.getInstance().bundleID);

        CounterRequest countRequest = new CounterRequest(eventName, dicParams);
        countRequest.listener = TGSDK.getInstance().requestListener;
        countRequest.counterValue = requestCounter++;
        countRequest.enabled = needPersisted;

        // 发送请求
        TGSDK.getInstance().enqueueCounter(countRequest);
    }

    /**
     * 针对参数为HashMap的快捷方法
     *
     * @param eventName 接口名称，根据不同名称有不同接口
     * @param dictValue 数据内容
     */
    public synchronized static void SendCounter(String eventName, HashMap<String, String> dictValue) {
        TGSDK.SendCounter(eventName, dictValue, true);
    }

    /**
     * 针对项目无参数请求的快捷方法
     *
     * @param eventName 接口名称，根据不同名称有不同接口
     */
    public synchronized static void SendCounter(String eventName, boolean needPersisted) {
        HashMap<String, String> dictValue = new HashMap<String, String>();
        TGSDK.SendCounter(eventName, dictValue, needPersisted);
    }

    /**
     * 针对项目无参数请求的快捷方法
     *
     * @param eventName 接口名称，根据不同名称有不同接口
     */
    public synchronized static void SendCounter(String eventName) {
        TGSDK.SendCounter(eventName, true);
    }

    /**
     * TGSDK 支付统计
     *
     * @param totalPrice   支付支付总价(元)
     * @param currencyType 货币类型(RMB, DOLLAR, EURO..)
     * @param price        支付的商品单价(元)
     * @param count        购买数量
     * @param transID      交易ID
     * @param paymodel     支付类型
     * @param productID    商品ID
     * @param gamemoney    支付游戏币数量
     */
    public synchronized static void PaymentCounter(
            String productID, String paymodel,
            String transID, String currencyType,
            float price, int count, float totalPrice, int gamemoney) {
        // userid is sent as "" before any tgid is known. Amounts are sent with String.valueOf, so
        // 9.9f becomes "9.9".
        String userId = TGSDK.getInstance().tgid;
        if (userId == null) {
            userId = "";
        }

        HashMap<String, String> dicParams = new HashMap<String, String>();

        dicParams.put("paymentMethod", paymodel);
        dicParams.put("productId", productID);
        dicParams.put("paymentAmount", String.valueOf(totalPrice));
        dicParams.put("transactionId", transID);
        dicParams.put("unitPrice", String.valueOf(price));
        dicParams.put("transactionStatus", "0");
        dicParams.put("quantity", String.valueOf(count));
        dicParams.put("currency", currencyType);
        dicParams.put("userid", userId);
        dicParams.put("goodsAmount", String.valueOf(gamemoney));

        TGSDK.SendCounter("__tgsdk_payment__", dicParams, true);
    }

    /**
     * 用户按消费等级分类上报
     *
     * @param level         消费类型
     * @param strCurrency   货币类型
     * @param unitAmount    单笔支出（单位：元）
     * @param accumuatedAmt 累计支出（单位：元）
     */
    public synchronized static void tagPayingUser(
            TGPayingUser level, String strCurrency, float unitAmount, float accumuatedAmt) {
        String levelStr = null;
        strCurrency = TextUtils.isEmpty(strCurrency) ? "" : strCurrency;

        switch (level) {
            case TGNonPayingUser:
                levelStr = "none";
                break;
            case TGSmallPaymentUser:
                levelStr = "small";
                break;
            case TGMediumPaymentUser:
                levelStr = "medium";
                break;
            case TGLargePaymentUser:
                levelStr = "large";
                break;
        }

        // Catches an enum value the switch does not map, so no event is sent with an empty level.
        if (TextUtils.isEmpty(levelStr)) {
            TGSDKUtil.warning("Invalid paying user");
            return;
        }

        try {
            JSONObject jobj = new JSONObject();
            jobj.put("level", levelStr);
            jobj.put("currency", strCurrency);
            jobj.put("unit_amount", unitAmount);
            jobj.put("total_amount", accumuatedAmt);
            TGSDK.SendCounter("yomob_payment", jobj, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户按消费等级分类上报
     *
     * @param level       消费类型
     * @param strCurrency 货币类型
     */
    public synchronized static void tagPayingUser(TGPayingUser level, String strCurrency) {
        TGSDK.tagPayingUser(level, strCurrency, .0f, .0f);
    }

    /**
     * 用户按消费等级分类上报
     *
     * @param level 消费类型
     */
    public synchronized static void tagPayingUser(TGPayingUser level) {
        TGSDK.tagPayingUser(level, null);
    }

    /**
     * 返回用户对GDPR隐私协议的同意状态
     *
     * @return [非EEA、EEA] User Consent for GDPR
     * @see "{非EEA、EEA}"
     */
    public synchronized static String getUserGDPRConsentStatus() {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return "";
        }

        TGSDK self = TGSDK.getInstance();
        if (self.preferences == null) {
            return "";
        }

        // [非EEA、EEA] User Consent for GDPR
        String agree = self.preferences.getString("TGSDK_USER_GDPR_CONSENT_STATUS", "");
        agree = TextUtils.isEmpty(agree) ? "" : agree;
        TGSDK.setSDKConfig("UserGDPRConsentStatus", agree);
        return agree;
    }

    /**
     * 更新用户GDPR协议同意状态
     *
     * @param consentStatus [非EEA、EEA] GDPR协议同意状态
     */
    public synchronized static void setUserGDPRConsentStatus(String consentStatus) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        // Ignored for null or before preferences exist, so nothing is stored when called before
        // initialize. apply() writes to disk asynchronously.
        if (consentStatus != null && TGSDK.getInstance().preferences != null) {
            TGSDK.getInstance().preferences.edit().putString("TGSDK_USER_GDPR_CONSENT_STATUS", consentStatus).apply();
            TGSDK.setSDKConfig("UserGDPRConsentStatus", consentStatus);
        }
    }

    /**
     * 返回用户是否为【受限年龄段】的孩子
     *
     * @return [是、""] User Age Restricted Status
     * @see "{是 - 是受限年龄段用户、"" - 非受限年龄段用户}"
     */
    public synchronized static String getIsAgeRestrictedUser() {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return "";
        }

        TGSDK self = TGSDK.getInstance();
        if (self.preferences == null) {
            return "";
        }

        // [是、""] User Age Restricted Status
        String restricted = self.preferences.getString("TGSDK_USER_AGE_RESTRICTED", "");
        restricted = TextUtils.isEmpty(restricted) ? "" : restricted;
        TGSDK.setSDKConfig("IsAgeRestrictedUser", restricted);
        return restricted;
    }

    /**
     * 更新用户是否为【受限年龄段】的孩童
     *
     * @param isRestrictedUser [是、""] 是否为受限年龄段用户
     * @see "{是 - 是受限年龄段用户、"" - 非受限年龄段用户}"
     */
    public synchronized static void setIsAgeRestrictedUser(String isRestrictedUser) {
        if (TGSDK.getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }

        if (isRestrictedUser != null && TGSDK.getInstance().preferences != null) {
            TGSDK.getInstance().preferences.edit().putString("TGSDK_USER_AGE_RESTRICTED", isRestrictedUser).apply();
            TGSDK.setSDKConfig("IsAgeRestrictedUser", isRestrictedUser);
        }
    }

    /**
     * 自动调用onPause函数
     *
     * @param act Activity
     */
    public static synchronized void onPause(final Activity act) {
        // Lifecycle forwarding is a no-op until initialize has fully finished.
        if (!TGSDK.getInstance().initialized || null == TGSDK.getInstance().adManager) {
            return;
        }

        if (null != TGSDK.getInstance().adManager) {
            TGSDK.getInstance().adManager.onPause(act);
        }
    }

    /**
     * 自动调用onResume函数
     *
     * @param act Activity
     */
    public static synchronized void onResume(final Activity act) {
        if (!TGSDK.getInstance().initialized || null == TGSDK.getInstance().adManager) {
            return;
        }

        if (null != TGSDK.getInstance().adManager) {
            TGSDK.getInstance().adManager.onResume(act);
        }
    }

    /**
     * 自动调动onStart函数
     *
     * @param act Activity
     */
    public static synchronized void onStart(final Activity act) {
        if (!TGSDK.getInstance().initialized || null == TGSDK.getInstance().adManager) {
            return;
        }

        TGSDK.getInstance().adManager.onStart(act);
    }

    /**
     * 自动调用onStop函数
     *
     * @param act Activity
     */
    public static synchronized void onStop(final Activity act) {
        if (!TGSDK.getInstance().initialized || null == TGSDK.getInstance().adManager) {
            return;
        }

        if (null != TGSDK.getInstance().adManager) {
            TGSDK.getInstance().adManager.onStop(act);
        }
    }

    /**
     * 自动调用onDestroy函数
     *
     * @param act Activity
     */
    public static synchronized void onDestroy(final Activity act) {
        if (!TGSDK.getInstance().initialized || null == TGSDK.getInstance().adManager) {
            return;
        }

        TGSDK.getInstance().adManager.onDestroy(act);
    }

    public static synchronized void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        if (!TGSDK.getInstance().initialized || null == TGSDK.getInstance().adManager) {
            return;
        }

        TGSDK.getInstance().adManager.onActivityResult(act, requestCode, resultCode, data);
    }

    /**
     * android6.0需要进行运行时权限检测
     *
     * @param act
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static synchronized void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions,
                                                               int[] grantResults) {
        if (!TGSDK.getInstance().initialized || null == TGSDK.getInstance().adManager) {
            return;
        }

        TGSDK.getInstance().adManager.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
    }

    /**
     * 保存tgid
     *
     * @param id tgid
     */
    private void setTGID(String id) {
        // The config entry is set only for a non-empty id, but any non-null id, even "",
        // overwrites the saved tgid.
        if (!TextUtils.isEmpty(id)) {
            setSDKConfig("TGSDK_USER_ID", id);
        }
        if (id != null && preferences != null) {
            preferences.edit().putString("tgid", id).apply();
        }
    }

    /**
     * 保存用户注册日期
     *
     * @param registerDate 注册日期
     */
    private void storeUserRegisterDate(String registerDate) {
        // Only a non-empty date is persisted, so an empty join_date never clears a saved one.
        if (preferences != null && registerDate != null && registerDate.length() > 0) {
            preferences.edit().putString("userRegisterDate", registerDate).apply();
        }
    }

}
