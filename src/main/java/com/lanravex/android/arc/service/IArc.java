/*
 * Calls a client can make on the remote-control service: register and unregister callbacks, read
 * the GSM signal strength, start, mark connected and end a session, change the screen-block
 * status, and control the lock detector. Every method can throw RemoteException when called across
 * processes.
 */
package com.lanravex.android.arc.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IArc extends IInterface {

	public abstract void registerCallback(IArcCallback callback)
			throws RemoteException;

	public abstract int getGsmSignalStrength() throws RemoteException;

	/**
	 * ServiceHandler acts on 3 (unblocked) and 4 (blocked); other values are only stored.
	 */
	public abstract void changeScreenStatus(int status) throws RemoteException;

	public abstract void clearLockPassword(String pkgname)
			throws RemoteException;

	public abstract void setLockPassword(String pkgname, String password)
			throws RemoteException;

	public abstract void startRemoteControl() throws RemoteException;

	public abstract void unregisterCallback(IArcCallback callback)
			throws RemoteException;

	public abstract void endRemoteControl() throws RemoteException;

	public abstract void notifyRemoteControlConnected() throws RemoteException;

	public abstract void stopLockDetector() throws RemoteException;

}
