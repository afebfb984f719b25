/*
 * Posts every result unfiltered, including null, to the select activity's handler as message 102.
 * Its obj is an Object array holding the result text and the request bean given at construction.
 */
package com.lanravex.android.arc;

import android.os.Message;

import com.lanravex.android.arc.core.callback.ResultCallback;
import com.lanravex.android.arc.core.model.ArcRequestBean;
import com.lanravex.android.arc.util.AppLog;

/**
 * 실행 상태 결과를 요청 정보와 함께 handler로 전달하는 ResultCallback
 */
class UserSelectResultCallback implements ResultCallback {
	final UserSelectActivity activity;
	private final ArcRequestBean vdRequest;

	UserSelectResultCallback(UserSelectActivity activity, ArcRequestBean vdRequest) {
		this.activity = activity;
		this.vdRequest = vdRequest;
	}

	@Override
	public void onResult(String toReport) {
		AppLog.debug(UserSelectActivity.TAG, "running result => " + toReport);
		Message msg = activity.handler.obtainMessage(102);
		msg.obj = new Object[] {toReport, vdRequest};
		msg.sendToTarget();
	}
}
