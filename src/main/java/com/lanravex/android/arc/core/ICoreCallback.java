/*
 * Methods the core calls back into the app; CoreCallbackStub decodes each incoming transaction and
 * calls the matching method, which a subclass implements.
 */
package com.lanravex.android.arc.core;

import android.os.IInterface;
import android.os.RemoteException;

import com.lanravex.android.arc.core.bean.VdPermission;

/**
 * Callbacks from the core app. Transaction codes are in CoreCallbackStub.onTransact; all are
 * one-way.
 */
public interface ICoreCallback extends IInterface {

	void changedPixelSize(int width, int height, int baseWidth, int baseHeight) throws RemoteException;

	void remoteControlConnected() throws RemoteException;

	void rotate() throws RemoteException;

	void shutdown() throws RemoteException;

	/**
	 * resultSuccess arrives as an int, nonzero meaning true, and vdPermission is read with
	 * VdPermission's class loader.
	 */
	void resultVdPermission(boolean resultSuccess, VdPermission vdPermission) throws RemoteException;

	void sendCreateModuleData(int evtCode, String type, String desc) throws RemoteException;

	void shortCutMessage(int messageId) throws RemoteException;

	void shortCutUrlMessage(int messageId, String url) throws RemoteException;

	/**
	 * isBlock is decoded from an int, nonzero meaning true.
	 */
	void startDirectScreenBlockUnblock(boolean isBlock) throws RemoteException;

	void stopRemoteControl() throws RemoteException;
}
