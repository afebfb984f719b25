/*
 * Holds the settings and shared state for one MAC address lookup that WifiMacTask runs in the
 * background, and the callback that receives the result. Calling setKeepWaiting(false) from
 * another thread stops the task's polling loop, which is why keepWaiting is volatile.
 */
package com.lanravex.android.arc.util;

import android.content.Context;

public class WifiMacFetcher {
	static final String TAG = WifiMacFetcher.class.getSimpleName();

	Context context;
	MacCallback callback;
	volatile boolean keepWaiting = true;
	String macAddress = null;
	/**
	 * The timeout defaults to 30,000 ms.
	 */
	int timeoutMillis = 30 * 1000;
	boolean wifiWasEnabled;

	public WifiMacFetcher(Context context, MacCallback callback) {
		this(context, callback, 30 * 1000);
	}

	public WifiMacFetcher(Context context, MacCallback callback,
			int timeoutMillis) {
		this.context = context;
		this.callback = callback;
		this.timeoutMillis = timeoutMillis;
	}

	public void startFetch() {
		WifiMacTask task = new WifiMacTask(this);
		task.execute();
	}

	public void setKeepWaiting(boolean keepWating) {
		this.keepWaiting = keepWating;
	}

}
