/*
 * Passes the clicked view's label text to the activity's onKeyInput, so it must be attached only
 * to Button views.
 */
package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * 접수번호 입력창 키패드 버튼 클릭 Listener
 */
class KeypadButtonListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	KeypadButtonListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String input = ((Button) v).getText().toString();
		activity.onKeyInput(input);
	}
}
