/*
 * Cancel handler for the download progress dialog. It stops the running ApkDownloader, then closes
 * the activity held by the DownloadClickListener that created it.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {

	final DownloadClickListener owner;
	private final ApkDownloader downloadTask;
	
	DownloadCancelListener(DownloadClickListener owner, ApkDownloader downloadTask) {
		this.owner = owner;
		this.downloadTask = downloadTask;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		downloadTask.cancel();
		owner.activity.finish();
	}
}
