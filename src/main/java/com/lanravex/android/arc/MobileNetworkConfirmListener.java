/*
 * On confirming mobile network use, stores useMobileNetwork as true when the checkbox is ticked,
 * then submits the accept number with false.
 */
package com.lanravex.android.arc;

import android.widget.CheckBox;

import com.lanravex.android.arc.ui.ConfirmCancelListener;
import com.lanravex.android.arc.util.PreferenceUtil;

/**
 * 이동통신사 네트워크를 사용할 때 confirm 하기위한 Listener
 */
class MobileNetworkConfirmListener implements ConfirmCancelListener {
	final UserAcceptNumActivity activity;
	private final CheckBox checkBox;
	
	MobileNetworkConfirmListener(UserAcceptNumActivity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onConfirm() {
		// An unticked box writes nothing, so any earlier stored value stays as it was.
		if (checkBox.isChecked()) {
			PreferenceUtil.putPreference(activity, "useMobileNetwork", true);
		}

		activity.submitAcceptNum(false);
	}
}
