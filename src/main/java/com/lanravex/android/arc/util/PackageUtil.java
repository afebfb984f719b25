/*
 * Wraps PackageManager and ActivityManager calls for install, uninstall, lookup and service
 * checks. The lookups return null instead of throwing when a package is missing.
 */
package com.lanravex.android.arc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Android applications management utility class.
 */
public class PackageUtil {
	private static final String TAG = PackageUtil.class.getSimpleName();

	public static Intent createInstallIntent(Uri packageUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
		return intent;
	}

	public static Intent createUninstallIntent(String packageName) {
		return new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
	}

	/**
	 * Gets packageName's application infomation
	 */
	public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
		// Uses flags 0, so only basic application data is fetched.
		return getApplicationInfo(context, packageName, 0);
	}

	/**
	 * Gets packageName's application infomation
	 */
	public static ApplicationInfo getApplicationInfo(Context context, String packageName, int flags) {
		ApplicationInfo info = null;
		try {
			// Returns null silently for an unknown package; ProcessInfo relies on this null to
			// leave non-package processes unlabelled.
			info = context.getPackageManager().getApplicationInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {}
		return info;
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageInfo info = null;
		try {
			// Unlike getApplicationInfo, a missing package is logged here before null is returned.
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.error(TAG, e);
		}
		return info;
	}

	public static void installPackage(Context context, Uri packageUrl) {
		installPackage(context, packageUrl, null);
	}

	/**
	 * If requestCode not null, then call startActivityForResult
	 */
	public static void installPackage(Context context, Uri packageUrl, Integer requestCode) {
		Intent intent = createInstallIntent(packageUrl);
		// A result callback is possible only from an Activity. Any other context, or a null
		// requestCode, falls back to a plain startActivity with no result.
		if (requestCode != null && context instanceof Activity)
			((Activity) context).startActivityForResult(intent, requestCode.intValue());
		else
			context.startActivity(intent);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		// Inspects at most 100 running services and matches the fully qualified class name
		// exactly.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(100)) {
			if (service.service.getClassName().equals(className)) return true;
		}
		
		return false;
	}

	public static void uninstallPackage(Context context, String packageName) {
		context.startActivity(createUninstallIntent(packageName));
	}

}
