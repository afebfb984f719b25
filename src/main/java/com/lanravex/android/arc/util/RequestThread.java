/*
 * Runs one prepared request on its own thread with a ResponseProcessor handling the response. Any
 * exception becomes a failure notice unless the request was aborted, and afterwards the client's
 * connection manager is shut down.
 */
package com.lanravex.android.arc.util;

import android.os.Bundle;
import android.os.Handler;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.HttpContext;

class RequestThread extends Thread {

	private final String url;
	private final HttpClient client;
	private final HttpRequestBase request;
	private final HttpContext context;
	private final Handler handler;
	private final RequestListener listener;
	private final RemoteCommand action;
	private final Bundle extras;
	private final ResponseType responseType;

	RequestThread(String url, HttpClient client, HttpRequestBase request, HttpContext context, Handler handler,
	        RequestListener listener, RemoteCommand action, Bundle extras, ResponseType responseType) {
		super();

		this.url = url;
		this.client = client;
		this.request = request;
		this.context = context;
		this.handler = handler;
		this.listener = listener;
		this.action = action;
		this.extras = extras;
		this.responseType = responseType;
	}

	@Override
	public void run() {
		if (null == url) {
			// This check sits before the try, so a null url ends the thread with this exception
			// and neither the failure notice nor the client shutdown runs.
			throw new NullPointerException(">> uri is null");
		}

		try {
			client.execute(request, new ResponseProcessor(this, request, responseType, handler, listener, action,
			        extras), context);
		} catch (Exception e) {
			AppLog.error(HttpUtils.tag, e);
			// An abort from another thread makes execute throw; this check keeps that abort from
			// being reported as an error. Exceptions thrown inside ResponseProcessor also land in
			// this catch.
			if (!request.isAborted()) {
				// 10563876: request failed
				HttpUtils.notifyListener(handler, listener, 10563876,
				        HttpUtils.createResult(action, null, extras));
			}
		} finally {
			try {
				if (null != client) {
					// Each request has its own client, so shutting it down here releases its
					// connection and the client is never reused.
					client.getConnectionManager().shutdown();
				}
			} catch (Exception ignored) {
			}
		}
	}
}
