package com.lanravex.android.arc.locker.transfer;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog aborts the HTTP request and cancels the task.
 */
class UploadCancelListener implements DialogInterface.OnCancelListener 
{
	final ApplicationListActivity activity;
	
	UploadCancelListener(ApplicationListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// Null until the task makes the request, as when the first upload is cancelled at once.
		if (activity.uploadRequest != null)
			activity.uploadRequest.abort();
		activity.uploadTask.cancel(true);
	}
}
