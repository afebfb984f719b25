package com.lanravex.android.arc;

import android.content.DialogInterface;

/**
 * 다이얼로그가 취소되면 진행 중인 작업을 취소하고
 * activity의 finish 호출하기 위한 Listener
 */
class CancelFinishListener2 implements DialogInterface.OnCancelListener {
	final UserAcceptNumActivity activity;
	CancelFinishListener2(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The download is cancelled first and the activity closed after; downloader must already
		// be set when the dialog can be cancelled.
		activity.downloader.cancel();
		activity.finish();
	}
}
