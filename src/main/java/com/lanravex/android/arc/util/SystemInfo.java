/*
 * Static, stateless helpers that read or change device state through Android system services. Most
 * of them branch on Build.VERSION.SDK_INT, using the newer API where it exists and reflection,
 * /proc/meminfo or older calls on earlier levels. The Context overloads only fetch the matching
 * system service and delegate to the versions that take the service.
 */
package com.lanravex.android.arc.util;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.lanravex.android.arc.StringResources;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 시스템에서 제공하는 APIs 에 의존하는 유틸리티 클래스이다.
 * 
 */
public class SystemInfo {
	private static final String logTag = SystemInfo.class.getSimpleName();

	/**
	 * 현재 연결된 네트웍 타입을 얻는다.
	 * 
	 */
	public static int getNetworkType(ConnectivityManager connMgr) {
		NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

		// Codes shared with networkTypeName: -1 no active network, 0 present but not connected, 3
		// Wi-Fi, 4 mobile with LTE subtype, 2 any other mobile, 1 any other type. For example, a
		// connected mobile network whose subtype is LTE gives 4.
		int netType = -1;

		if (activeNetwork == null) {
			netType = -1;
		} else if (activeNetwork.isConnected() == false) {
			netType = 0;
		} else {
			switch (activeNetwork.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				netType = 3;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				netType = (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) ? 4
						: 2;
				break;
			default:
				netType = 1;
				break;
			}
		}

		return netType;
	}

	/**
	 * 현재 연결된 네트웍 타입의 이름을 얻는다.
	 * 
	 */
	public static String networkTypeName(int netType) {
		// Any code outside -1 to 4 leaves name at its initial value, so the method returns null.
		String name = null;

		switch (netType) {
		case -1:
			name = "No Active";
			break;
		case 0:
			name = "Not Connected";
			break;
		case 1:
			name = "Unknown";
			break;
		case 2:
			name = "Mobile Network";
			break;
		case 3:
			name = "WIFI";
			break;
		case 4:
			name = "LTE";
			break;
		}

		return name;
	}

	/**
	 * Available memory comes from MemoryInfo.availMem at every API level. Only total memory needs
	 * the file fallback below API 16, where totalMem is not used.
	 */
	public static MemoryStatus getMemoryStatus(ActivityManager activityManager) {
		MemoryStatus status = new MemoryStatus();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		// Total memory
		if (Build.VERSION.SDK_INT >= 16) {
			status.totalMemory = info.totalMem;
		} else {
			String firstLine = null;
			RandomAccessFile meminfo = null;
			try {
				meminfo = new RandomAccessFile("/proc/meminfo", "r");
				firstLine = meminfo.readLine();
			} catch (IOException e) {
				AppLog.error(logTag, e);
			} finally {
				if (meminfo != null) {
					try {
						meminfo.close();
					} catch (IOException e) {
					}
				}
			}
			if (firstLine != null) {
				// Example: the line "MemTotal:   2048000 kB" is upper-cased and split at " KB",
				// giving "MEMTOTAL:   2048000". Splitting that on single spaces gives empty middle
				// tokens, so the last token is used: 2048000 * 1024 = 2097152000 bytes. A parse
				// failure leaves memory at 0, and a read failure leaves totalMemory at 0.
				String[] beforeKb = firstLine.toUpperCase().split(" KB");
				if ((beforeKb != null) && (beforeKb.length > 0)) {
					String[] tokens = beforeKb[0].split(" ");
					if ((tokens != null) && (tokens.length > 0)) {
						long memory = 0L;
						try {
							memory = Long
									.parseLong(tokens[(tokens.length - 1)]);
						} catch (Exception e) {
							AppLog.error(logTag, e);
						}
						status.totalMemory = (memory * 1024L);
					}
				}
			}
		}
		status.availableMemory = info.availMem;
		return status;
	}

	public static MemoryStatus getMemoryStatus(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		return getMemoryStatus(activityManager);
	}

	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
	 * one. Whether that is IPv4 or IPv6 depends on the order. Returns null if enumeration fails or
	 * only loopback addresses exist.
	 */
	public static String getLocalIpAddress() {
		Enumeration<NetworkInterface> networkInterfaces = null;

		try {
			networkInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			AppLog.error(logTag, e);
		}

		if (networkInterfaces != null) {
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface ni = networkInterfaces
						.nextElement();
				Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();

				while (inetAddresses.hasMoreElements()) {
					InetAddress ia = inetAddresses.nextElement();

					if (!ia.isLoopbackAddress()) {
						return ia.getHostAddress().toString();
					}
				}
			}
		}

