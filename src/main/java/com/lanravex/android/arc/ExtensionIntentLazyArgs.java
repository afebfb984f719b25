/*
 * Plain serializable holder of five byte arrays with one getter and one setter each; nothing is
 * checked, and a field left unset stays null.
 */
package com.lanravex.android.arc;

import java.io.Serializable;

/**
 * The look a calling package hands over: launcher, connected and disconnected icons and the
 * portrait and landscape backgrounds, each as PNG bytes. SamsungIntentTask writes it to a file
 * that the main package reads back, so the serialVersionUID stays fixed.
 */
public class ExtensionIntentLazyArgs implements Serializable {
	/**
	 * If this number changes, files written under the old number can no longer be read back and
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Setters store and getters return the array reference itself, so later changes to a passed-in
	 * or returned array are also seen through this object.
	 */
	private byte[] extIconLauncher;
	private byte[] extIconConnected;
	private byte[] extIconDisconnected;
	private byte[] extBgPortrait;
	private byte[] extBgLandscape;

	public byte[] getExtIconLauncher() {
		return extIconLauncher;
	}

	public void setExtIconLauncher(byte[] extIconLauncher) {
		this.extIconLauncher = extIconLauncher;
	}

	public byte[] getExtIconConnected() {
		return extIconConnected;
	}

	public void setExtIconConnected(byte[] extIconConnected) {
		this.extIconConnected = extIconConnected;
	}

	public byte[] getExtIconDisconnected() {
		return extIconDisconnected;
	}

	public void setExtIconDisconnected(byte[] extIconDisconnected) {
		this.extIconDisconnected = extIconDisconnected;
	}

	public byte[] getExtBgPortrait() {
		return extBgPortrait;
	}

	public void setExtBgPortrait(byte[] extBgPortrait) {
		this.extBgPortrait = extBgPortrait;
	}

	public byte[] getExtBgLandscape() {
		return extBgLandscape;
	}

	public void setExtBgLandscape(byte[] extBgLandscape) {
		this.extBgLandscape = extBgLandscape;
	}
}
