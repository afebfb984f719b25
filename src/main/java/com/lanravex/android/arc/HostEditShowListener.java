/*
 * Installs HostEditClickListener on the dialog's OK button once the dialog is shown. The builder's
 * own OK handler would dismiss the dialog unconditionally. Replacing it after show lets a failed
 * validation keep the dialog open for correction.
 */
package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class HostEditShowListener implements DialogInterface.OnShowListener {
	final SettingsFragment fragment;
	
	private final AlertDialog dialog;
	
	private final EditText input;
	
	private final String original;
	
	private final String key;
	
	HostEditShowListener(SettingsFragment fragment, AlertDialog dialog,
			EditText input, String original, String key) {
		this.fragment = fragment;
		
		this.dialog = dialog;
		this.input = input;
		this.original = original;
		this.key = key;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onShow(DialogInterface dialog) {
		Button btn = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btn.setOnClickListener(new HostEditClickListener(HostEditShowListener.this, input, this.dialog, original, key));
	}
}
