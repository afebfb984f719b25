/*
 * Handles the local virtual display result broadcast for the select screen. Results whose bean tag
 * is not the select activity's TAG are logged and dropped. A success starts control with the bean
 * from the broadcast, and a failure shows a dialog.
 */
package com.lanravex.android.arc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanravex.android.arc.core.model.ArcRequestBean;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.MessageUtil;

/**
 * 가상 디스플레이 요청 결과를 수신하는 로컬 receiver 입니다.
 */
class UserSelectVdReceiver extends BroadcastReceiver {
	final UserSelectActivity activity;

	UserSelectVdReceiver(UserSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.debug(UserSelectActivity.TAG, "local receiver action >> "
				+ intent.getAction());
		if (intent.getAction().equals("com.lanravex.android.arc.ACTION_LOCAL_VD_RESULT")) {
			Bundle bundle = intent.getExtras();
			boolean success = bundle.getBoolean("success");
			ArcRequestBean bean = bundle.getParcelable("bean");

			// UserSelectStartListener sets this TAG before requesting a virtual display, so only
			// its own requests pass this check.
			if (!bean.getTag().equals(UserSelectActivity.TAG)) {
				AppLog.warn(UserSelectActivity.TAG,
						"not matche request tag >> " + bean.getTag());
				return;
			}

			AppLog.debug(UserSelectActivity.TAG, "vd result >> " + success
					+ " param >> " + bean);
			if (success) {
				// On success the returned bean, not the one originally sent, is passed on to
				// requestStartControl.
				activity.requestStartControl(bean);
			} else {
				MessageUtil.showDialog(activity,
						activity.getString(StringResources.failed_vd_permisison));
			}
		}
	}
};
