/*
 * Click listener holding a UserAcceptNumActivity; each tap passes the button's shown label to
 * onKeyInput, so the layout text decides the value entered.
 */
package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * Forwards the tapped button's label to onKeyInput; casting requires a Button view.
 */
class KeypadSixthButtonListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	KeypadSixthButtonListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		this.activity.onKeyInput(button.getText().toString());
	}
}
