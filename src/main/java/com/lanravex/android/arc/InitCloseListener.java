/*
 * Dialog button handler that closes the init activity, whatever button index arrives.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class InitCloseListener implements DialogInterface.OnClickListener {

	final InitActivity activity;
	
	InitCloseListener(InitActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
	
}
