package com.lanravex.android.arc.service;

import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.util.TimeUtils;

import java.util.TimerTask;

/**
 * Used as a Runnable by ARCService's scheduled executor, not by a java.util.Timer.
 */
public class RunningTimeTask extends TimerTask {
	
	private static final String TAG = RunningTimeTask.class.getSimpleName();

	/**
	 * Must be set before the task is scheduled, since run dereferences it.
	 */
	RemoteControlApp app;
	
	public RunningTimeTask() {
	}

	@Override
	public void run() {
		TimeUtils.formatElapsed(app.getSessionStartMillis(), System.currentTimeMillis());
	}
	
}
