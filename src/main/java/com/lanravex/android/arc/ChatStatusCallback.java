/*
 * Makes the same test as the running callback, requiring exactly "RUNNING" and a connected app,
 * but posts empty message 2 to the chat handler instead, so each callback triggers a different
 * step.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.core.callback.ResultCallback;
import com.lanravex.android.arc.util.AppLog;

/**
 * 채팅 시작 및 상태 질의를 위한 ResultCallback
 */
class ChatStatusCallback implements ResultCallback {
	final ChatActivity activity;
	ChatStatusCallback(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String toReport) {
		AppLog.debug(ChatActivity.TAG, "running result => " + toReport);

		if (toReport != null && toReport.equals("RUNNING")) {
			if (activity.app.connected) {
				activity.handler.sendEmptyMessage(2);	
			}
		}
	}
}
