/*
 * Handles the local virtual display result broadcast for the accept-number screen. It ignores
 * results whose bean tag is not this activity's log tag. A failure shows a dialog. A success shows
 * the agreement fragment, or for a direct consult checks the running state and connects with the
 * returned bean.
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
class UserAcceptVdReceiver extends BroadcastReceiver {
	final UserAcceptNumActivity activity;

	UserAcceptVdReceiver(UserAcceptNumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.debug(UserAcceptNumActivity.logTag, "local receiver action >> " + intent.getAction());
		if (intent.getAction().equals("com.lanravex.android.arc.ACTION_LOCAL_VD_RESULT")) {
			Bundle bundle = intent.getExtras();
			boolean success = bundle.getBoolean("success");
			ArcRequestBean bean = bundle.getParcelable("bean");
			
			// Other screens receive the same action; the select screen, for example, tags its
			// requests with its own TAG, so the tag check drops their results here.
			if (!bean.getTag().equals(UserAcceptNumActivity.logTag)) {
				AppLog.warn(UserAcceptNumActivity.logTag, "not matche request tag >> " + bean.getTag());
				return;
			}
			
			AppLog.debug(UserAcceptNumActivity.logTag, "vd result >> " + success + " param >> " + bean);
			if (success) {
				if (!activity.isDirectConsult) {
					activity.showAgreementFragment();
				} else {
					activity.checkRunningAndConnect(bean);
				}
			} else {
				MessageUtil.showDialog(activity, activity.getString(StringResources.failed_vd_permisison));
			}
		}
	}
}
