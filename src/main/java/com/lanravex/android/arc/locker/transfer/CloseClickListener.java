/*
 * Finishes the activity when the close button is clicked, closing the app list screen.
 */
package com.lanravex.android.arc.locker.transfer;

import android.view.View;

class CloseClickListener implements View.OnClickListener 
{
	final ApplicationListActivity activity;
	
	CloseClickListener(ApplicationListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		this.activity.finish();
	}
}
