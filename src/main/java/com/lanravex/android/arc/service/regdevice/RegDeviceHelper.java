/*
 * Static helpers over three default-preference keys: the saved MAC, the derived device id and the
 * registered flag. Calls must follow an order: saveWifiMacAddress comes before registerDeviceId,
 * and isRegistered holds only once an id exists and saveRegistered(true) has been called.
 */
package com.lanravex.android.arc.service.regdevice;

import android.content.Context;

import com.lanravex.android.arc.util.PreferenceUtil;

import java.util.Locale;

/**
 * Keeps the device id (derived from the saved Wi-Fi MAC address) and the registered flag in the
 * default preferences.
 */
public final class RegDeviceHelper {
	static final String KEY_WIFI_MAC = "regDeviceWifiMacAddress";
	static final String KEY_DEVICE_ID = "regDeviceId";
	static final String KEY_REGISTERED = "regDeviceRegistered";

	private RegDeviceHelper() {
	}

	/** Null until registerDeviceId has derived an id. */
	public static String getRegisteredDeviceId(Context context) {
		return PreferenceUtil.getDefaultPreferences(context).getString(KEY_DEVICE_ID, null);
	}

	public static boolean isRegistered(Context context) {
		// Both parts are required, so a flag left true without an id still reads as unregistered.
		return PreferenceUtil.getDefaultPreferences(context).getBoolean(KEY_REGISTERED, false)
				&& getRegisteredDeviceId(context) != null;
	}

	public static void saveRegistered(Context context, boolean registered) {
		PreferenceUtil.putPreference(context, KEY_REGISTERED, registered);
	}

	public static void saveWifiMacAddress(Context context, String macAddress) {
		PreferenceUtil.putPreference(context, KEY_WIFI_MAC, macAddress);
	}

	/**
	 * The id is the saved MAC address in upper case, e.g. "0A:1B:2C:3D:4E:5F". Without a saved MAC
	 * the id kept so far stays.
	 */
	public static void registerDeviceId(Context context) {
		String mac = PreferenceUtil.getDefaultPreferences(context).getString(KEY_WIFI_MAC, null);
		// Null, empty or whitespace-only values leave the stored id unchanged; " 0a:1b " is stored
		// as "0A:1B". Locale.US keeps the case mapping independent of the device language.
		if (mac != null && !mac.trim().isEmpty()) {
			PreferenceUtil.putPreference(context, KEY_DEVICE_ID, mac.trim().toUpperCase(Locale.US));
		}
	}

	/** Clears the registered flag; the device id stays, since it names this device. */
	public static void unregister(Context context) {
		saveRegistered(context, false);
	}
}
