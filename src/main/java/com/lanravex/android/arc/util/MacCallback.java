/*
 * Receives a looked-up MAC address, or notice that the lookup failed.
 */
package com.lanravex.android.arc.util;

/**
 * mac address callback.
 */
public interface MacCallback {
	public void onMacAddress(String macAddress);

	public void onFailure();
}
