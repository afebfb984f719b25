/*
 * Each click calls requestControlList on the select activity to fetch the control list again.
 */
package com.lanravex.android.arc;

import android.view.View;

/**
 * 새로고침 버튼을 클릭하면 목록을 다시 요청한다.
 */
class RefreshClickListener implements View.OnClickListener {
	final UserSelectActivity activity;
	RefreshClickListener(UserSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestControlList();
	}
}
