/*
 * Click listener holding a UserAcceptNumActivity; the input it sends to onKeyInput is read from
 * the button's label at the moment of the tap, not stored here.
 */
package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * Passes the tapped button's label to onKeyInput; attach only to Button views, or the cast fails.
 */
class KeypadFourthButtonListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	KeypadFourthButtonListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		this.activity.onKeyInput(button.getText().toString());
	}
}
