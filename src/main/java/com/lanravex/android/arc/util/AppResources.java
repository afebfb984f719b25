/*
 * Resolves an application's display label and icon, preferring those of its first launchable
 * activity and falling back to the ApplicationInfo values when there is none. The by-package entry
 * points look up ApplicationInfo first and turn any failure into null. Query and resolve are
 * separate methods so that one launch-activity list can serve both the label and the icon.
 */
package com.lanravex.android.arc.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class AppResources {
	
	public static String getAppLabel(Context context, ApplicationInfo appInfo)  {
		List launchActivities = queryLaunchActivities(context, appInfo.packageName);
		return resolveAppLabel(context, appInfo, launchActivities);
	}
	
	/**
	 * An empty list means no launch activity was found. Otherwise only the first entry is used.
	 * The list must be non-null and hold ResolveInfo elements, or the cast throws.
	 */
	public static String resolveAppLabel(Context context, ApplicationInfo appInfo,  List launchActivities) {
		String appLabel = null;
		if (launchActivities.isEmpty()) {
			appLabel = appInfo.loadLabel(context.getPackageManager()).toString();
		} else {
			final ResolveInfo firstActivity = (ResolveInfo)launchActivities.get(0);
			appLabel = firstActivity.loadLabel(context.getPackageManager()).toString();
		}
		return appLabel;
	}
	
	/**
	 * Returns an empty list rather than null when the package has no launch intent, so callers can
	 * test isEmpty directly without a null check.
	 */
	public static List queryLaunchActivities(Context context, String packageName) {
		
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		
		if (launchIntent == null)
			return new ArrayList();
		
		List apps = context.getPackageManager().queryIntentActivities(launchIntent, 0);
		
		return apps;
	}
	
	public static Drawable getAppIcon(Context context, ApplicationInfo appInfo)  {
		final List launchActivities = queryLaunchActivities(context, appInfo.packageName);
		return resolveAppIcon(context, appInfo, launchActivities);
	}
	
	/**
	 * Applies the same rule as resolveAppLabel, first activity or else the application, to icons.
	 */
	public static Drawable resolveAppIcon(Context context, ApplicationInfo appInfo,  List launchActivities) {
		Drawable appIcon = null;
		
		if (launchActivities.isEmpty()) {
			appIcon = appInfo.loadIcon(context.getPackageManager());
		} else {
			final ResolveInfo firstActivity = (ResolveInfo)launchActivities.get(0);
			appIcon = firstActivity.loadIcon(context.getPackageManager());
		}
		
		return appIcon;
	}
	
	/**
	 * Any failure, including a package that is not installed, returns null. Callers such as
	 * ActivityHelper have to handle null.
	 */
	public static String getAppLabelByPackage(Context context, String packageName) {
		try
		{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			return getAppLabel(context, appInfo);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public static Drawable getAppIconByPackage(Context context, String packageName) {		
		try
		{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			return getAppIcon(context, appInfo);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
}
