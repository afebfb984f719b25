/*
 * On any dialog button press, saves the field's text, trimmed of surrounding whitespace, as the
 * samsungEdmSetUpSdkVersion preference through the application context, without checking its
 * format.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanravex.android.arc.util.PreferenceUtil;

/**
 * 입력된 Samsung EDM SDK 버전을 설정에 저장하는
 * Dialog의 저장버튼 listener
 */
class SdkVersionSaveListener implements DialogInterface.OnClickListener {
	final UserAcceptNumActivity activity;
	private final EditText text;
	
	SdkVersionSaveListener(UserAcceptNumActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PreferenceUtil.putPreference(activity.app, "samsungEdmSetUpSdkVersion", text.getText().toString().trim());
	}
}
