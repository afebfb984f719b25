package com.lanravex.android.arc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanravex.android.arc.service.ArcStub;
import com.lanravex.android.arc.util.AppLog;

/**
 * 애플리케이션에서 원격 서비스에 연결하고 콜백을 등록하기 위한 ServiceConnection Listener
 */
class RemoteServiceConnection implements ServiceConnection {
	final RemoteControlApp app;

	RemoteServiceConnection(RemoteControlApp app) {
		this.app = app;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The proxy is stored before registering, so remoteService is set even if registration
		// throws.
		app.remoteService = ArcStub.asInterface(service);

		try {
			app.remoteService.registerCallback(app.serviceCallback);
		} catch (RemoteException e) {
			AppLog.error(RemoteControlApp.TAG, e);
		}
		// IArc 4: the service starts its screen on/off receiver and running-time timer.
		app.startServiceRemoteControl();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared on disconnect, so users of remoteService must handle null.
		app.remoteService = null;
	}
};
