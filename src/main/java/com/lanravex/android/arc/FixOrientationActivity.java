/*
 * Activity with no layout that may fix its orientation from the intent, then posts a
 * FixOrientationFinisher on a Handler to run after the given delay.
 */
package com.lanravex.android.arc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Short-lived screen that holds the window orientation given in the "orientation" extra, or,
 * without one, puts the user's orientation back; it finishes after "duration" ms.
 */
public class FixOrientationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int orientation = getIntent().getIntExtra("orientation", -1);
		if (orientation != -1) {
			setRequestedOrientation(orientation);
		}

		int duration = getIntent().getIntExtra("duration", 0);
		// A missing duration means 0 ms; the boolean passed along is true only when no orientation
		// extra was given.
		new Handler().postDelayed(new FixOrientationFinisher(this, orientation == -1), duration);
	}
}
