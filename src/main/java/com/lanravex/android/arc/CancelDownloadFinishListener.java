/*
 * Makes cancelling the download dialog stop the download and close the screen together.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

/**
 * 다이얼로그가 취소되면 진행 중인 작업을 취소하고
 * activity의 finish 호출하기 위한 Listener
 */
class CancelDownloadFinishListener implements DialogInterface.OnCancelListener {
	/**
	 * Only the activity's downloader field is read, and only at cancel time.
	 */
	final UserAcceptNumActivity activity;
	CancelDownloadFinishListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A running download is cancelled first and the activity closed after; downloader is null
		// when no download ran.
		if (activity.downloader != null) {
			activity.downloader.cancel();
		}
		activity.finish();
	}
}
