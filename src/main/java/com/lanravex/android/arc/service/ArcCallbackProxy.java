/*
 * Sends IArcCallback calls to a callback object in another process. Each method writes the
 * interface token and then its arguments in the order ArcCallbackStub.onTransact reads them, under
 * code 1 or 2, as one-way transactions, so the caller does not wait and gets no reply.
 */
package com.lanravex.android.arc.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class ArcCallbackProxy implements IArcCallback {

	private IBinder binder;

	ArcCallbackProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public void onStatusChanged(int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.lanravex.android.arc.service.IARCCallback");
			data.writeInt(state);
			binder.transact(1, data, null,
					IBinder.FLAG_ONEWAY);
		} finally {
			// Recycling in finally returns the parcel to the pool even when transact throws.
			data.recycle();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onDataChanged(int counter, Map bundleValues)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.lanravex.android.arc.service.IARCCallback");
			data.writeInt(counter);
			// Map values must be types Parcel can write, or the call throws.
			data.writeMap(bundleValues);
			binder.transact(2, data, null, IBinder.FLAG_ONEWAY);
		} finally {
			data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

}
