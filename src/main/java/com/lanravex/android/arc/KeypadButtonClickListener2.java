package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * Passes the tapped button's label to onKeyInput; only Button views can be attached here.
 */
class KeypadButtonClickListener2 implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	KeypadButtonClickListener2(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		this.activity.onKeyInput(button.getText().toString());
	}
}
