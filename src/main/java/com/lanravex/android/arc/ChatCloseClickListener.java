/*
 * Click listener that holds one ChatActivity and sends every tap on the view it is attached to
 * into that activity's handleBack.
 */
package com.lanravex.android.arc;

import android.view.View;

/**
 * 클릭하면 대화창의 뒤로가기 처리를 하는 이벤트 리스너 입니다.
 */

class ChatCloseClickListener implements View.OnClickListener {
	final ChatActivity activity;
	
	ChatCloseClickListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This button does the same as the activity's handleBack.
		activity.handleBack();
	}
}
