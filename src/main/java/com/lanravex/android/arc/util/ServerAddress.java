/*
 * Immutable server endpoint of name, scheme, host and port; toUrl renders it as a base URL.
 */
package com.lanravex.android.arc.util;

/**
 * 서버 접속정보 객체 
 * 
 */
public class ServerAddress {

	private String name;
	private String scheme;
	private String host;
	private int port;
	
	public ServerAddress(String name, String scheme, String host, int port) {
		this.name = name;
		this.scheme = scheme;
		this.host = host;
		this.port = port;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the scheme
	 */
	public String getScheme() {
		return scheme;
	}
	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}
	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	public String toUrl() {
		if (scheme.equals("http") && port == 80 ||
				scheme.equals("https") && port == 443) {
		return scheme + "://" + host;
		} else {
			return scheme + "://" + host + ":" + port;
		}
	}
}
