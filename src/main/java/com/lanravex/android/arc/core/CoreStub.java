/*
 * Abstract binder base for the ICore service side: the constructor registers the object under
 * DESCRIPTOR, and asInterface turns a binder into either a direct reference or a CoreProxy.
 */
package com.lanravex.android.arc.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of the binder the core app's CoreService returns from onBind; asInterface gives the calling
 * side. Both ends must agree on the descriptor and on CoreProxy's codes 1-16.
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
		// A null binder gives null instead of a proxy that would fail on its first call.
		if (binder == null) {
			return null;
		}

		// queryLocalInterface returns the object only when the binder lives in this process and
		// was attached under the same descriptor.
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
}
