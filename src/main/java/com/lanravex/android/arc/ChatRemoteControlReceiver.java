/*
 * Routes remote-control broadcasts to the chat activity. The connect and disconnect actions start
 * or end remote control. A screen status change swaps the screen-block button's icon and the hint
 * shown on long click.
 */
package com.lanravex.android.arc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravex.android.arc.util.AppLog;

/**
 * 원격제어 연결 상태와 화면 상태 변경을 수신하는 receiver 입니다.
 */
class ChatRemoteControlReceiver extends BroadcastReceiver {
	final ChatActivity activity;

	ChatRemoteControlReceiver(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLog.debug(ChatActivity.TAG, "action : " + action);
		if (action.equals("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_CONNECTED")) {
			activity.startRemoteControl();
		} else if (action.equals("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_DISCONNECTED")) {
			activity.endRemoteControl();
		} else if (action.equals("com.lanravex.android.arc.ACTION_CHANGE_SCREEN_STATUS")) {
			// Status 3 shows the unblocked icon with the block hint, and status 4 shows the
			// blocked icon with the release hint. A missing extra becomes -1 and, like any other
			// value, leaves the button unchanged.
			switch (intent.getIntExtra("status", -1)) {
			case 3:
				activity.scBtn.setImageResource(DrawableResourceIds.ic_none_block);
				activity.setLongClickHandler(activity.scBtn, activity.getString(StringResources.sc_block));
				break;
			case 4:
				activity.scBtn.setImageResource(DrawableResourceIds.ic_block);
				activity.setLongClickHandler(activity.scBtn, activity.getString(StringResources.sc_block_release));
				break;
			}
		}
	}
};
