/*
 * Copies each GSM signal strength the telephony service reports into service.gsmSignalStrength,
 * where ArcBinder reads it; ARCService starts and stops the listening.
 */
package com.lanravex.android.arc.service;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

class PhoneSignalListener extends PhoneStateListener {

	final ARCService service;
	
	PhoneSignalListener(ARCService service) {
		this.service = service;
	}
	
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);

		service.gsmSignalStrength = signalStrength.getGsmSignalStrength();
	}
	
}
