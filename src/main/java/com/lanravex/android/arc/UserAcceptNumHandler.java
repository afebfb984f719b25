/*
 * Handler that passes every delivered Message straight to the activity's handleMessage, keeping
 * message processing in the activity.
 */
package com.lanravex.android.arc;

import android.os.Handler;
import android.os.Message;

class UserAcceptNumHandler extends Handler {
	final UserAcceptNumActivity activity;
	
	UserAcceptNumHandler(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void handleMessage(Message msg) {
		this.activity.handleMessage(msg);
	}
}
