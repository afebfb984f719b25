/*
 * Calls saveSelection when the save button is clicked, which starts writing the current selection.
 */
package com.lanravex.android.arc.locker.transfer;

import android.view.View;

class SaveClickListener implements View.OnClickListener 
{
	final ApplicationListActivity activity;
	
	SaveClickListener(ApplicationListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		activity.saveSelection();
	}
}
