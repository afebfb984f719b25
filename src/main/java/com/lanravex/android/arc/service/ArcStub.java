/*
 * Server side of IArc: ArcBinder extends it, and onTransact turns transaction codes 1 to 10 into
 * IArc calls. Each case checks the interface token, reads arguments in the order the client wrote
 * them, runs the method and writes a no-exception marker, then any result. asInterface gives the
 * local object in the same process and an ArcProxy otherwise, so the codes and argument order here
 * must match what the client side writes.
 */
package com.lanravex.android.arc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ArcStub extends Binder implements IArc {

	public ArcStub() {
		attachInterface(this, "com.lanravex.android.arc.service.IARC");
	}

	/**
	 * Cast a Binder object into an ARC interface, generating a proxy if
	 * necessary.
	 */
	public static IArc asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}

		// Finds this object only for a binder in this process that attached the IARC descriptor.
		IInterface localInterface = binder.queryLocalInterface("com.lanravex.android.arc.service.IARC");
		if (localInterface != null && localInterface instanceof IArc) {
			return (IArc) localInterface;
		}

		return new ArcProxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("com.lanravex.android.arc.service.IARC");
			return true;
		case 1:
			// enforceInterface throws SecurityException when the token differs, so a parcel meant
			// for another interface is rejected before any argument is read.
			data.enforceInterface("com.lanravex.android.arc.service.IARC");
			// The callback's binder becomes an IArcCallback through ArcCallbackStub; a null binder
			// gives null, which ArcBinder ignores.
			registerCallback(ArcCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 2:
			data.enforceInterface("com.lanravex.android.arc.service.IARC");
			unregisterCallback(ArcCallbackStub.asInterface(data
					.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 3:
			data.enforceInterface("com.lanravex.android.arc.service.IARC");
			int rssi = getGsmSignalStrength();
			// The no-exception marker precedes the int, so the reader must read the exception
			// status before the value.
			reply.writeNoException();
			reply.writeInt(rssi);
			return true;
		case 4:
			data.enforceInterface("com.lanravex.android.arc.service.IARC");
			startRemoteControl();
			reply.writeNoException();
			return true;
		case 5:
			data.enforceInterface("com.lanravex.android.arc.service.IARC");
			endRemoteControl();
			reply.writeNoException();
			return true;
		case 6:
			data.enforceInterface("com.lanravex.android.arc.service.IARC");
			notifyRemoteControlConnected();
			reply.writeNoException();
			return true;
		case 7:
			data.enforceInterface("com.lanravex.android.arc.service.IARC");
			int screenStatus = data.readInt();
			changeScreenStatus(screenStatus);
			reply.writeNoException();
			return true;
		case 8:
			data.enforceInterface("com.lanravex.android.arc.service.IARC");
			clearLockPassword(data.readString());
			reply.writeNoException();
			return true;
		case 9:
			data.enforceInterface("com.lanravex.android.arc.service.IARC");
			String pkgname = data.readString();
			// Package name first, then password; the writer must use the same order.
			String password = data.readString();
			setLockPassword(pkgname, password);
			reply.writeNoException();
			return true;
		case 10:
			data.enforceInterface("com.lanravex.android.arc.service.IARC");
			stopLockDetector();
			reply.writeNoException();
			return true;
		}
		// Unknown codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
