/*
 * Click listener bound to one UserAcceptNumActivity; the value entered is the tapped button's
 * current text, so the layout's label decides what onKeyInput gets.
 */
package com.lanravex.android.arc;

import android.view.View;
import android.widget.Button;

/**
 * Hands the tapped button's label to onKeyInput; works only on Button views because of the cast.
 */
class KeypadEighthButtonListener implements View.OnClickListener {
	final UserAcceptNumActivity activity;
	
	KeypadEighthButtonListener(UserAcceptNumActivity activity) {
		this.activity = activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		this.activity.onKeyInput(button.getText().toString());
	}
}
