/*
 * A third copy of the keypad listener: the clicked Button's label text goes straight to the
 * activity's onKeyInput.
 */
package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * 접수번호 입력창 키패드 버튼 클릭 Listener
 */
class KeypadThirdButtonListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	KeypadThirdButtonListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String input = ((Button) v).getText().toString();
		activity.onKeyInput(input);
	}
}
