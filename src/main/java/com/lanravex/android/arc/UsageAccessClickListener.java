/*
 * Handles a tap on the usage-access entry. When the app already holds usage access, a short toast
 * confirms it. Otherwise a dialog explains the request, and its positive button, through
 * UsageAccessDialogListener, opens the system usage-access settings. Returning false leaves the
 * click unconsumed.
 */
package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.Toast;

import com.lanravex.android.arc.util.UsageAccessUtil;

class UsageAccessClickListener implements Preference.OnPreferenceClickListener {
	final SettingsFragment fragment;

	UsageAccessClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		if (UsageAccessUtil.hasUsageAccess(fragment.getActivity())) {
			Toast.makeText(
					fragment.getActivity(),
					fragment.getString(StringResources.settings_granted_usage_access_msg),
					Toast.LENGTH_SHORT
					).show();
		} else {
			String appName = fragment.getString(StringResources.app_name);

			// The message format is filled with the app name for its arguments, and the dialog has
			// no negative button, only the positive one and back.
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity())
					.setTitle(StringResources.settings_granted_alert_usage_access_title)
					.setMessage(
							String.format(
									fragment.getString(StringResources.settings_granted_alert_usage_access_msg),
									appName, fragment.getString(StringResources.app_name))
					)
					.setPositiveButton(
							StringResources.settings_granted_usage_access_positive, new UsageAccessDialogListener(UsageAccessClickListener.this));

			builder.create().show();
		}

		return false;
	}
}
