/*
 * Click listener bound to a UserAcceptNumActivity; onKeyInput receives the tapped button's shown
 * text, so the label in the layout sets the key value.
 */
package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * Forwards the tapped button's text to onKeyInput; the view must be a Button.
 */
class KeypadNinthButtonListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	KeypadNinthButtonListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		this.activity.onKeyInput(button.getText().toString());
	}
}
