/*
 * Click listener for one UserAcceptNumActivity; the string given to onKeyInput is the tapped
 * button's label, read fresh on every tap rather than kept in a field.
 */
package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * Sends the tapped button's text to onKeyInput; attaching to a non-Button view fails the cast.
 */
class KeypadSeventhButtonListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	KeypadSeventhButtonListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		this.activity.onKeyInput(button.getText().toString());
	}
}
