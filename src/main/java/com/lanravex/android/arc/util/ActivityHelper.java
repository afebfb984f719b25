/*
 * Looks up display icons and labels for packages and activities through PackageManager, builds
 * activity PendingIntents, and tests whether a package offers a home-screen activity. The
 * activity-level lookups try the named component first and fall back to the package-level lookups
 * in AppResources when that component cannot be resolved.
 */
package com.lanravex.android.arc.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class ActivityHelper {
	private static final String TAG = ActivityHelper.class.getSimpleName();
	
	/**
	 * The flag depends on the API level. On level 19 an existing matching PendingIntent is
	 * cancelled and replaced. On other levels its extras are updated in place. Matching uses
	 * requestCode together with the intent, so callers that pass the same pair share one
	 * PendingIntent.
	 */
	public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent) {
		int flags;
		if (Build.VERSION.SDK_INT == 19) { 
			flags = PendingIntent.FLAG_CANCEL_CURRENT;
		} else {
			flags = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		
		return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
	
	public static Drawable getPackageIcon(Context context, String packageName) {
		return AppResources.getAppIconByPackage(context, packageName);
	}
	
	/**
	 * Any exception while resolving the activity falls back to the package icon. AppResources
	 * returns null for an unknown package, and in that case the system default activity icon is
	 * used, so a missing package or activity still gets an icon.
	 */
	public static Drawable getActivityIcon(Context context, String packageName, String activityName) {
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        
        try {
        	ComponentName activity = new ComponentName(packageName, activityName);
        	ActivityInfo info = pm.getActivityInfo(activity, 0);
        	icon = info.loadIcon(pm);            
        } catch (Exception e) {
        	// just use package icon
        	icon = getPackageIcon(context, packageName);
        }

        if (icon == null)
            icon = pm.getDefaultActivityIcon();
        
        return icon;
	}
	
	public static String getPackageLabel(Context context, String packageName) {
		return AppResources.getAppLabelByPackage(context, packageName);
	}
	
	/**
	 * Only NameNotFoundException triggers the fallback to the package label, unlike
	 * getActivityIcon. That fallback returns null for an unknown package, and no default label
	 * follows.
	 */
	public static String getActivityLabel(Context context, String packageName, String activityName) {
        PackageManager pm = context.getPackageManager();
        String label = null;
    	
    	try {
    		ComponentName activity = new ComponentName(packageName, activityName);
    		ActivityInfo info = pm.getActivityInfo(activity, 0);        	
			label = info.loadLabel(pm).toString();
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.e(TAG, null, e);
    		// just use application label
    		label = getPackageLabel(context, packageName);
    	}
    	
		return label;
	}

	/**
	 * Check if package is the Home App
	 * 
	 * @param packageName
	 * @return boolean
	 */
	public static boolean isHomePackage(Context context, String packageName) {
		boolean isHome = false;

		// Asks for every activity that answers MAIN with both the HOME and DEFAULT categories,
		// which are the launchers. The loop stops at the first one from the given package; an
		// empty query result gives false.
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.HOME");
		intent.addCategory("android.intent.category.DEFAULT");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo res : list) {
			if (res.activityInfo.packageName.equals(packageName)) {
				isHome = true;
				break;
			}
		}
		return isHome;
	}
}
