/*
 * Marshals each IArc method into a Binder transaction. begin writes the interface token, the
 * method writes its arguments, and call sends the numbered transaction and rethrows any exception
 * the remote side wrote into the reply. call always recycles the data parcel, and every reply is
 * recycled exactly once by whichever side holds it.
 */
package com.lanravex.android.arc.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of IArc across processes, with the codes of ArcStub.onTransact.
 */
class ArcProxy implements IArc {

	private IBinder binder;

	ArcProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	/**
	 * Sends code with the descriptor and the arguments written to data, then reads the exception
	 * header; the reply is returned for a result and must be recycled by the caller.
	 */
	private Parcel call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			binder.transact(code, data, reply, 0);
			// readException throws when the remote side reported an exception, so a failed call
			// never reaches the return below.
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			// Only the error path recycles reply here; on success the caller owns it and must
			// recycle it.
			reply.recycle();
			throw e;
		} finally {
			// The data parcel is finished with either way, so it is always released here, and
			// callers never touch it after call.
			data.recycle();
		}
	}

	private Parcel begin() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken("com.lanravex.android.arc.service.IARC");
		return data;
	}

	@Override
	public void registerCallback(IArcCallback callback) throws RemoteException {
		Parcel data = begin();
		// A null callback is sent as a null binder instead of failing here.
		data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		call(1, data).recycle();
	}

	@Override
	public void unregisterCallback(IArcCallback callback) throws RemoteException {
		Parcel data = begin();
		data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		call(2, data).recycle();
	}

	@Override
	public int getGsmSignalStrength() throws RemoteException {
		Parcel reply = call(3, begin());
		try {
			// The result is read before the finally recycles the reply.
			return reply.readInt();
		} finally {
			reply.recycle();
		}
	}

	@Override
	public void startRemoteControl() throws RemoteException {
		call(4, begin()).recycle();
	}

	@Override
	public void endRemoteControl() throws RemoteException {
		call(5, begin()).recycle();
	}

	@Override
	public void notifyRemoteControlConnected() throws RemoteException {
		call(6, begin()).recycle();
	}

	@Override
	public void changeScreenStatus(int status) throws RemoteException {
		Parcel data = begin();
		data.writeInt(status);
		call(7, data).recycle();
	}

	@Override
	public void clearLockPassword(String pkgname) throws RemoteException {
		Parcel data = begin();
		data.writeString(pkgname);
		call(8, data).recycle();
	}

	@Override
	public void setLockPassword(String pkgname, String password) throws RemoteException {
		Parcel data = begin();
		data.writeString(pkgname);
		data.writeString(password);
		call(9, data).recycle();
	}

	@Override
	public void stopLockDetector() throws RemoteException {
		call(10, begin()).recycle();
	}
}
