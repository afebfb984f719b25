/*
 * Wraps a remote IBinder and turns each ICore method into one transaction: begin writes the
 * interface token into a pooled Parcel, the method adds its arguments, and call sends them under a
 * fixed code and returns the reply. call always recycles the data parcel, and every reply is
 * recycled either by callVoid or by the method that reads its result. Argument order and codes
 * have to match the core's receiving side exactly.
 */
package com.lanravex.android.arc.core;

import android.graphics.Rect;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanravex.android.arc.core.bean.VdPermission;

/**
 * Calling side of ICore across processes; the core app answers the codes 1-16.
 */
class CoreProxy implements ICore {

	private final IBinder binder;

	CoreProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	private Parcel begin() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(CoreStub.DESCRIPTOR);
		return data;
	}

	/** Sends data under code and returns the reply after its exception header; the caller recycles it. */
	private Parcel call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			// Flags 0 makes this a two-way call, so the calling thread waits until the core
			// returns.
			binder.transact(code, data, reply, 0);
			// readException rethrows any exception the remote side wrote into the reply, so remote
			// failures come out here as exceptions.
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	private void callVoid(int code, Parcel data) throws RemoteException {
		call(code, data).recycle();
	}

	@Override
	public void registerCallback(ICoreCallback callback) throws RemoteException {
		Parcel data = begin();
		// A null callback is sent as a null binder rather than failing on this side.
		data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		callVoid(1, data);
	}

	@Override
	public void unregisterCallback(ICoreCallback callback) throws RemoteException {
		Parcel data = begin();
		data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		callVoid(2, data);
	}

	@Override
	public void startRemoteControl(String[] args) throws RemoteException {
		Parcel data = begin();
		data.writeStringArray(args);
		callVoid(3, data);
	}

	@Override
	public void stopRemoteControl() throws RemoteException {
		callVoid(4, begin());
	}

	@Override
	public void stop() throws RemoteException {
		callVoid(5, begin());
	}

	@Override
	public boolean isRunning() throws RemoteException {
		Parcel reply = call(6, begin());
		try {
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
		}
	}

	@Override
	public void setAgreementWaitFlag(boolean flag, Rect rect) throws RemoteException {
		Parcel data = begin();
		// The flag goes as an int, followed by 1 and the Rect's fields or by a single 0, so the
		// receiver can tell a null rect apart.
		data.writeInt(flag ? 1 : 0);
		if (rect != null) {
			data.writeInt(1);
			rect.writeToParcel(data, 0);
		} else {
			data.writeInt(0);
		}
		callVoid(7, data);
	}

	@Override
	public void changeScreenStatusRef(int screenStatus) throws RemoteException {
		Parcel data = begin();
		data.writeInt(screenStatus);
		callVoid(8, data);
	}

	@Override
	public void changedScreenStatus(int screenStatus) throws RemoteException {
		Parcel data = begin();
		data.writeInt(screenStatus);
		callVoid(9, data);
	}

	@Override
	public void reConnectClients(String sessionName) throws RemoteException {
		Parcel data = begin();
		data.writeString(sessionName);
		callVoid(10, data);
	}

	@Override
	public void setPixelSize(int width, int height, int eachRot, int totalRot) throws RemoteException {
		Parcel data = begin();
		data.writeInt(width);
		data.writeInt(height);
		data.writeInt(eachRot);
		data.writeInt(totalRot);
		callVoid(11, data);
	}

	@Override
	public void controlDestroy(String sid) throws RemoteException {
		Parcel data = begin();
		data.writeString(sid);
		callVoid(12, data);
	}

	@Override
	public void grantVdPermission(VdPermission vdPermission) throws RemoteException {
		Parcel data = begin();
		// writeParcelable writes the class name before the fields, so the receiving side needs
		// VdPermission on its class path to rebuild it.
		data.writeParcelable(vdPermission, 0);
		callVoid(13, data);
	}

	@Override
	public void rotate(int totalRot) throws RemoteException {
		Parcel data = begin();
		data.writeInt(totalRot);
		callVoid(14, data);
	}

	@Override
	public String getDeviceLogs(String[] pkgs, int maxCount) throws RemoteException {
		Parcel data = begin();
		data.writeStringArray(pkgs);
		data.writeInt(maxCount);
		Parcel reply = call(15, data);
		try {
			return reply.readString();
		} finally {
			reply.recycle();
		}
	}

	@Override
	public int getEventMessageStatus() throws RemoteException {
		Parcel reply = call(16, begin());
		try {
			return reply.readInt();
		} finally {
			reply.recycle();
		}
	}
}