		return null;
	}

	/**
	 * Writes the accelerometer rotation setting.
	 */
	public static void setAccelerometerRotation(Context context,
			int accelerometer) {
		// Change the Setting.System value
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, accelerometer);
	}

	/**
	 * A missing setting reads as 0.
	 */
	public static int getAutoRotation(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	/**
	 * Enables or disables auto rotation. Signals user about it.
	 */
	public static void setAutoRotationEnabled(Context context, boolean enabled) {
		// Writes the setting and shows a toast only when the state actually changes, so repeated
		// calls with the same flag do nothing. Because enabling tests for a value other than 1 and
		// disabling tests for 1, any stored value other than 1 counts as off.
		if (enabled) {
			if (getAutoRotation(context) != 1) {
				setAccelerometerRotation(context, 1);
				MessageUtil.makeToast(context, StringResources.auto_rotate_enable, null);
			}
		} else {
			if (getAutoRotation(context) == 1) {
				setAccelerometerRotation(context, 0);
				MessageUtil.makeToast(context, StringResources.auto_rotate_disable, null);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable img) {
		// setBackground exists from API 16; older levels use the deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16)
			view.setBackgroundDrawable(img);
		else
			view.setBackground(img);
	}

	public static DisplayMetrics getScreenMetrics(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	
	public static DisplayMetrics getRealScreenMetrics(
			WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		// From API 17, getRealMetrics reports the full display size. Below that, the width and
		// height are replaced with getRawWidth and getRawHeight, called by reflection. If
		// reflection fails, the ordinary metrics are filled in again and returned.
		if (Build.VERSION.SDK_INT >= 17) {
			windowManager.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			windowManager.getDefaultDisplay().getMetrics(metrics);

			try {
				Display display = windowManager.getDefaultDisplay();
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				Method mGetRawH = Display.class.getMethod("getRawHeight");

				int realWidth = (Integer) mGetRawW.invoke(display);
				int realHeight = (Integer) mGetRawH.invoke(display);

				metrics.widthPixels = realWidth;
				metrics.heightPixels = realHeight;
			} catch (Exception e) {
				e.printStackTrace();
				windowManager.getDefaultDisplay().getMetrics(metrics);
			}
		}
		return metrics;
	}

	public static DisplayMetrics getScreenMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return getScreenMetrics(windowManager);
	}

	public static DisplayMetrics getRealScreenMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return getRealScreenMetrics(windowManager);
	}

	/**
	 * An action of 1 expands the panel and 2 collapses it; any other value returns without doing
	 * anything. The StatusBarManager method names differ by API level, so they are looked up by
	 * reflection. Any exception, such as a missing method, is printed and swallowed.
	 */
	public static void expandOrCollapseStatusBar(Context context, int action) {
		try {
			Object statusBarService = context
					.getSystemService("statusbar");
			Class<?> statusBarManager = Class
					.forName("android.app.StatusBarManager");

			Method panelMethod;

			if (Build.VERSION.SDK_INT >= 17) {
				// expand or collapse notifications panel
				switch (action) {
				case 1:
					panelMethod = statusBarManager
							.getMethod("expandNotificationsPanel");
					break;
				case 2:
					panelMethod = statusBarManager.getMethod("collapsePanels");
					break;
				default:
					return;
				}
			} else {
				// expand or collapse status bar
				switch (action) {
				case 1:
					panelMethod = statusBarManager.getMethod("expand");
					break;
				case 2:
					panelMethod = statusBarManager.getMethod("collapse");
					break;
				default:
					return;
				}
			}

			panelMethod.invoke(statusBarService);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the foreground task, or null if it cannot be determined.
	 * 
	 */
	public static ActivityManager.RunningTaskInfo getTopTask(Context context) {
		ActivityManager runTaskManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.RunningTaskInfo topTask = null;

		// Chooses a strategy by API level. From level 22 it takes the most recently used package
		// in the usage stats. On level 21 it takes a running process with importance 100 among the
		// first eleven processes. Below 21 it takes the first running task. The first two
		// strategies build a RunningTaskInfo whose topActivity holds only the package or process
		// name, with an empty class name.
		if (Build.VERSION.SDK_INT >= 22) {
			UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			// Looks at a window of 10,000 ms ending now. The TreeMap is keyed by last-used time,
			// so lastKey gives the newest entry. Entries with equal times overwrite one another.
			final long INTERVAL = 1000L * 10L;
			final long end = System.currentTimeMillis();
			final long begin = end - INTERVAL;
			final List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, end);
			if (stats != null) {
				SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
				for (final UsageStats usageStats : stats) {
					mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
				}
				
				if (!mySortedMap.isEmpty()) {
					final String topApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
					if (topApp != null) {
						topTask = new ActivityManager.RunningTaskInfo();
						topTask.topActivity = new ComponentName(topApp, "");
						return topTask;
					}
				}
			}
		} else if (Build.VERSION.SDK_INT == 21) {
			List<ActivityManager.RunningAppProcessInfo> processes = runTaskManager
					.getRunningAppProcesses();

			// Indices 0 through 10 are checked. Reaching index 11 gives up and returns null.
			for (int i = 0; i < processes.size(); i++) {
				if (i > 10)
					return null;

				ActivityManager.RunningAppProcessInfo info = processes
						.get(i);
				if (info.importance == 100) {
					topTask = new ActivityManager.RunningTaskInfo();
					topTask.topActivity = new ComponentName(info.processName, "");
					return topTask;
				}
			}
		} else {
			List<ActivityManager.RunningTaskInfo> ts = runTaskManager.getRunningTasks(1);
			topTask = ts.get(0);
			return topTask;
		}
		return null;
	}
	
}
