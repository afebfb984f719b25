package com.lanravex.android.arc.core;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanravex.android.arc.core.bean.VdPermission;

/**
 * Server side of ICore, which the core app's CoreService returns from onBind. Both ends must agree
 * on the descriptor and on the codes 1-16.
 */
public abstract class CoreStub extends Binder implements ICore {

	static final String DESCRIPTOR = "com.lanravex.android.arc.core.ICore";

	public CoreStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * The local object in the same process, a proxy otherwise.
	 */
	public static ICore asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}

		IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
		if (localInterface != null && localInterface instanceof ICore) {
			return (ICore) localInterface;
		}

		return new CoreProxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		if (code == INTERFACE_TRANSACTION) {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		if (code < 1 || code > 16) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(DESCRIPTOR);
		switch (code) {
		case 1:
			registerCallback(CoreCallbackStub.asInterface(data.readStrongBinder()));
			break;
		case 2:
			unregisterCallback(CoreCallbackStub.asInterface(data.readStrongBinder()));
			break;
		case 3:
			startRemoteControl(data.createStringArray());
			break;
		case 4:
			stopRemoteControl();
			break;
		case 5:
			stop();
			break;
		case 6: {
			boolean running = isRunning();
			reply.writeNoException();
			reply.writeInt(running ? 1 : 0);
			return true;
		}
		case 7: {
			boolean flag = data.readInt() != 0;
			Rect rect = data.readInt() != 0 ? Rect.CREATOR.createFromParcel(data) : null;
			setAgreementWaitFlag(flag, rect);
			break;
		}
		case 8:
			changeScreenStatusRef(data.readInt());
			break;
		case 9:
			changedScreenStatus(data.readInt());
			break;
		case 10:
			reConnectClients(data.readString());
			break;
		case 11:
			setPixelSize(data.readInt(), data.readInt(), data.readInt(), data.readInt());
			break;
		case 12:
			controlDestroy(data.readString());
			break;
		case 13:
			grantVdPermission((VdPermission) data.readParcelable(VdPermission.class.getClassLoader()));
			break;
		case 14:
			rotate(data.readInt());
			break;
		case 15: {
			String logs = getDeviceLogs(data.createStringArray(), data.readInt());
			reply.writeNoException();
			reply.writeString(logs);
			return true;
		}
		case 16: {
			int count = getEventMessageStatus();
			reply.writeNoException();
			reply.writeInt(count);
			return true;
		}
		}
		reply.writeNoException();
		return true;
	}
}
