package com.lanravex.android.arc.relay;

/**
 * Clears the media dialog on the handler thread; the null check covers a dialog that was never
 * shown or is already gone.
 */
class DismissDialogTask implements Runnable {
	
	final MediaTask task;
	
	DismissDialogTask(MediaTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		if (this.task.dialog != null) {
        	this.task.dialog.dismiss();
        	this.task.dialog = null;
        }
	}
}
