/*
 * Validates and saves the web-server port typed into the settings dialog when OK is pressed. Empty
 * or unchanged text closes the dialog without saving. A value passing isValidPort is stored under
 * key, the summaries are refreshed and the dialog is closed. An invalid value leaves the dialog
 * open after isValidPort's toast.
 */
package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.PreferenceUtil;

class PortEditClickListener implements View.OnClickListener {
	final PortEditShowListener listener;
	
	private final EditText input;

	private final AlertDialog dialog;

	private final String original;
	
	private final String key;
	
	PortEditClickListener(PortEditShowListener listener, EditText input,
			AlertDialog dialog, String original, String key) {
		this.listener = listener;
		this.input = input;
		this.dialog = dialog;
		this.original = original;
		this.key = key;
	}

	@Override
	public void onClick(View v) {
		String val = input.getText().toString();

		if(val.isEmpty()) {
			dialog.dismiss();
		} else if (val.equals(original)) {
			dialog.dismiss();
		} else if (listener.fragment.isValidPort(val)) {
			AppLog.debug(SettingsFragment.TAG, "change : " + val);

			PreferenceUtil.putPreference(listener.fragment.getActivity(), key, val);
			listener.fragment.updateServerSummaries();
			listener.fragment.portPref.setSummary(val);

			dialog.dismiss();
		}
	}
}
