/*
 * Receiving side of IArcCallback: a subclass implements onStatusChanged and onDataChanged, and
 * onTransact decodes codes 1 and 2 written by ArcCallbackProxy into those calls. asInterface
 * returns the object itself when it lives in the same process and wraps any other binder in a
 * proxy.
 */
package com.lanravex.android.arc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

public abstract class ArcCallbackStub extends Binder implements IArcCallback {

	public ArcCallbackStub() {
		// Registers this object under the descriptor, so queryLocalInterface in the same process
		// finds it and asInterface skips the proxy.
		attachInterface(this, "com.lanravex.android.arc.service.IARCCallback");
	}

	/**
	 * Cast a Binder object into an ARC Callback interface, generating a proxy
	 * if necessary.
	 */
	public static IArcCallback asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}

		IInterface localInterface = binder
				.queryLocalInterface("com.lanravex.android.arc.service.IARCCallback");
		if (localInterface != null && localInterface instanceof IArcCallback) {
			return (IArcCallback) localInterface;
		}

		return new ArcCallbackProxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Replies with the descriptor so a caller can check which interface this binder serves.
		case INTERFACE_TRANSACTION:
			reply.writeString("com.lanravex.android.arc.service.IARCCallback");
			return true;
		case 1:
			data.enforceInterface("com.lanravex.android.arc.service.IARCCallback");
			int state = data.readInt();
			onStatusChanged(state);
			return true;
		case 2:
			data.enforceInterface("com.lanravex.android.arc.service.IARCCallback");
			int counter = data.readInt();
			// The class loader is used to load any Parcelable values in the map.
			HashMap map = data.readHashMap(getClass().getClassLoader());
			onDataChanged(counter, map);
			return true;
		}
		// Unknown codes fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
