/*
 * Carries SamsungIntentTask's outcome from the background thread to onPostExecute: code 3 asks for
 * the install dialog, and code 4 carries the intent to launch.
 */
package com.lanravex.android.arc;

import android.content.Intent;

class InitResult {
	
	final InitActivity activity;
	
	int resultCode;
	Intent intent;	
	
	InitResult(InitActivity activity, int resultCode) {
		// Leaves intent null, since code 3 needs none.
		this(activity, resultCode, null);
	}
	
	InitResult(InitActivity activity, int resultCode, Intent intent) {
		this.activity = activity;
		this.resultCode = resultCode;
		this.intent = intent;
	}
	
}
