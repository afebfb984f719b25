/*
 * Plain mutable holder that pairs a host name with a TCP port for one server.
 */
package com.lanravex.android.arc.service.regdevice;

/**
 * Address (host and TCP port) of the reg-device server.
 */
public class RegDeviceEndpoint {
	public String host;
	public int port;

	public RegDeviceEndpoint(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
