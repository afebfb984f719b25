/*
 * When the progress dialog is cancelled, aborts the HTTP request given at construction and then
 * removes itself as the dialog's cancel listener.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 진행 다이얼로그가 취소되면 요청을 중단하고 취소 listener를 해제한다.
 */
class UserSelectCancelListener implements DialogInterface.OnCancelListener {
	final UserSelectActivity activity;
	private final HttpRequestBase request;

	UserSelectCancelListener(UserSelectActivity activity, HttpRequestBase request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		request.abort();
		activity.progressDialog.setOnCancelListener(null);
	}
}
