/*
 * Declares the configuration queries the app relies on: the connection target with its SSL flag
 * and timeouts, and mode flags such as debug, test and external. It also covers login and
 * device-registration state, package, manufacturer and version identity, and the server list and
 * registration endpoint. Only host and port can be changed through it; every other member is a
 * read.
 */
package com.lanravex.android.arc;

import android.content.Context;

import com.lanravex.android.arc.service.regdevice.RegDeviceEndpoint;
import com.lanravex.android.arc.util.ServerHolder;

public interface AppSettings {
	
	public abstract void setPort(int port);

	public abstract void setHost(String host);

	public abstract boolean isAvailable();

	public abstract String getSolutionName();

	public abstract boolean isEnabled();

	public abstract ServerHolder[] getServers(Context context);

	public abstract boolean isSsl();

	public abstract int getTimeoutSec();

	public abstract boolean isDebug();

	public abstract int getTimeout();

	public abstract boolean isExternal();

	public abstract boolean isTestMode();

	public abstract boolean isLoggedIn();

	public abstract boolean isDeviceRegistered();

	public abstract int getVersion();

	public abstract String getMainPackageName();

	public abstract String getCpCode();

	public abstract String getDefaultPackageName();

	public abstract int getVersionCode();

	public abstract ConfigHolder getSettings();

	public abstract String getMainManufacturer();

	public abstract int getInstallType();

	public abstract RegDeviceEndpoint getRegDeviceServer();

	public abstract boolean isUpdated();
}
