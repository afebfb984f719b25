/*
 * Broadcast receiver bound to one NotificationControlActivity; whatever the action, it dismisses
 * that activity's reconnectDialog when the field is set.
 */
package com.lanravex.android.arc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the reconnecting notice once the session is connected again; the dialog's dismiss
 * listener then finishes the activity.
 */
class ConnectedReceiver extends BroadcastReceiver {

	final NotificationControlActivity activity;

	ConnectedReceiver(NotificationControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The field can still be null here, so dismiss is called only on a dialog that exists.
		if (activity.reconnectDialog != null) {
			activity.reconnectDialog.dismiss();
		}
	}
}
