/*
 * On Yes, shows the upload progress dialog and starts a new UploadTask. The task posts to the
 * server host's lockerTransferUpload.do address, with utf-8 as the multipart charset.
 */
package com.lanravex.android.arc.locker.transfer;

import android.content.DialogInterface;

class UploadConfirmListener implements DialogInterface.OnClickListener 
{
	final ApplicationListActivity activity;
	
	UploadConfirmListener(ApplicationListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		this.activity.uploadDialog.show();
		
		this.activity.uploadTask = new UploadTask(activity);
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(this.activity.app.getSettings().getWebServerHost(this.activity.app));
		sb.append("/external/lockerTransferUpload.do");
		
		this.activity.uploadTask.execute(sb.toString(), "utf-8");
	}
}
