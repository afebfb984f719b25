/*
 * Reads display state through the WindowManager's default display: the rotation, an orientation
 * that follows a stored preference, full-size pixel metrics on old and new API levels, a diagonal
 * size in inches, and a density bucket name. getOrientation casts the application context to
 * RemoteControlApp, so it needs that application class.
 */
package com.lanravex.android.arc.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lanravex.android.arc.RemoteControlApp;

import java.lang.reflect.Method;

public class DisplayUtils {

	private static final String tag = DisplayUtils.class.getSimpleName();

	// Get a display rotation state
	public static int getRotation(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Returns one of the Surface.ROTATION_* constants.
		return windowManager.getDefaultDisplay().getRotation();
	}

	public static int getOrientation(Context context) {
		RemoteControlApp app = (RemoteControlApp) context.getApplicationContext();
		// Any non-zero preference is returned as stored, with no check against the Configuration
		// constants.
		int orientation = app.getSettings().getPreferredOrientation();

		// 0 means the orientation is derived from the current display state
		if (orientation == 0) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Configuration config = context.getResources().getConfiguration();

			int rotation = windowManager.getDefaultDisplay().getRotation();
			// Landscape results when rotation 0 or 180 comes with a landscape configuration, or 90
			// or 270 with a portrait one, which means the display's natural orientation is
			// landscape. Every other combination, including an undefined configuration, gives
			// portrait.
			if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
			        && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			        || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
			                && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			} else {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}
		}
		return orientation;
	}

	public static DisplayMetrics getRealMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics realMetrics = new DisplayMetrics();
		// Display.getRealMetrics exists from API 17 and reports the full display size without
		// subtracting system bars.
		if (Build.VERSION.SDK_INT >= 17) {
			windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
		} else {
			// getMetrics fills density and the other fields first; the reflection below then
			// overwrites only the width and height.
			windowManager.getDefaultDisplay().getMetrics(realMetrics);
			// continue, using reflection
			try {
				Display display = windowManager.getDefaultDisplay();
				// These Display methods are looked up by reflection. If they are absent or fail,
				// the catch fills the metrics again from getMetrics.
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				int realWidth = (Integer) mGetRawW.invoke(display);
				int realHeight = (Integer) mGetRawH.invoke(display);
				realMetrics.widthPixels = realWidth;
				realMetrics.heightPixels = realHeight;
			} catch (Exception e) {
				e.printStackTrace();
				windowManager.getDefaultDisplay().getMetrics(realMetrics);
			}
		}
		return realMetrics;
	}

	public static double getScreenDiagonalInches(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT >= 17) {
			// Same API split as getRealMetrics, but with no reflective fallback below API 17, so
			// older devices give the app-visible size.
			windowManager.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			windowManager.getDefaultDisplay().getMetrics(metrics);
		}

		AppLog.debug(tag, "metrics" + metrics.toString());
		// For example, 1080x1920 px at 480 dpi on both axes gives 2.25 by 4 inches, a diagonal of
		// about 4.59.
		float widthInches = metrics.widthPixels / metrics.xdpi;
		float heightInches = metrics.heightPixels / metrics.ydpi;
		AppLog.debug(tag, "widthInches:" + widthInches + " heightPixels:" + heightInches);
		double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
		return diagonalInches;
	}

	public static String getDensityName(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		
		String dpiName = null;

		// Maps exact densityDpi values to bucket names. Values in between go to the next higher
		// standard bucket, for example 213 to hdpi and 420 to xxhdpi. Any other value, such as
		// 300, gives the fallback string.
		switch(dpi) {
		case 120:
			dpiName = "ldpi";
			break;
		case 160:
			dpiName = "mdpi";
			break;
		case 213:
		case 240:
			dpiName = "hdpi";
			break;
		case 280: 
		case 320:
			dpiName = "xhdpi";
			break;
		case 360:
		case 400:
		case 420:
		case 480:
			dpiName = "xxhdpi";
			break;
		case 560:
		case 640:
			dpiName = "xxxhdpi";
			break;
		default:
			dpiName = "Unknwon dpi";
		}	

		return dpiName;
	}
}
