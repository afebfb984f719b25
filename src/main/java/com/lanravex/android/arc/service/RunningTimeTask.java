package com.lanravex.android.arc.service;

import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.util.TimeUtils;

import java.util.TimerTask;

/**
 * Used as a Runnable by ARCService's scheduled executor, not by a java.util.Timer. Each run puts
 * the session's running time on the connected notification.
 */
public class RunningTimeTask extends TimerTask {
	
	private static final String TAG = RunningTimeTask.class.getSimpleName();

	/**
	 * Must be set before the task is scheduled, since run dereferences it.
	 */
	RemoteControlApp app;

	ARCService service;
	
	public RunningTimeTask() {
	}

	@Override
	public void run() {
		String time = TimeUtils.formatElapsed(app.getSessionStartMillis(), System.currentTimeMillis());
		service.changeNotificationView(service.appName, service.getString(StringResources.remote_control_running_time_format, time));
	}
	
}
