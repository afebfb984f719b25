/*
 * Reacts to the screen turning on or off during a session. On, it records status 2 in the app, has
 * the lock detector check the top activity unless the screen is blocked (4) and restarts the
 * timer; off, it records 1, resumes the detector's monitors under the same condition and stops the
 * timer.
 */
package com.lanravex.android.arc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {
	
	final ARCService service;
	
	ScreenStateReceiver(ARCService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_ON)) {
			service.app.setScreenStatus(2);
			if (service.screenStatus != 4
					&& service.lockDetector != null) {
				service.lockDetector.checkTopActivity();
            }
			service.timerStart();
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			service.app.setScreenStatus(1);
			if (service.screenStatus != 4
					&& service.lockDetector != null) {
				service.lockDetector.resumeMonitors();
			}
			service.timerStop();
		}
	}

}
