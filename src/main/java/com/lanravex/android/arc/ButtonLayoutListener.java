/*
 * Keeps the app's screen block in step with one button: each global layout pass measures the
 * button on screen and passes that rectangle to updateScreenBlock.
 */
package com.lanravex.android.arc;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.Button;

class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final FileAgreementActivity activity;
	private final Button button;
	
	ButtonLayoutListener(FileAgreementActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onGlobalLayout() {
		int[] loc = new int[2];
		button.getLocationOnScreen(loc);
		// A button at screen position (100, 200) that measures 80 by 40 gives Rect(100, 200, 180,
		// 240).
		Rect r = new Rect(loc[0], loc[1], loc[0] + button.getWidth(), loc[1] + button.getHeight());
		activity.app.updateScreenBlock(true, r);
    }
}
