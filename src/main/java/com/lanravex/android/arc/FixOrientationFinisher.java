/*
 * Runnable that ends the orientation-fixing activity. When the constructor flag asks for it, it
 * first has RemoteActions restore the orientation; the flag is fixed when the runnable is built.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.process.RemoteActions;

class FixOrientationFinisher implements Runnable {

	final FixOrientationActivity activity;
	private final boolean restoreOrientation;
	
	FixOrientationFinisher(FixOrientationActivity activity, boolean restoreOrientation) {
		this.activity = activity;
		this.restoreOrientation = restoreOrientation;
	}
	
	@Override
	public void run() {
		if (restoreOrientation) {
			RemoteActions.restoreOrientation(activity);
		}
		activity.finish();
	}
}
