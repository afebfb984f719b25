/*
 * Calls the service side can make back to a registered client; ArcCallbackProxy sends them and
 * ArcCallbackStub receives them.
 */
package com.lanravex.android.arc.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IArcCallback extends IInterface {

	public abstract void onStatusChanged(int state) throws RemoteException;

	public abstract void onDataChanged(int counter, Map bundleValues)
			throws RemoteException;

}
