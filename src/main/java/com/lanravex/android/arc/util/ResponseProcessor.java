/*
 * Handles the HTTP response on the request thread. Status 200 counts as success, and then either
 * no payload or the parsed JSON is sent, depending on the ResponseType. Any other status is
 * reported as a failure. The response itself is returned as the value of HttpClient.execute.
 */
package com.lanravex.android.arc.util;

import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * Implements the raw ResponseHandler type, so handleResponse returns Object.
 */
class ResponseProcessor implements ResponseHandler {

	final RequestThread requestThread;

	private final HttpRequestBase request;
	private final ResponseType responseType;
	private final Handler handler;
	private final RequestListener listener;
	private final RemoteCommand action;
	private final Bundle extras;

	ResponseProcessor(RequestThread requestThread, HttpRequestBase request, ResponseType responseType, Handler handler,
	        RequestListener listener, RemoteCommand action, Bundle data) {
		this.requestThread = requestThread;
		this.request = request;
		this.responseType = responseType;
		this.handler = handler;
		this.listener = listener;
		this.action = action;
		this.extras = data;
	}

	@Override
	public Object handleResponse(HttpResponse response) throws IOException {
		AppLog.debug(HttpUtils.tag,
		        "[http request] url:" + request.getURI().toString() + " responseCode:"
		                + response.getStatusLine().getStatusCode());

		// Only exactly 200 counts as success; 201 or 204 are reported as failures. A null
		// responseType matches neither inner branch, so a 200 response then notifies no one.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			// 10563875: request succeeded
			if (ResponseType.NONE == responseType) {
				HttpUtils.notifyListener(handler, listener, 10563875,
				        HttpUtils.createResult(action, null, extras));

			} else if (ResponseType.JSON == responseType) {
				// readJsonObject returns null on a parse error, so a 200 response with a malformed
				// body is still reported as success, with null data.
				JSONObject responseObj = HttpUtils.readJsonObject(response.getEntity().getContent());
				HttpUtils.notifyListener(handler, listener, 10563875,
				        HttpUtils.createResult(action, responseObj, extras));
			}

		} else {
			// 10563876: request failed
			HttpUtils.notifyListener(handler, listener, 10563876,
			        HttpUtils.createResult(action, null, extras));
		}

		// This becomes the return value of execute, which RequestThread does not read.
		return response;
	}
}
