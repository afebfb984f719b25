/*
 * Turns service callbacks into messages on the app's handler, with the request code as the
 * message's what.
 */
package com.lanravex.android.arc;

import android.os.Message;

import com.lanravex.android.arc.service.ArcCallbackStub;

import java.util.Map;

/**
 * 서비스에서 수신한 콜백을 handler 메시지로 전달한다.
 */
class ServiceCallbackHandler extends ArcCallbackStub {
	final RemoteControlApp app;
	
	ServiceCallbackHandler(RemoteControlApp app) {
		this.app = app;		
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onDataChanged(int requestCode, Map data) {
		// obtainMessage binds the message to app.handler, so sendToTarget delivers the data map as
		// obj on that handler's looper.
		Message msg = app.handler.obtainMessage(requestCode);
		msg.obj = data;
		msg.sendToTarget();		
	}

	@Override
	public void onStatusChanged(int requestCode) {
		app.handler.sendEmptyMessage(requestCode);		
	}
	
	
}
