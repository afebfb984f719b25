/*
 * View click listener holding a UserSelectActivity; it calls forceShutdown on the activity's app
 * field and then finishes the activity.
 */
package com.lanravex.android.arc;

import android.view.View;

/**
 * 종료 버튼을 클릭하면 앱을 강제 종료하고 화면을 닫는다.
 */
class ForceShutdownClickListener implements View.OnClickListener {
	final UserSelectActivity activity;
	
	ForceShutdownClickListener(UserSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The app is shut down before this activity finishes.
		activity.app.forceShutdown();
		activity.finish();
	}
}
