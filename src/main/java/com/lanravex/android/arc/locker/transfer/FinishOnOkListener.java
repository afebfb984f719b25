/*
 * Finishes the activity when the dialog button is pressed; the upload success dialog uses it, so
 * OK closes the screen.
 */
package com.lanravex.android.arc.locker.transfer;

import android.content.DialogInterface;

class FinishOnOkListener implements DialogInterface.OnClickListener 
{
	final ApplicationListActivity activity;
	
	FinishOnOkListener(ApplicationListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) 
	{
		this.activity.finish();
	}
}
