package com.lanravex.android.arc.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanravex.android.arc.core.bean.VdPermission;

/**
 * Sending side of ICoreCallback, wrapping a remote binder; every call is one-way.
 */
class CoreCallbackProxy implements ICoreCallback {

	private final IBinder binder;

	CoreCallbackProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	private Parcel begin() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(CoreCallbackStub.DESCRIPTOR);
		return data;
	}

	private void send(int code, Parcel data) throws RemoteException {
		try {
			binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
		} finally {
			data.recycle();
		}
	}

	@Override
	public void changedPixelSize(int width, int height, int baseWidth, int baseHeight) throws RemoteException {
		Parcel data = begin();
		data.writeInt(width);
		data.writeInt(height);
		data.writeInt(baseWidth);
		data.writeInt(baseHeight);
		send(1, data);
	}

	@Override
	public void remoteControlConnected() throws RemoteException {
		send(2, begin());
	}

	@Override
	public void rotate() throws RemoteException {
		send(3, begin());
	}

	@Override
	public void shutdown() throws RemoteException {
		send(4, begin());
	}

	@Override
	public void resultVdPermission(boolean resultSuccess, VdPermission vdPermission) throws RemoteException {
		Parcel data = begin();
		data.writeInt(resultSuccess ? 1 : 0);
		data.writeParcelable(vdPermission, 0);
		send(5, data);
	}

	@Override
	public void sendCreateModuleData(int evtCode, String type, String desc) throws RemoteException {
		Parcel data = begin();
		data.writeInt(evtCode);
		data.writeString(type);
		data.writeString(desc);
		send(6, data);
	}

	@Override
	public void shortCutMessage(int messageId) throws RemoteException {
		Parcel data = begin();
		data.writeInt(messageId);
		send(7, data);
	}

	@Override
	public void shortCutUrlMessage(int messageId, String url) throws RemoteException {
		Parcel data = begin();
		data.writeInt(messageId);
		data.writeString(url);
		send(8, data);
	}

	@Override
	public void startDirectScreenBlockUnblock(boolean isBlock) throws RemoteException {
		Parcel data = begin();
		data.writeInt(isBlock ? 1 : 0);
		send(9, data);
	}

	@Override
	public void stopRemoteControl() throws RemoteException {
		send(10, begin());
	}
}
