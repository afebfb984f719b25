/*
 * Immutable pairing of a server address with the registered-device endpoint reached through it;
 * both are fixed at construction.
 */
package com.lanravex.android.arc.util;

import com.lanravex.android.arc.service.regdevice.RegDeviceEndpoint;

/**
 * EndPoint 정보 홀더 클래스.
 * 
 */
public class ServerHolder {

	private RegDeviceEndpoint device;
	
	private ServerAddress address;
	
	public ServerHolder(ServerAddress address, RegDeviceEndpoint device) {
		this.address = address;
		this.device = device;
	}
	
	public ServerAddress getAddress() {
		return address;
	}

	public RegDeviceEndpoint getDevice() {
		return device;
	}
	
}
