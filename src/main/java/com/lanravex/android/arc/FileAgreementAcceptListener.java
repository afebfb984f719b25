/*
 * Accept button of the file agreement dialog: it unblocks the screen, reports the answer with code
 * 1 and closes the activity.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class FileAgreementAcceptListener implements DialogInterface.OnClickListener {

	final FileAgreementActivity activity;
	
	FileAgreementAcceptListener(FileAgreementActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nulling messageView stops AgreementTimerReceiver from updating a screen that is closing.
		activity.messageView = null;
		activity.app.setScreenBlocked(false);
	
		activity.sendAgreement(activity.agreementType, activity.requestHash, 1);
		activity.finish();
	}

}
