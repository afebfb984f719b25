/*
 * Serves IArc calls for ARCService. Session start, end and connect, and screen-status changes, are
 * posted to service.handler as messages, so they run on the handler's thread rather than the
 * binder thread; the signal read and callback registration act directly. The lock methods work on
 * service.lockDetector directly and need it to exist, which holds only after a connect with
 * locking enabled and before remoteControlEnd.
 */
package com.lanravex.android.arc.service;

import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;

class ArcBinder extends ArcStub {

	final ARCService service;

	ArcBinder(ARCService service) {
		this.service = service;
	}

	@Override
	public int getGsmSignalStrength() {
		return service.gsmSignalStrength;
	}

	@Override
	public void changeScreenStatus(int status) throws RemoteException {
		final Message message = service.handler
				.obtainMessage(ARCService.HANDLE_CHANGE_SCREEN_STATUS);
		// Boxed to Integer; ServiceHandler casts obj back to Integer.
		message.obj = status;
		message.sendToTarget();
	}

	@Override
	public void registerCallback(IArcCallback callback) throws RemoteException {
		// Null callbacks, which ArcStub produces for a null binder, are ignored.
		if (callback != null) {
			service.callbacks.register(callback);
		}
	}

	@Override
	public void clearLockPassword(String pkgname) throws RemoteException {
		service.lockDetector.currentPackage = null;
		service.lockDetector.skippedPackage = null;
	}

	@Override
	public void setLockPassword(String pkgname, String password)
			throws RemoteException {
		service.lockDetector.currentPackage = null;
		// The package is stored as skipped before the success broadcast and before
		// onForegroundChanged runs for it.
		service.lockDetector.skippedPackage = pkgname;

		service.sendBroadcast(new Intent(
				"com.lanravex.android.arc.LOCKER_PASSWORD_SUCCESS"));

		service.lockDetector.onForegroundChanged(pkgname);
	}

	@Override
	public void startRemoteControl() throws RemoteException {
		service.handler
				.sendEmptyMessage(ARCService.HANDLE_REMOTE_CONTROL_START);
	}

	@Override
	public void unregisterCallback(IArcCallback callback)
			throws RemoteException {
		if (callback != null) {
			service.callbacks.unregister(callback);
		}
	}

	@Override
	public void endRemoteControl() throws RemoteException {
		service.handler.sendEmptyMessage(ARCService.HANDLE_REMOTE_CONTROL_END);
	}

	@Override
	public void notifyRemoteControlConnected() throws RemoteException {
		service.handler
				.sendEmptyMessage(ARCService.HANDLE_REMOTE_CONTROL_CONNECTED);
	}

	@Override
	public void stopLockDetector() throws RemoteException {
		service.lockDetector.destroy();
	}

}
