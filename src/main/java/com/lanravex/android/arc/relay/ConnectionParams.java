package com.lanravex.android.arc.relay;

import java.nio.ByteOrder;

/**
 * Where a relay connection goes, the byte order of its packets, and its connect and read timeout.
 */
public class ConnectionParams {

	public String host;
	public int port;
	public ByteOrder byteOrder;
	public int timeoutMillis;

	public static ConnectionParams create(String host, int port, ByteOrder byteOrder) {
		ConnectionParams params = new ConnectionParams();
		params.host = host;
		params.port = port;
		params.byteOrder = byteOrder;
		return params;
	}
}
