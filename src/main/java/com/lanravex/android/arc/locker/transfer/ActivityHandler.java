/*
 * Forwards every message that reaches this handler to the activity's dispatchMessage, so all
 * message handling lives in that one method.
 */
package com.lanravex.android.arc.locker.transfer;

import android.os.Handler;
import android.os.Message;

// activty handler.
class ActivityHandler extends Handler 
{
	final ApplicationListActivity activity;
	
	ActivityHandler(ApplicationListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		this.activity.dispatchMessage(msg);
	}
}
