/*
 * Each click creates a new AcceptNumberTask from the app, activity and handler, stores it in the
 * activity's installer field, where the cancel listener finds it, and runs it.
 */
package com.lanravex.android.arc;

import android.view.View;

/**
 * 접수번호 처리 작업을 생성하여 실행하는 클릭 listener
 */
class StartAcceptNumberListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	StartAcceptNumberListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.installer = new AcceptNumberTask(activity.app, activity, activity.handler);
		activity.installer.execute();
	}
}
