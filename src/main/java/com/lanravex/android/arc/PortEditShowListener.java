/*
 * Installs PortEditClickListener on the dialog's OK button once the dialog is shown. The builder's
 * own OK handler would dismiss the dialog every time. Replacing it after show keeps the dialog
 * open whenever the entered port fails validation.
 */
package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class PortEditShowListener implements DialogInterface.OnShowListener {
	final SettingsFragment fragment;

	private final AlertDialog dialog;

	private final EditText input;

	private final String original;

	private final String key;

	PortEditShowListener(SettingsFragment fragment, AlertDialog dialog,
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
		btn.setOnClickListener(new PortEditClickListener(
				PortEditShowListener.this, input, this.dialog, original, key));
	}
}
