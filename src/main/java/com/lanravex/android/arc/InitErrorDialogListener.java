/*
 * OK handler for the error dialog that InitHandler builds; it reaches the activity through that
 * handler and finishes it.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class InitErrorDialogListener implements DialogInterface.OnClickListener {

	final InitHandler owner;
	
	InitErrorDialogListener(InitHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}
	
}
