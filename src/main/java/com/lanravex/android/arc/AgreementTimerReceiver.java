/*
 * Shows a countdown on the agreement screen for each broadcast it receives. The processingTime
 * extra is taken from the agreement timeout and shown as whole seconds left, or as a time-over
 * text once nothing is left.
 */
package com.lanravex.android.arc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravex.android.arc.relay.Agreement;
import com.lanravex.android.arc.util.AppLog;

class AgreementTimerReceiver extends BroadcastReceiver {

	final FileAgreementActivity activity;
	
	AgreementTimerReceiver(FileAgreementActivity activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {        	    	    	
    	// The accept and reject handlers null messageView before they finish, so broadcasts that
    	// arrive later skip the view.
    	if (activity.messageView != null) {
    		// A missing extra counts as 0 elapsed. Integer division truncates, so 2999 ms left
    		// shows 2, and 999 ms left gives 0 and the time-over text.
    		int remaining = (int)((Agreement.TIMEOUT_MILLIS - intent.getLongExtra("processingTime", 0L)) / 1000L);
            AppLog.debug(FileAgreementActivity.TAG, "remainig time:" + remaining);
            if (remaining > 0) {
            	activity.messageView.setText(String.format(activity.getString(StringResources.agree_remaining_time), remaining, 15));
            } else {
            	activity.messageView.setText(StringResources.agree_remaining_time_over);
            }
    	}
    }
}
