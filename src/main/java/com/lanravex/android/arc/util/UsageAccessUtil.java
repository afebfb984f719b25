/*
 * Reports whether this app holds usage-stats access. On API 23 and above it asks AppOpsManager
 * about OPSTR_GET_USAGE_STATS for the app's own uid and package. Only MODE_ALLOWED counts as
 * access.
 */
package com.lanravex.android.arc.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class UsageAccessUtil {

    private static final String TAG = UsageAccessUtil.class.getSimpleName();
	
    public static boolean hasUsageAccess(Context context) {

    	// 6.0(API 23) 미만 버전에서는 별도의 접근 권한이 없으므로 항상 허용으로 본다.
    	
        boolean hasAccess = true;

        if (Build.VERSION.SDK_INT >= 23) {
            try {
	            PackageManager packageManager = context.getPackageManager();
	            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
	            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
	            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
	                    applicationInfo.uid, applicationInfo.packageName);
	            // MODE_DEFAULT and MODE_IGNORED both count as no access here.
	            hasAccess = (mode == AppOpsManager.MODE_ALLOWED);
	        } catch (final PackageManager.NameNotFoundException e) {
	            AppLog.error(TAG, e);
	            // Failing to look up the app's own package is logged and reported as no access.
	            hasAccess = false;
        	}
        }
        return hasAccess;
    } 
}
