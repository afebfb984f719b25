/*
 * Binder base class that turns incoming ICoreCallback transactions into calls on its own abstract
 * methods, which a subclass implements. The constructor attaches the object under DESCRIPTOR so
 * queryLocalInterface can find it in the same process. onTransact checks the interface token, then
 * reads the arguments in the order the caller wrote them.
 */
package com.lanravex.android.arc.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanravex.android.arc.core.bean.VdPermission;

/**
 * Receiving side of ICoreCallback. Calls arrive one-way, so nothing is written to reply.
 */
public abstract class CoreCallbackStub extends Binder implements ICoreCallback {

	static final String DESCRIPTOR = "com.lanravex.android.arc.core.ICoreCallback";

	public CoreCallbackStub() {
		attachInterface(this, DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// INTERFACE_TRANSACTION is the framework's descriptor query and is answered with
		// DESCRIPTOR.
		if (code == INTERFACE_TRANSACTION) {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		// Codes outside 1-10 go to Binder's default handling, which reports unknown codes as not
		// handled.
		if (code < 1 || code > 10) {
			return super.onTransact(code, data, reply, flags);
		}
		// enforceInterface throws SecurityException if the token written by the caller is not
		// DESCRIPTOR.
		data.enforceInterface(DESCRIPTOR);
		switch (code) {
		case 1:
			changedPixelSize(data.readInt(), data.readInt(), data.readInt(), data.readInt());
			break;
		case 2:
			remoteControlConnected();
			break;
		case 3:
			rotate();
			break;
		case 4:
			shutdown();
			break;
		case 5: {
			// Booleans travel as ints, with any nonzero value meaning true.
			boolean success = data.readInt() != 0;
			resultVdPermission(success, (VdPermission) data.readParcelable(VdPermission.class.getClassLoader()));
			break;
		}
		case 6:
			sendCreateModuleData(data.readInt(), data.readString(), data.readString());
			break;
		case 7:
			shortCutMessage(data.readInt());
			break;
		case 8:
			shortCutUrlMessage(data.readInt(), data.readString());
			break;
		case 9:
			startDirectScreenBlockUnblock(data.readInt() != 0);
			break;
		case 10:
			stopRemoteControl();
			break;
		}
		return true;
	}
}
