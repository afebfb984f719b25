/*
 * Passes the entity's progress counts to the task's reportProgress, narrowed from long to int.
 */
package com.lanravex.android.arc.locker.transfer;

class UploadProgressForwarder implements ProgressListener 
{
	final UploadTask task;
	
	UploadProgressForwarder(UploadTask task) 
	{
		this.task = task;
	}
	
	@Override
	public void onProgress(long progress) 
	{
		this.task.reportProgress((int)progress);
	}
}
