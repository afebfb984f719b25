/*
 * Broadcast receiver tied to one UserAcceptNumActivity that acts on two action strings: the
 * connected action finishes the activity, the start-failed action calls resetInputState, and any
 * other action is only logged.
 */
package com.lanravex.android.arc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravex.android.arc.util.AppLog;

/**
 * Closes the accept screen once the remote control is connected, and re-enables its input when
 * the start failed.
 */
class ConnectionReceiver extends BroadcastReceiver {
	final UserAcceptNumActivity activity;

	ConnectionReceiver(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLog.debug(UserAcceptNumActivity.logTag, "connection receiver action >> " + action);
		// The constant is on the left of equals, so a null action matches neither branch and
		// raises no error.
		if ("com.lanravex.android.arc.REMOTE_CONTROL_CONNECTED".equals(action)) {
			activity.finish();
		} else if ("com.lanravex.android.arc.ACTION_START_REMOTE_CONTROL_FAILED".equals(action)) {
			activity.resetInputState();
		}
	}
}
