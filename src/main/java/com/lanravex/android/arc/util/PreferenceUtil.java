/*
 * Writes single values to either the default shared preferences or the private "arc.pref" file.
 * The value's runtime type picks the typed put.
 */
package com.lanravex.android.arc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceUtil {

	public static SharedPreferences getDefaultPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void putPreference(Context context, String key, Object objValue) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		applyPreference(editor, key, objValue);
	}

	/**
	 * Boolean, Float, Integer, Long and String are stored. Any other type, or null, writes
	 * nothing, but commit still runs.
	 */
	private static void applyPreference(SharedPreferences.Editor editor, String key, Object objValue) {
		if (objValue instanceof Boolean) {
			editor.putBoolean(key, (Boolean)objValue);
		} else if (objValue instanceof Float) {
			editor.putFloat(key, ((Float)objValue).floatValue());
		} else if (objValue instanceof Integer) {
			editor.putInt(key, ((Integer)objValue).intValue());
		} else if (objValue instanceof Long) {
			editor.putLong(key, ((Long)objValue).longValue());
		} else if (objValue instanceof String) {
			editor.putString(key, (String)objValue);
		}
		
		// commit writes synchronously and blocks the caller until the change is persisted.
		editor.commit();
	}
	
	public static SharedPreferences getAppPreferences(Context context) {
		return context.getSharedPreferences("arc.pref", Context.MODE_PRIVATE);
	}

	public static void putAppPreference(Context context, String key, Object objValue) {
		SharedPreferences.Editor editor = context.getSharedPreferences("arc.pref", Context.MODE_PRIVATE).edit();
		applyPreference(editor, key, objValue);
	}
}
