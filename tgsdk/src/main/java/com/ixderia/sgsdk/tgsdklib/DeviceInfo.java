/*
 * Collects device properties into a flat map of strings and lists user-installed packages as JSON.
 * getDeviceInfo merges four sections (build, screen, telephony, memory and disk) and returns null
 * if any section comes back null or empty, so one failed section discards the whole result. Each
 * section helper catches its own exceptions and reports failure as a null map. The low-level
 * readers fall back instead: the kernel version to an empty string, the CPU count to 0 and
 * brightness to -1. getInstalledApkInfo stands apart from the map path and skips preinstalled
 * system packages that were never updated.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo
{
	/**
	 * 获取设备信息
	 */
	static HashMap<String, String> getDeviceInfo(Context context)
	{
		HashMap<String, String> dataMap = new HashMap<String, String>();
		try
		{
			Map<String, String> infoMap_buildInfo = getBuildInfo();
			// An empty section counts as a failure too; for example, getTelephonyInfo returns an
			// empty map when no telephony service exists, and that makes the whole device map
			// null.
			if (infoMap_buildInfo == null || infoMap_buildInfo.isEmpty())
				return null;
			dataMap.putAll(infoMap_buildInfo);

			Map<String, String> infoMap_screenInfo = getScreenInfo(context);
			if (infoMap_screenInfo == null || infoMap_screenInfo.isEmpty())
				return null;
			dataMap.putAll(infoMap_screenInfo);

			Map<String, String> infoMap_telephonyInfo = getTelephonyInfo(context);
			if (infoMap_telephonyInfo == null
					|| infoMap_telephonyInfo.isEmpty())
				return null;
			dataMap.putAll(infoMap_telephonyInfo);

			Map<String, String> infoMap_memoryAndDiskInfo = getMemoryAndDiskInfo(context);
			if (infoMap_memoryAndDiskInfo == null
					|| infoMap_memoryAndDiskInfo.isEmpty())
				return null;
			dataMap.putAll(infoMap_memoryAndDiskInfo);
		} catch (Exception e)
		{
			// Any exception during merging also yields null rather than a partly filled map.
			dataMap = null;
		}

		return dataMap;
	}

	/**
	 * 获取系统版本信息
	 */
	private static Map<String, String> getBuildInfo()
	{
		HashMap<String, String> buildMap = new HashMap<String, String>();
		try
		{
			String deviceModel = Build.MODEL;
			String systemName = "android";
			String systemVersion = Build.VERSION.RELEASE;
			// This is an empty string when /proc/version cannot be read or parsed, and it is still
			// stored.
			String kernelVersion = getKernelVersion();
			String systemHardware = Build.HARDWARE;
			String buildHost = Build.HOST;
			int cpuCount = getCpuCount();

			buildMap.put("devicephonetype", deviceModel);
			buildMap.put("systemname", systemName);
			buildMap.put("systemversion", systemVersion);
			buildMap.put("kernelversion", kernelVersion);
			// The key names are used exactly as written; osname holds the build host, and renaming
			// any key changes the map that callers of getDeviceInfo receive.
			buildMap.put("hardwardtype", systemHardware);
			buildMap.put("osname", buildHost);
			// This is 0 when the CPU directory could not be listed.
			buildMap.put("nuclearcount", String.valueOf(cpuCount));
		} catch (Exception e)
		{
			buildMap = null;
		}
		return buildMap;
	}

	/**
	 * 获取设备电话信息
	 */
	private static Map<String, String> getTelephonyInfo(Context context)
	{
		HashMap<String, String> telephonyMap = new HashMap<String, String>();
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null)
				return telephonyMap;
			// The SIM fields are added only when the SIM state is READY. Without a SIM, the map
			// holds just connectionnetwork, which still counts as non-empty for getDeviceInfo.
			boolean sim_ready = isSimReady(telephonyManager);
			if (sim_ready)
			{
				telephonyMap.put("isocountrycode",
						telephonyManager.getSimCountryIso());
				telephonyMap.put("mobilecountrycode",
						telephonyManager.getSimOperator());
				telephonyMap.put("phoneoperatorname",
						telephonyManager.getSimOperatorName());
			}
			// Stored as "1" only when the data state equals DATA_CONNECTED, and "0" for every
			// other state.
			boolean connectionnetwork = (telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED);
			telephonyMap.put("connectionnetwork",
					String.valueOf(connectionnetwork ? 1 : 0));
		} catch (Throwable e)
		{
			// Any Throwable in this section nulls the map, so getDeviceInfo returns null for the
			// whole device.
			telephonyMap = null;
		}
		return telephonyMap;
	}

	/**
	 * 获取屏幕信息
	 */
	private static Map<String, String> getScreenInfo(Context context)
	{
		HashMap<String, String> screenMap = new HashMap<String, String>();
		try
		{
			// A failed brightness read is stored as "-1.0" and does not fail the section.
			float screenbrightness = getScreenBrightness(context);
			ScreenInfo screenInfo = new ScreenInfo(context);
			screenMap.put("screenbrightness", String.valueOf(screenbrightness));
			screenMap.put("screenwidth", String.valueOf(screenInfo.getWidth()));
			screenMap.put("screenheight",
					String.valueOf(screenInfo.getHeight()));
			// metrics is null when no WindowManager was available. In that case dpi is 0, and
			// width and height are also 0.
			int screendpi = screenInfo.metrics == null ? 0
					: screenInfo.metrics.densityDpi;
			screenMap.put("screendpi", String.valueOf(screendpi));
			// Height comes first, so a 1080x1920 portrait screen gives "1920_1080".
			screenMap.put(
					"screenresolution",
					String.valueOf(screenInfo.getHeight()) + "_"
							+ String.valueOf(screenInfo.getWidth()));
		} catch (Throwable e)
		{
			screenMap = null;
		}
		return screenMap;
	}

	/**
	 * 获取内存和磁盘信息
	 */
	private static Map<String, String> getMemoryAndDiskInfo(Context context)
	{
		HashMap<String, String> memoryMap = new HashMap<String, String>();
		try
		{
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			if (am == null)
				return memoryMap;
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(memoryInfo);
			long memoryTotalSize = memoryInfo.totalMem;
			long memoryFreeSize = memoryInfo.availMem;
			memoryMap.put("memorytotalsize", formatSize(memoryTotalSize));
			memoryMap.put("memoryfreesize", formatSize(memoryFreeSize));

			// Disk figures describe the external storage directory, not internal app storage.
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = 0;
			long availableBlocks = 0;
			long totalBlocks = 0;
			// The long getters exist from API 18. Older devices use the int getters, and their
			// values are widened into the same long variables.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				blockSize = stat.getBlockSizeLong();
				availableBlocks = stat.getAvailableBlocksLong();
				totalBlocks = stat.getBlockCountLong();
			} else
			{
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
				totalBlocks = stat.getBlockCount();
			}
			// 可用空间
			long availableSize = blockSize * availableBlocks;
			// 总空间
			long totalSize = blockSize * totalBlocks;
			memoryMap.put("diskfreesize", formatSize(availableSize));
			memoryMap.put("disktotalsize", formatSize(totalSize));
		} catch (Throwable e)
		{
			memoryMap = null;
		}
		return memoryMap;
	}

	/**
	 * 获取内核版本
	 */
	private static String getKernelVersion()
	{
		String kernelVersion = "";
		InputStream inputStream = null;
		try
		{
			// A missing file returns the empty string without reading.
			inputStream = new FileInputStream("/proc/version");
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return kernelVersion;
		}
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream), 8 * 1024);
		String info = "";
		StringBuffer buffer = new StringBuffer();
		try
		{
			// Lines are joined with no separator; /proc/version normally holds one line.
			while ((info = bufferedReader.readLine()) != null)
			{
				buffer.append(info);
			}

		} catch (IOException e)
		{
			// A read error discards partial text, so the method returns the empty string.
			buffer = null;
		} finally
		{
			try
			{
				bufferedReader.close();
				inputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (buffer != null && buffer.length() > 0)
		{
			try
			{
				// This takes the token after the first "version ". For example, "Linux version
				// 4.14.116-perf (builder@host) ..." yields "4.14.116-perf".
				String str = buffer.substring(buffer.indexOf("version ") + 8);
				// If no space follows, indexOf returns -1, substring throws, and the empty string
				// is kept.
				kernelVersion = str.substring(0, str.indexOf(" "));
			} catch (Throwable ignore)
			{

			}
		}
		return kernelVersion;
	}

	/**
	 * 获取CPU核心数
	 */
	private static int getCpuCount()
	{
		int cpu_count = 0;
		try
		{
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(cpuDirFilter);
			// listFiles returns null when the directory cannot be read; the resulting
			// NullPointerException is caught and gives 0.
			cpu_count = files.length;
		} catch (Throwable e)
		{
			cpu_count = 0;
		}
		return cpu_count;
	}

	/**
	 * This accepts entries such as "cpu0" or "cpu12" and rejects "cpufreq" or "cpuidle" at the
	 * first non-digit after the "cpu" prefix.
	 */
	private final static FileFilter cpuDirFilter = new FileFilter()
	{
		@Override
		public boolean accept(File pathname)
		{
			try
			{
				// Accept names that are "cpu" followed only by digits
				String dir_name = pathname.getName();
				if (!dir_name.startsWith("cpu"))
					return false;
				for (int i = 3; i < dir_name.length(); i++)
				{
					if (dir_name.charAt(i) < '0' || dir_name.charAt(i) > '9')
					{
						return false;
					}
				}
			} catch (Exception e)
			{
				return false;
			}
			return true;
		}
	};

	/**
	 * 获取屏幕亮度，范围[0-1]
	 */
	private static float getScreenBrightness(Context context)
	{
		try
		{
			ContentResolver resolver = context.getContentResolver();
			// The system setting is read as an int on a 0 to 255 scale. A missing setting throws
			// and is mapped to -1.
			int brightness = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
			if (brightness != -1)
			{
				// Zero is raised to 1, so the smallest reported value is 1/255. For example, 128
				// gives about 0.502.
				brightness = brightness == 0 ? 1 : brightness;
				return brightness / 255.0f;
			} else
			{
				return (float) (1.0 / 255.0);
			}
		} catch (Throwable e)
		{
			return -1.0f;
		}
	}

	/**
	 * 判断是否插入手机卡，SIM卡是否安装
	 */
	private static boolean isSimReady(TelephonyManager telephonyManager)
	{
		boolean simInstalled = false;
		try
		{
			// Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
			if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
			{
				simInstalled = true;
			}
		} catch (SecurityException e)
		{
			simInstalled = false;
		} catch (Exception e)
		{
			simInstalled = false;
		}
		return simInstalled;
	}

	/**
	 * 屏幕信息
	 */
	@SuppressWarnings("deprecation")
	final static class ScreenInfo
	{
		/**
		 * Both fields stay null if the window service is missing. The getters then report 0 and
		 * getScreenInfo reports dpi 0.
		 */
		private Point size;
		private DisplayMetrics metrics;

		@SuppressLint("NewApi")
		private ScreenInfo(Context context)
		{
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager == null)
				return;
			size = new Point();
			windowManager.getDefaultDisplay().getSize(size);
			metrics = new DisplayMetrics();

			windowManager.getDefaultDisplay().getMetrics(metrics);
		}

		private int getWidth()
		{
			return size != null ? size.x : 0;
		}

		private int getHeight()
		{
			return size != null ? size.y : 0;
		}
	}

	/**
	 * Converts bytes to a short string, truncating rather than rounding: 1536 gives "1KB".
	 */
	private static String formatSize(long size)
	{
		try
		{
			if (size < 1024)
			{
				return String.valueOf(size) + "B";
			}
			long kbSize = size / 1024;
			if (kbSize < 1024)
			{
				return String.valueOf(kbSize) + "KB";
			}
			long mbSize = kbSize / 1024;
			if (mbSize < 1024)
			{
				// Hundredths are computed from whole kilobytes. For example, 3,500,000 bytes gives
				// kbSize 3417, then 341700/1024 = 333, which prints as "3.33MB". A remainder below
				// 10 is zero-padded, so 5 prints as ".05".
				long mbHundredths = kbSize * 100 / 1024;
				return String.valueOf(mbHundredths / 100) + "."
						+ (mbHundredths % 100 < 10 ? "0" : "") + String.valueOf(mbHundredths % 100) + "MB";
			}
			// The GB figure starts from whole megabytes. For example, 3072 MB gives 307200/1024 =
			// 300, which prints as "3.00GB".
			long gbHundredths = mbSize * 100 / 1024;
			return String.valueOf(gbHundredths / 100) + "."
					+ (gbHundredths % 100 < 10 ? "0" : "") + String.valueOf(gbHundredths % 100) + "GB";
		} catch (Exception e)
		{
			return "";
		}
	}

	static JSONObject getInstalledApkInfo(Context context)
	{
		JSONArray apkArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try
		{
			PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> packageInfos = packageManager
					.getInstalledPackages(0);
			// An empty or null package list returns null rather than an empty "apks" array.
			if(packageInfos == null || packageInfos.size() == 0){
				return null;
			}

			// apkJSON is set to null to mark a package as skipped. A failure on one package drops
			// only that entry.
			JSONObject apkJSON = null;
			for(int i = 0;i < packageInfos.size();i++) {
				apkJSON = new JSONObject();
				try
				{
					PackageInfo packageInfo = packageInfos.get(i);
					ApplicationInfo applicationInfo = packageInfo.applicationInfo;
					// Packages flagged as system are skipped unless they also carry the
					// updated-system flag. As a result, user installs and updated system apps are
					// listed.
					if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 && (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
						apkJSON = null;
					} else {
						apkJSON.put("name", applicationInfo.loadLabel(packageManager).toString());
						apkJSON.put("package", packageInfo.packageName);
						apkJSON.put("versioncode", packageInfo.versionCode);
						apkJSON.put("versionname", packageInfo.versionName);
					}
				}
				catch (Exception e)
				{
					apkJSON = null;
				}
				if(apkJSON != null) {
					apkArray.put(apkJSON);
				}
			}
		}
		catch (Exception e)
		{
			return null;
		}

		try {
			// The result has the shape {"apks":[{name, package, versioncode, versionname}, ...]}.
			// The array is empty when every package was filtered out.
			jsonObject.put("apks", apkArray);
		}
		catch (JSONException e)
		{
			jsonObject = null;
		}

		return jsonObject;
	}
}
