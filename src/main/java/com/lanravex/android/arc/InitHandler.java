/*
 * Runs the init screen's steps, chosen by message code. Code 1 opens the main activity, 2 opens
 * chat, 3 continues the Samsung flow, 4 shows a non-cancelable error dialog with msg.obj as its
 * text, and 5 offers the public main APK.
 */
package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class InitHandler extends Handler {
	
	final InitActivity activity;
	
	InitHandler(InitActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.startMainActivity();
		} else if (msg.what == 2) {
			// Drops any queued code-1 message, so the main activity is not also opened after
			// switching to chat.
			activity.handler.removeMessages(1);
	    	
	        activity.startActivity(new Intent(activity, ChatActivity.class));
	        activity.finish();
		} else if (msg.what == 3) {
			activity.handleSamsungFlow();
		} else if (msg.what == 4) {
			AlertDialog errorDialog = new AlertDialog.Builder(activity.context)
           		.setCancelable(false)
            	.setMessage((String)msg.obj)
            	.setPositiveButton(android.R.string.ok, new InitErrorDialogListener(this))
            	.create();  
	        
	        // No dialog is shown on a finishing activity, whose window may already be gone.
	        if (!activity.isFinishing()) {
	        	errorDialog.show();
	        }
		} else if (msg.what == 5) {
			activity.showInstallDialog(activity.getString(StringResources.update_main_apk),
									   activity.getPackageName(),
									   "public",
									   "arc_main.apk");
		}
	}
}
