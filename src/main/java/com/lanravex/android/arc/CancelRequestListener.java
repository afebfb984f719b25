/*
 * On confirm, cancels whatever task the activity currently holds in its installer field.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.ui.ConfirmCancelListener;

/**
 * 진행 중인 작업을 취소하기 위한 Listener
 */
class CancelRequestListener implements ConfirmCancelListener {
	final UserAcceptNumActivity activity;
	CancelRequestListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		activity.installer.cancel();
	}
}
