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
	public void onResult(String hash) {
		AppLog.debug(InitActivity.LOG_TAG, "running result => " + hash);
		// Only the exact string "RUNNING" triggers the switch to chat. Null or any other value is
		// ignored.
		if (hash != null && hash.equals("RUNNING")) {				
			activity.handler.sendEmptyMessage(2);
		}
	}
}
