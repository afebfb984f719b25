package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * Passes the tapped button's label to onKeyInput; attach only to Button views, or the cast fails.
 */
class KeypadButtonClickListener7 implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	KeypadButtonClickListener7(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		this.activity.onKeyInput(button.getText().toString());
	}
}
