/*
 * When the usage access prompt is declined, saves the checkbox state as
 * doNotShowUsageAccessSettings, then continues with handleControlWait on the JSON given at
 * construction, so the flow goes on without the permission.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lanravex.android.arc.util.PreferenceUtil;

import org.json.JSONObject;

/**
 * usage access 권한 설정요청 거부
 */
class UsageAccessDeclineListener implements DialogInterface.OnClickListener {
	final UserAcceptNumActivity activity;
	private final CheckBox checkBox;
	private final JSONObject json;

	UsageAccessDeclineListener(UserAcceptNumActivity activity, CheckBox checkBox, JSONObject json) {
		this.activity = activity;
		this.checkBox = checkBox;
		this.json = json;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// save the do-not-show choice
		PreferenceUtil.putPreference(activity.context, "doNotShowUsageAccessSettings", checkBox.isChecked());
		activity.handleControlWait(json);
	}
}
