/*
 * Makes ad platform adapters by name and falls back to an inert implementation of its own.
 * sdk(...) maps a name to a class in this package and loads it through the app class loader. If
 * that fails, it copies a versioned jar from assets, prepends the jar's dex elements to the app
 * PathClassLoader by reflection, and tries again. The loaded class is then instantiated and, when
 * asked, validated with checkParams. Each failure path returns a cached instance of this class,
 * whose checks fail, whose couldShow is false and whose show reports failure. Static helpers also
 * check config params and declared activities.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;

public class TGSDKADSDKFactory implements ITGSDKAD {
    /**
     * Returned by name(). It keeps "NullSDK" when the constructor gets a null or empty name.
     */
    private String myName = "NullSDK";
    private ITGADListener adListener = null;

    private ITGADMonitorListener monitorListener = null;

    /**
     * One fallback per SDK name, created lazily by getNullSDK. Repeated failures for the same name
     * return the same object, so listeners set on it earlier stay attached.
     */
    private static HashMap<String, TGSDKADSDKFactory> nullSDKMap = null;

    /**
     * Memo from SDK name to short class name, so each name is converted only once.
     */
    private static HashMap<String, String> sdkNameCache = new HashMap<String, String>();

    /**
     * Creates the map on first use, then returns the cached instance for the name or makes, stores
     * and returns a new one.
     */
    public static TGSDKADSDKFactory getNullSDK(String name) {
        if (nullSDKMap != null) {
            if (nullSDKMap.containsKey(name)) {
                return nullSDKMap.get(name);
            }
        } else {
            nullSDKMap = new HashMap<String, TGSDKADSDKFactory>();
        }
        TGSDKADSDKFactory sdk = new TGSDKADSDKFactory(name);
        nullSDKMap.put(name, sdk);
        return sdk;
    }

    private TGSDKADSDKFactory(String name) {
        if (name != null && name.length() > 0) {
            myName = name;
        }
    }

    @Override
    public boolean checkParams(TGSDKAD sdk) {
        return false;
    }

    @Override
    public boolean checkADSDK(TGSDKAD sdk) {
        return false;
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        // A null listener is ignored, so an earlier one stays in place.
        if (listener != null) {
            this.monitorListener = listener;
        }
    }

    /**
     * Example: "TGADSDK" is lowercased to "tgadsdk", its first letter is raised to give "Tgadsdk",
     * and the result is "TGSDKADTgadsdk". An empty name throws StringIndexOutOfBoundsException at
     * charAt(0).
     */
    private static String sdkname2classname(String sdkName) {
        String className = sdkNameCache.get(sdkName);
        if (className == null) {
            String lowerName = sdkName.toLowerCase();
            String tmp = String.valueOf(Character.toUpperCase(lowerName
                    .charAt(0))) + lowerName.substring(1);
            className = "TGSDKAD" + tmp;
            sdkNameCache.put(sdkName, className);
        }
        return className;
    }

    /**
     * Returns true only when TGSDK.getSDKConfig gives a non-empty value. Otherwise it logs a
     * warning naming both the SDK and the parameter.
     */
    public static boolean checkADSDKParams(String sdkName, String paramName) {
        String param = TGSDK.getSDKConfig(paramName);
        if (param == null || param.length() == 0) {
            TGSDKUtil.warning(sdkName + " " + paramName + " not found, "
                    + sdkName + " can not work");
            return false;
        }
        return true;
    }

    /**
     * Scans the activities declared for the package TGSDK.getInstance().bundleID, matching names
     * without regard to case. A match counts only if the class also loads through this factory's
     * loader. A missing package, a missing class or no match at all ends in the same warning and
     * false.
     */
    public static boolean checkADSDKActivity(String sdkName, String activityName) {
        PackageManager manager = TGSDK.getInstance().getPackageManager();
        ClassLoader loader = TGSDKADSDKFactory.class.getClassLoader();
        try {
            PackageInfo info = manager.getPackageInfo(TGSDK.getInstance().bundleID,
                    PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activityInfos = info.activities;
            if (activityInfos != null && activityInfos.length > 0) {
                for (ActivityInfo ai : activityInfos) {
                    if (ai.name.equalsIgnoreCase(activityName)) {
                        // Loads activityName as passed in, not ai.name. A match that differs only
                        // in case can therefore still fail here with ClassNotFoundException.
                        loader.loadClass(activityName);
                        return true;
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            // 统一在下面输出警告
        } catch (ClassNotFoundException e) {
            // 统一在下面输出警告
        }

        TGSDKUtil.warning(sdkName + " Activity[ " + activityName + " ] not found, "
                + sdkName + " can not work");
        return false;
    }

    /**
     * Copies an asset to path/saveAs in 1 KB chunks, overwriting any existing file. It returns
     * that File, or null if opening or copying fails. Both streams are closed in finally, and
     * errors from close are ignored.
     */
    private static File copyFromAssets(Activity activity, String fileName, String path, String saveAs) {
        AssetManager assetManager = activity.getAssets();
        InputStream is = null;
        FileOutputStream fos = null;
        File file = new File(path, saveAs);

        try {
            is = assetManager.open(fileName);
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            file = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

        }

        return file;
    }

    /**
     * getDeclaredField only sees fields declared on cl itself, not inherited ones. That is why
     * getPathList passes BaseDexClassLoader explicitly instead of the loader's runtime class.
     */
    private static Object getField(Object obj, Class<?> cl, String field)
            throws IllegalAccessException, NoSuchFieldException {

        Field declaredField = cl.getDeclaredField(field);
        declaredField.setAccessible(true);
        return declaredField.get(obj);
    }

    private static void setField(Object obj, Class<?> cl, String field,
                                 Object value) throws IllegalAccessException, NoSuchFieldException {

        Field declaredField = cl.getDeclaredField(field);
        declaredField.setAccessible(true);
        declaredField.set(obj, value);
    }


    /**
     * The cast throws ClassCastException if this class was loaded by anything other than a
     * PathClassLoader.
     */
    private static PathClassLoader getPathClassLoader() {
        return (PathClassLoader) TGSDKADSDKFactory.class.getClassLoader();
    }

    private static Object getDexElements(Object obj) throws IllegalAccessException, NoSuchFieldException {
        return getField(obj, obj.getClass(), "dexElements");
    }

    private static Object getPathList(Object baseDexClassLoader) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return getField(baseDexClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * Builds a new array of lhs's component type holding the lhs elements first, then the rhs
     * elements. With lengths 1 and 3, index 0 comes from lhs[0] and indexes 1 to 3 come from
     * rhs[0] to rhs[2].
     */
    private static Object combineArray(Object arrayLhs, Object arrayRhs) {
        Class<?> componentType = arrayLhs.getClass().getComponentType();
        int lhsLength = Array.getLength(arrayLhs);
        int rhsLength = Array.getLength(arrayRhs);
        int totalLength = lhsLength + rhsLength;
        Object result = Array.newInstance(componentType, totalLength);
        for (int i = 0; i < totalLength; ++i) {
            if (i < lhsLength) {
                Array.set(result, i, Array.get(arrayLhs, i));
            } else {
                Array.set(result, i, Array.get(arrayRhs, i - lhsLength));
            }
        }
        return result;
    }

    /**
     * With checkParams true, the name is first tested against the self-healing filter, and the new
     * adapter must pass its own checkParams. With false, neither check runs. Every path that
     * yields no usable adapter returns the fallback.
     */
    public static ITGSDKAD sdk(Activity activity, String sdkName, boolean checkParams) {
        if (checkParams && TGSDKAD.getInstance().isInSelfHealingFilter(sdkName)) {
            TGSDKUtil.warning(sdkName + " is in Self-Healing filter skip it!");
            return getNullSDK(sdkName);
        }

        String fileName = sdkname2classname(sdkName);
        String className = "com.ixderia.sgsdk.adsdk." + fileName;

        ClassLoader loader = TGSDKADSDKFactory.class.getClassLoader();
        try {
            Class<?> clazz = null;
            try {
                clazz = loader.loadClass(className);
            } catch (ClassNotFoundException e) {
                // 类不存在时尝试从 assets 中的插件加载
            }

            if (clazz == null) {
                // The version is cut at its first "p" when that is not the first character. A
                // version such as "1.8.2p3" gives the jar name "TGSDKADTgadsdk.1.8.2.jar".
                String path = TGSDKUtil.localCachePath("dex");
                String version = TGSDK.SDKVersion();
                int version_suffix_index = version.indexOf("p");
                if (version_suffix_index > 0) {
                    version = version.substring(0, version_suffix_index);
                }
                String dexFileName = fileName + "." + version + ".jar";
                // Returns null if the asset is missing. clazz then stays null and the method
                // returns the fallback.
                File dexFile = copyFromAssets(activity, dexFileName, path, dexFileName);

                // 把插件 jar 的 dex 元素合并到当前 PathClassLoader 的 dexElements 前面，再重新加载类
                if (dexFile != null) {
                    try {
                        // This loader only parses the jar into dex elements. Its parent is the app
                        // loader's parent, and the copied jar's directory also serves as its
                        // optimized output directory.
                        DexClassLoader dexClassLoader = new DexClassLoader(
                                dexFile.getAbsolutePath(), path, null,
                                loader.getParent());

                        Object dexElements = getDexElements(getPathList(getPathClassLoader()));

                        Object pluginDexElements = getDexElements(getPathList(dexClassLoader));

                        // The plugin elements come first, so the plugin's classes are found before
                        // any of the same name already on the app path.
                        Object combineElements = combineArray(pluginDexElements, dexElements);
                        Object pathList = getPathList(getPathClassLoader());
                        setField(pathList,
                                pathList.getClass(), "dexElements", combineElements);

                        // The same app loader is asked again, and now finds the class through the
                        // merged dexElements.
                        clazz = loader.loadClass(className);

                    } catch (Exception e) {
                        // Any reflection or loading error logs a warning and resets clazz, which
                        // leads to the fallback.
                        e.printStackTrace();
                        TGSDKUtil.warning(dexFileName + " load failure");
                        clazz = null;
                    }
                }
            }

            if (clazz != null) {
                // Needs an accessible no-argument constructor. A class that does not implement
                // ITGSDKAD throws ClassCastException, which is not caught here.
                ITGSDKAD sdk = (ITGSDKAD) clazz.newInstance();

                if (!checkParams) {
                    return sdk;
                }

                // An adapter that fails its own checkParams is dropped, and control falls through
                // to the fallback.
                if (sdk.checkParams(TGSDKAD.getInstance())) {
                    return sdk;
                }
            }
        } catch (InstantiationException e) {
            TGSDKUtil.warning("TGSDK AD Plugin [" + sdkName + "] not found");
        } catch (IllegalAccessException e) {
            TGSDKUtil.warning("TGSDK AD Plugin [" + sdkName + "] not found");
        }

        return getNullSDK(sdkName);
    }

    public static ITGSDKAD sdk(Activity activity, String sdkName) {
        // Convenience form that always runs the filter and parameter checks.
        return sdk(activity, sdkName, true);
    }

    @Override
    public void init(TGSDKAD tgsdkAd) {
    }

    @Override
    public String name() {
        return myName;
    }

    @Override
    public String platformId() {
        // "-1" matches no id in ADPlatform, so the fallback is never mistaken for a real platform.
        return "-1";
    }

    @Override
    public String version() {
        return "1.8.2";
    }

    @Override
    public void preload(Activity activity, TGSDKAD tgsdkAd, TGSDKADConfig config, ITGPreloadListener preloadListener) {
        // Only logs a warning; preloadListener is never called.
        TGSDKUtil.warning(name() + " AD Plugin not found");
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD tgsdkAd) {

    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config) {
        // Returns no flow, so no price is offered for this fallback.
        return null;
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        return false;
    }

    @Override
    public void setADListener(ITGADListener listener) {
        if (listener != null) {
            // A null listener is ignored, so an earlier one keeps receiving show failures.
            adListener = listener;
        }
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {

    }

    @Override
    public void show(Activity act, TGSDKAD sdk, TGSDKADConfig config) {
        // Reports the failure at once, and only if a listener was set; otherwise the call does
        // nothing.
        if (adListener != null) {
            adListener.onShowFailed(name(), "AD Plugin not found");
        }
    }

    @Override
    public void back(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void cleanCache() {
        // default do nothing

    }

    @Override
    public void setBannerADListener(ITGBannerADListener listener) {

    }

    @Override
    public void closeBanner() {

    }

}
