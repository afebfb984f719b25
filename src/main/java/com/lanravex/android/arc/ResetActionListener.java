/*
 * On reset, only detaches itself from the connecting dialog; unlike AbortRequestListener, it
 * aborts no request.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.ui.ResetListener;

/**
 * 연결 중 처리가 종료되면 연결중 Listener를 해제한다.
 */
class ResetActionListener implements ResetListener {
	final UserAcceptNumActivity activity;
	ResetActionListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReset() {
		activity.connectingDialog.setResetListener(null);
	}
}
