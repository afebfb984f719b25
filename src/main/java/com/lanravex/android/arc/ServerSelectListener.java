/*
 * Applies a server chosen in the picker. It records the server's web URL and registration endpoint
 * on the activity, saves them to preferences, and asks the activity for the mobile binary from
 * that server.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

import com.lanravex.android.arc.util.PreferenceUtil;

class ServerSelectListener implements DialogInterface.OnClickListener {

	final InitActivity activity;
	private final ServerAdapter adapter;
	
	ServerSelectListener(InitActivity activity, ServerAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(DialogInterface d, int position) {
		ServerItem item = (ServerItem)adapter.getItem(position);		
		activity.selectedWebServer = item.serverInfo.getAddress().toUrl();
		// Device host h and port 7002 give h:7002.
		activity.selectedRegDeviceServer = item.serverInfo.getDevice().host + ":" + item.serverInfo.getDevice().port;
		
		PreferenceUtil.putPreference(activity.context, "lastForceExtWebServerUri", activity.selectedWebServer);

		// Samsung devices keep only the last-used URL; other devices also store the full server
		// settings.
		if (!activity.isSamsungDevice()) {
			// save the selected server settings
			PreferenceUtil.putPreference(activity.context, "settingsWebServerSsl", item.serverInfo.getAddress().getScheme().equals("https"));
			PreferenceUtil.putPreference(activity.context, "settingsWebServerHost", item.serverInfo.getAddress().getHost());
			PreferenceUtil.putPreference(activity.context, "settingsWebServerPort", String.valueOf(item.serverInfo.getAddress().getPort()));			
			PreferenceUtil.putPreference(activity.context, "webServerHostAndPort", activity.selectedWebServer);
			PreferenceUtil.putPreference(activity.context, "settingsRegDeviceServerHostAndPort", activity.selectedRegDeviceServer);
		}
		
		activity.requestMobileBinary(activity.selectedWebServer);
	}
}
