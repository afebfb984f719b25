/*
 * Like the first keypad listener, sends the clicked Button's label text to onKeyInput on the
 * accept-number activity.
 */
package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * 접수번호 입력창 키패드 버튼 클릭 Listener
 */
class KeypadSecondButtonListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	KeypadSecondButtonListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String input = ((Button) v).getText().toString();
		activity.onKeyInput(input);
	}
}
