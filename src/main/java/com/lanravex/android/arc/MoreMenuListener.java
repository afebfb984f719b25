/*
 * Logs the click under the activity's logTag and opens the accept-number activity's options menu
 * from an on-screen button.
 */
package com.lanravex.android.arc;

import android.view.View;

import com.lanravex.android.arc.util.AppLog;

/**
 * 더보기 메뉴 버튼클릭 리스너
 */
class MoreMenuListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	MoreMenuListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppLog.debug(UserAcceptNumActivity.logTag, " moreBtn clicked!");
		activity.openOptionsMenu();
	}
}
