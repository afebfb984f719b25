/*
 * Click listener for one UserAcceptNumActivity; whatever text the tapped button shows is the
 * string handed to onKeyInput, so a changed label changes the input.
 */
package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * Passes the tapped button's label to onKeyInput; only Button views can be attached here.
 */
class KeypadFifthButtonListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	KeypadFifthButtonListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		this.activity.onKeyInput(button.getText().toString());
	}
}
