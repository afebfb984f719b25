/*
 * Dialog button handler that ends the init activity, whatever button index is passed.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class InitFinishListener implements DialogInterface.OnClickListener {

	final InitActivity activity;
	
	InitFinishListener(InitActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
	
}
