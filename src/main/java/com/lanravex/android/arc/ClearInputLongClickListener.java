/*
 * Empties the activity's acceptNumInput field on a long press, then returns false so the long
 * click is reported as not consumed.
 */
package com.lanravex.android.arc;

import android.view.View;

class ClearInputLongClickListener implements View.OnLongClickListener {
	final UserAcceptNumActivity activity;
	
	ClearInputLongClickListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onLongClick(View v) {
		this.activity.acceptNumInput.setText(null);
		
		return false;
	}
}
