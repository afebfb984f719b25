package com.lanravex.android.arc;

import android.content.DialogInterface;

/**
 * Cancelling the download dialog stops the download and closes the accept screen.
 */
class CloseClickListener2 implements DialogInterface.OnCancelListener {
	final UserAcceptNumActivity activity;

	CloseClickListener2(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.downloader.cancel();
		activity.finish();
	}
}
