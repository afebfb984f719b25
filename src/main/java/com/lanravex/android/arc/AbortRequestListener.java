/*
 * When the connecting dialog is reset, aborts the HTTP request given at construction and then
 * detaches itself by clearing the dialog's reset listener.
 */
package com.lanravex.android.arc;

import org.apache.http.client.methods.HttpRequestBase;

import com.lanravex.android.arc.ui.ResetListener;

/**
 * 진행 중인 요청을 중단하고 연결중 Listener를 해제한다.
 */
class AbortRequestListener implements ResetListener {
	final UserAcceptNumActivity activity;
	private final HttpRequestBase request;
	
	AbortRequestListener(UserAcceptNumActivity activity, HttpRequestBase request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public void onReset() {
		request.abort();
		activity.connectingDialog.setResetListener(null);
	}
}
