/*
 * Sends the user to the system usage access settings screen. First it parks the JSON in the
 * activity's pendingJson and saves the do-not-show checkbox state, then it starts the screen for a
 * result with request code 3.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.PreferenceUtil;

import org.json.JSONObject;

/**
 * usage access 권한 설정을 위해 시스템 설정으로 이동
 */
class UsageAccessOpenListener implements DialogInterface.OnClickListener {
	final UserAcceptNumActivity activity;

	private final JSONObject json;
	private final CheckBox checkBox;

	UsageAccessOpenListener(UserAcceptNumActivity activity, JSONObject json, CheckBox checkBox) {
		this.activity = activity;
		this.json = json;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Kept on the activity so the JSON is still there while the settings screen is open.
		activity.pendingJson = json;

		PreferenceUtil.putPreference(activity.context, "doNotShowUsageAccessSettings", checkBox.isChecked());

		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		try {
			activity.startActivityForResult(intent, 3);
		} catch (Exception e) {
			AppLog.error(UserAcceptNumActivity.logTag, e);

			activity.handleControlWait(json);
		}
	}
}
