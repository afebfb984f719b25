/*
 * Methods the app calls on the core service; through CoreProxy each call blocks until the core
 * replies and throws RemoteException when the binder call fails.
 */
package com.lanravex.android.arc.core;

import android.graphics.Rect;
import android.os.IInterface;
import android.os.RemoteException;

import com.lanravex.android.arc.core.bean.VdPermission;

/**
 * Binder contract of the core app's CoreService. Transaction codes are in CoreProxy.
 */
public interface ICore extends IInterface {

	void registerCallback(ICoreCallback callback) throws RemoteException;

	void unregisterCallback(ICoreCallback callback) throws RemoteException;

	/** Starts remote control with the arguments of buildCommandArgs. */
	void startRemoteControl(String[] args) throws RemoteException;

	void stopRemoteControl() throws RemoteException;

	void stop() throws RemoteException;

	boolean isRunning() throws RemoteException;

	/**
	 * The Rect may be null; CoreProxy marks whether one follows with a leading int.
	 */
	void setAgreementWaitFlag(boolean flag, Rect rect) throws RemoteException;

	void changeScreenStatusRef(int screenStatus) throws RemoteException;

	void changedScreenStatus(int screenStatus) throws RemoteException;

	void reConnectClients(String sessionName) throws RemoteException;

	void setPixelSize(int width, int height, int eachRot, int totalRot) throws RemoteException;

	void controlDestroy(String sid) throws RemoteException;

	void grantVdPermission(VdPermission vdPermission) throws RemoteException;

	void rotate(int totalRot) throws RemoteException;

	/**
	 * Package names and a count go in, and the result comes back as a single string read from the
	 * reply.
	 */
	String getDeviceLogs(String[] pkgs, int maxCount) throws RemoteException;

	/** The number of viewers connected to the core. */
	int getEventMessageStatus() throws RemoteException;
}
