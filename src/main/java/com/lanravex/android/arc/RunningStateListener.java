/*
 * Only the exact result RUNNING sends code 2 to InitHandler, which cancels a queued main-activity
 * start and opens chat; null or any other value does nothing.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.core.callback.ResultCallback;
import com.lanravex.android.arc.util.AppLog;

//=== 서비스가 구동중인지 조회하는 콜백 ===
class RunningStateListener implements ResultCallback {

	final InitActivity activity;
	
	RunningStateListener(InitActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(String result) {
		AppLog.debug(InitActivity.LOG_TAG, "running result => " + result);
		if (result != null && result.equals("RUNNING")) {				
			activity.handler.sendEmptyMessage(2);
		}
	}
}
