package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * Forwards the tapped button's text to onKeyInput; the view must be a Button.
 */
class KeypadButtonClickListener6 implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	KeypadButtonClickListener6(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		this.activity.onKeyInput(button.getText().toString());
	}
}
