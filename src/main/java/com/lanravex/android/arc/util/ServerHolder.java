package com.lanravex.android.arc.util;

import com.lanravex.android.arc.service.regdevice.RegDeviceEndpoint;

/**
 * EndPoint 정보 홀더 클래스.
 * 
 */
public class ServerHolder {

	/**
	 * Nothing in this class assigns these fields; both default to null.
	 */
	private RegDeviceEndpoint device;
	
	private ServerAddress address;
	
	public ServerAddress getAddress() {
		return address;
	}

	public RegDeviceEndpoint getDevice() {
		return device;
	}
	
}
