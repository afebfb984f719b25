package com.lanravex.android.arc;

import android.database.DataSetObserver;

/**
 * 채팅 목록의 데이터 변경을 감시하는 옵저버 입니다. 
 */
class ChatListObserver extends DataSetObserver {
	final ChatActivity activity;
	ChatListObserver(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		activity.listView.getCount();
	}
}
