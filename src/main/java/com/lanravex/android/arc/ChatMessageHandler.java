/*
 * Forwards every message this handler receives to the chat activity's handleMessage, on the
 * handler's looper.
 */
package com.lanravex.android.arc;

import android.os.Handler;
import android.os.Message;

/**
 * 수신한 메시지를 activity로 전달하는 handler
 */
class ChatMessageHandler extends Handler {
	final ChatActivity activity;

	ChatMessageHandler(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.handleMessage(msg);
	}
}
