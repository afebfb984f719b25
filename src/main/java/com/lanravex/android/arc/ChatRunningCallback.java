/*
 * Acts only when the reported text is exactly "RUNNING" and the app is connected; then it sends
 * empty message 3 to the chat activity's handler, and any other result is only logged.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.core.callback.ResultCallback;
import com.lanravex.android.arc.util.AppLog;

/**
 * 대화창에 대한 ResultCallback
 */
class ChatRunningCallback implements ResultCallback {
	final ChatActivity activity;
	ChatRunningCallback(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String toReport) {
		AppLog.debug(ChatActivity.TAG, "running result => " + toReport);

		if (toReport != null && toReport.equals("RUNNING")) {
			if (activity.app.connected) {
				activity.handler.sendEmptyMessage(3);	
			}
		}
	}
}
