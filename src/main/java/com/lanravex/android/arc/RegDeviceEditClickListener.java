/*
 * Validates and saves the register-device server address, typed as host:port, when the dialog's OK
 * button is pressed. Empty or unchanged text closes the dialog. Otherwise the text must split into
 * exactly two parts: a valid host (IPv4 or domain, domain not enforced) and a valid port. On
 * success the value is stored under key, the summaries are refreshed and the dialog is closed. If
 * the device is registered, RegDeviceService is then started.
 */
package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.service.regdevice.RegDeviceHelper;
import com.lanravex.android.arc.service.regdevice.RegDeviceService;
import com.lanravex.android.arc.util.MessageUtil;
import com.lanravex.android.arc.util.PackageUtil;
import com.lanravex.android.arc.util.PreferenceUtil;

class RegDeviceEditClickListener implements View.OnClickListener {

	final RegDeviceEditShowListener listener;

	private final EditText input;

	private final AlertDialog dialog;

	private final String original;

	private final String key;

	RegDeviceEditClickListener(RegDeviceEditShowListener listener,
			EditText input, AlertDialog dialog, String original, String key) {
		this.listener = listener;
		this.input = input;
		this.dialog = dialog;
		this.original = original;
		this.key = key;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		String val = input.getText().toString();

		if (val.isEmpty()) {
			dialog.dismiss();
		} else if (val.equals(original)) {
			dialog.dismiss();
		} else {
			String[] res = val.split(":");

			if (res == null || res.length != 2) {
				listener.fragment.toast = MessageUtil
						.makeToast(
								listener.fragment.getActivity(),
								StringResources.settings_regdevice_server_addr_valid_msg,
								listener.fragment.toast);

				return;
			}

			String host = res[0];

			boolean isValidHost = listener.fragment.isValidHost(host,
					false);
			// the port is only checked once the host is valid
			boolean isValidPort = isValidHost && listener.fragment.isValidPort(res[1]);

			if (isValidHost && isValidPort) {
				AppLog.debug(SettingsFragment.TAG, "change : " + val);

				PreferenceUtil.putPreference(listener.fragment.getActivity(),
						key, val);
				listener.fragment.updateServerSummaries();
				listener.fragment.regDeviceAddrPref.setSummary(val);

				dialog.dismiss();

				// Only a registered device contacts the server, so the service is started only
				// then, to pick up the new address.
				if (RegDeviceHelper.isRegistered(listener.fragment
						.getActivity())) {
					Intent intent = new Intent(listener.fragment.getActivity(),
							RegDeviceService.class);

					if (PackageUtil.isServiceRunning(
							listener.fragment.getActivity(),
							RegDeviceService.class.getName())) {
						// A service that is already running is flagged to log in again against the
						// new address instead of starting fresh.
						intent.putExtra("reLogin", true);
					}

					listener.fragment.getActivity().startService(intent);
				}
			}
		}
	}
}
