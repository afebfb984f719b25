/*
 * Validates and saves the web-server host typed into the settings dialog when its OK button is
 * pressed. Empty or unchanged text just closes the dialog. Other text is checked against the
 * stored SSL flag, and only a valid host is stored under key, the summaries are refreshed and the
 * dialog is closed.
 */
package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.PreferenceUtil;

class HostEditClickListener implements View.OnClickListener {
	final HostEditShowListener listener;
	
	private final EditText input;
	
	private final AlertDialog dialog;
	
	private final String original;
	
	private final String key;
	
	HostEditClickListener(HostEditShowListener listener, EditText input,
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
		} else {
			boolean ssl = PreferenceUtil.getDefaultPreferences(listener.fragment.getActivity()).getBoolean("settingsWebServerSsl", false);

			// An invalid host leaves the dialog open, with the toast already shown by isValidHost.
			if(listener.fragment.isValidHost(val, ssl)) {
				AppLog.debug(SettingsFragment.TAG, "change : " + val);

				PreferenceUtil.putPreference(listener.fragment.getActivity(), key, val);
				listener.fragment.updateServerSummaries();
				listener.fragment.hostPref.setSummary(val);

				dialog.dismiss();
			}
		}
	}
}
