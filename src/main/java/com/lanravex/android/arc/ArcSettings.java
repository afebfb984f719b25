package com.lanravex.android.arc;

import android.content.Context;
import android.net.Uri;

import com.lanravex.android.arc.service.regdevice.RegDeviceEndpoint;
import com.lanravex.android.arc.util.PreferenceUtil;
import com.lanravex.android.arc.util.ServerAddress;
import com.lanravex.android.arc.util.ServerHolder;

/**
 * The settings object of this build, returned by RemoteControlApp.getSettings(). The web server
 * is the "webServerHostAndPort" preference (see ServerSettings.getWebServerHost) or the default
 * host built from setHost/setPort; the relay address is the one the last
 * preProcRemoteStart/getUserInfo reply gave. The switches that choose the app's modes are the
 * default preferences named after their methods (isUpdated, cpCode, servers, ...), each
 * defaulting to this build's value.
 */
public class ArcSettings extends ServerSettings {

	/** A layout resource named by a layout config. */
	public static class LayoutItem {
		public int layoutResId;
	}

	/** Optional replacement layouts of the accept screen; orientation -1 means none fixed. */
	public static class LayoutConfig {
		public LayoutItem layout;
		public LayoutItem toastLayout;
		/**
		 * Any other value is taken as a fixed orientation.
		 */
		public int orientation = -1;
	}

	/** A dialog layout named by a custom UI. */
	public static class DialogItem {
		public int layoutId;
	}

	/** Optional replacement dialogs. */
	public static class CustomUi {
		public DialogItem preConnectDialog;
	}

	private final Context context;
	private String host = "localhost";
	private int port = 8080;
	private String relayServerHost;
	private int relayServerPort;
	private final ConfigHolder configHolder = new ConfigHolder();

	public ArcSettings(Context context) {
		this.context = context;
	}

	/**
	 * Every preference-backed switch reads through here, so each call sees the current stored
	 * value.
	 */
	private boolean isOn(String key, boolean defaultValue) {
		return PreferenceUtil.getDefaultPreferences(context).getBoolean(key, defaultValue);
	}

	@Override
	public String getDefaultHost() {
		return "http://" + host + ":" + port;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * The "servers" preference: entries "name,scheme://host:port,regHost:regPort" separated by
	 * ";"; none (the default) offers no choice.
	 */
	@Override
	public ServerHolder[] getServers(Context context) {
		String list = PreferenceUtil.getDefaultPreferences(context).getString("servers", "");
		if (list.isEmpty()) {
			return new ServerHolder[0];
		}
		String[] entries = list.split(";");
		ServerHolder[] servers = new ServerHolder[entries.length];
		for (int i = 0; i < entries.length; i++) {
			String[] parts = entries[i].split(",");
			Uri web = Uri.parse(parts[1]);
			// The registration part is split at its last colon, so everything before that colon is
			// taken as the host.
			int colon = parts[2].lastIndexOf(':');
			servers[i] = new ServerHolder(new ServerAddress(parts[0], web.getScheme(), web.getHost(), web.getPort()),
					new RegDeviceEndpoint(parts[2].substring(0, colon), Integer.parseInt(parts[2].substring(colon + 1))));
		}
		return servers;
	}

	public String getRelayServerHost() {
		return relayServerHost;
	}

	public void setRelayServerHost(String relayServerHost) {
		this.relayServerHost = relayServerHost;
	}

	public int getRelayServerPort() {
		return relayServerPort;
	}

	public void setRelayServerPort(int relayServerPort) {
		this.relayServerPort = relayServerPort;
	}

	@Override
	public RegDeviceEndpoint getRegDeviceServer() {
		// Always localhost:9000, independent of the servers list.
		return new RegDeviceEndpoint("localhost", 9000);
	}

	/** The Samsung main app's package. */
	@Override
	public String getMainPackageName() {
		return PreferenceUtil.getDefaultPreferences(context).getString("mainPackageName", "com.lanravex.android.arc.main");
	}

	/** The public app's package, this one. */
	@Override
	public String getDefaultPackageName() {
		return "com.lanravex.android.arc";
	}

	/** Sent as the main manufacturer of the mobile binary. */
	@Override
	public String getMainManufacturer() {
		return "samsung";
	}

	/** 2 installs from the store, anything else downloads from the web server. */
	@Override
	public int getInstallType() {
		// 1 here, so the core is downloaded from the web server.
		return 1;
	}

	public boolean isCpCodeHidden(Context context) {
		return isExtSolution(context);
	}

	/** The server's deniedAccessNetworkType answer is honoured. */
	public boolean isDeniedNetwork(Context context) {
		return true;
	}

	/** 1 debug, 2 info, 3 warn, 4 error (AppLog). */
	public int getLogLevel() {
		return 1;
	}

	public LayoutConfig getLayoutConfig() {
		return null;
	}

	public CustomUi getCustomUi() {
		return null;
	}

	public int getPreferredOrientation() {
		return 0;
	}

	public String getManufacturer() {
		// Lowercases with the default locale, unlike AcceptNumberTask.getManufacturer, which uses
		// Locale.ROOT.
		return android.os.Build.MANUFACTURER.toLowerCase();
	}

	public String getVendor() {
		return null;
	}

	@Override
	public String getCpCode() {
		return PreferenceUtil.getDefaultPreferences(context).getString("cpCode", null);
	}

	public boolean getSolution() {
		return false;
	}

	/**
	 * Integrated mode also turns on AcceptNumberTask's main-package check for manufacturer
	 * "samsung".
	 */
	public boolean isIntegrated() {
		return isOn("isIntegrated", false);
	}

	public boolean isFrameBufferMode() {
		return isOn("isFrameBufferMode", false);
	}

	public boolean isChatEnabled() {
		// Defaults to true: chat and V mode are on unless their preferences turn them off.
		return isOn("isChatEnabled", true);
	}

	public boolean isVMode() {
		return isOn("isVMode", true);
	}

	public boolean isRunning() {
		return isOn("isRunning", false);
	}

	public boolean isBuildExecutable() {
		return isOn("isBuildExecutable", false);
	}

	public boolean isServiceMode() {
		return isOn("isServiceMode", false);
	}

	public boolean isExternalSdEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isUpdated() {
		return isOn("isUpdated", false);
	}

	@Override
	public boolean isLoggedIn() {
		return isOn("isLoggedIn", false);
	}

	@Override
	public boolean isDebug() {
		return false;
	}

	@Override
	public boolean isSsl() {
		return false;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public String getSolutionName() {
		return "arc";
	}

	@Override
	public int getTimeoutSec() {
		// The same 30-second wait in seconds; getTimeout gives it in milliseconds.
		return 30;
	}

	@Override
	public int getTimeout() {
		return 30000;
	}

	@Override
	public boolean isExternal() {
		return false;
	}

	@Override
	public boolean isTestMode() {
		return false;
	}

	@Override
	public boolean isDeviceRegistered() {
		return false;
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public int getVersionCode() {
		return 1;
	}

	@Override
	public ConfigHolder getSettings() {
		// The same ConfigHolder on every call.
		return configHolder;
	}
}
