/*
 * Passes every result, null included and without filtering, to the accept-number activity's
 * handler as message 102. Its obj is an Object array of the result text followed by the request
 * bean given at construction.
 */
package com.lanravex.android.arc;

import android.os.Message;

import com.lanravex.android.arc.core.callback.ResultCallback;
import com.lanravex.android.arc.core.model.ArcRequestBean;
import com.lanravex.android.arc.util.AppLog;

/**
 * 실행 상태 결과를 요청 정보와 함께 handler로 전달하는 ResultCallback
 */
class UserAcceptResultCallback implements ResultCallback {
	final UserAcceptNumActivity activity;
	private final ArcRequestBean vdRequest;
	
	UserAcceptResultCallback(UserAcceptNumActivity activity, ArcRequestBean vdRequest) {
		this.activity = activity;
		this.vdRequest = vdRequest;
	}

	@Override
	public void onResult(String toReport) {
		AppLog.debug(UserAcceptNumActivity.logTag, "running result => " + toReport);

		Message msg = activity.handler.obtainMessage(102);
		msg.obj = new Object[] {toReport, vdRequest};
		msg.sendToTarget();
	}
}
