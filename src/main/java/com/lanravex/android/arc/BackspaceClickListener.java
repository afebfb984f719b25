/*
 * Forwards each click on its view to the activity as the "backspace" key input, so onKeyInput
 * handles deletion.
 */
package com.lanravex.android.arc;

import android.view.View;

class BackspaceClickListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	BackspaceClickListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		this.activity.onKeyInput("backspace");
	}
}
