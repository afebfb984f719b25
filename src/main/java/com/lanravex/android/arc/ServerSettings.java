/*
 * Resolves server addresses, letting values saved in the default preferences override built-in
 * ones. A stored webServerHostAndPort replaces getDefaultHost, and a stored registration host:port
 * replaces the endpoint from the app's settings.
 */
package com.lanravex.android.arc;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanravex.android.arc.service.regdevice.RegDeviceEndpoint;
import com.lanravex.android.arc.util.PreferenceUtil;

public abstract class ServerSettings implements AppSettings {
	abstract public String getDefaultHost();

	public String getWebServerHost(Context context) {
		SharedPreferences pref = PreferenceUtil.getDefaultPreferences(context);
		String hostAndPort = pref.getString("webServerHostAndPort", null);	
		
		return hostAndPort == null ? this.getDefaultHost() : hostAndPort;
	}

	public RegDeviceEndpoint getRegDeviceServer(Context context) {
		RemoteControlApp app = (RemoteControlApp) context.getApplicationContext();
		SharedPreferences pref = PreferenceUtil.getDefaultPreferences(context);
		String hostAndPort = pref.getString("settingsRegDeviceServerHostAndPort", null);
		
		RegDeviceEndpoint endpoint;
		
		if (hostAndPort == null) {
			// With no stored override, uses the endpoint from the app's settings object.
			endpoint = app.getSettings().getRegDeviceServer();
		} else {
			// Expects "host:port"; e.g. "example.host:9000" gives host example.host and port 9000.
			// A value without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric
			// port throws NumberFormatException.
			String[] values = hostAndPort.split(":");
			endpoint = new RegDeviceEndpoint(values[0], Integer.parseInt(values[1]));		
		}
		
		return endpoint;
	}

	public boolean isExtSolution(Context context) {
		SharedPreferences pref = PreferenceUtil.getDefaultPreferences(context);
		// Reads false when the preference has never been set.
		return pref.getBoolean("extSolution", false);
	}
}
