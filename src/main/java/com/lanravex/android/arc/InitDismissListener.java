/*
 * Dialog button handler that finishes the init activity, whatever button index it is given.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class InitDismissListener implements DialogInterface.OnClickListener {

	final InitActivity activity;
	
	InitDismissListener(InitActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
	
}
