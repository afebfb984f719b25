package com.lanravex.android.arc;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final JsAlertChromeClient chromeClient;
	
	private final JsResult	result;
	
	JsAlertClickListener(JsAlertChromeClient chromeClient, JsResult result) {
		this.chromeClient = chromeClient;
		this.result = result;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Confirming releases the page script that is blocked waiting on alert().
		result.confirm();
	}

	/** {@inheritDoc} */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Back or a tap outside the dialog releases the blocked script too.
		result.cancel();
	}
}
