/*
 * Sends HTTP GET or POST requests, one new thread per request, and reports the outcome to a
 * RequestListener, a Handler, or both. sendRequestWithTimeout builds a client with
 * createHttpClient, sets the timeouts and the request, then starts a RequestThread. That thread
 * runs the request through a ResponseProcessor, which reads the body and calls notifyListener with
 * a success or failure code and a result from createResult. The returned request lets a caller
 * abort it; an aborted request that throws is not reported as failed.
 */
package com.lanravex.android.arc.util;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpUtils {

	static final String tag = HttpUtils.class.getSimpleName();

	public static HttpClient createHttpClient(String url) {

		try {
			// Parsing the URL first means a malformed url throws here; it is rethrown through
			// sneakyThrow, and the caller's catch turns it into a failure notice.
			URL uri = new URL(url);
			AppLog.debug(tag, "[https] request url >> " + url);

			if (url.toLowerCase().startsWith("https")) {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);

				// URL.getPort returns -1 when no port is given, so 443 is used then.
				int sslPort = (uri.getPort() <= 0 ? 443 : uri.getPort());

				AppLog.debug(tag, "[https] request >> sslPort:" + sslPort);

				SchemeRegistry schReg = new SchemeRegistry();
				// Only the https scheme is registered, bound to this url's port.
				schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), sslPort));
				BasicHttpParams params = new BasicHttpParams();
				SingleClientConnManager mgr = new SingleClientConnManager(params, schReg);
				return new DefaultHttpClient(mgr, params);

			} else {
				AppLog.debug(tag, "[http] request >>");
				HttpClient client = new DefaultHttpClient();
				return client;
			}
		} catch (Throwable e) {
			// rethrow unchanged, checked exceptions included
			throw HttpUtils.<RuntimeException>sneakyThrow(e);
		}

	}

	public static HttpRequestBase sendRequest(Handler handler, RemoteCommand action, ResponseType responseType,
	        String url, List<NameValuePair> params, boolean isPost) {
		// Uses a 30-second timeout, UTF-8 form encoding, no listener and no extras, so results go
		// only to the handler.
		return sendRequestWithTimeout(handler, action, responseType, url, params, isPost, 30000, "utf-8", null, null);
	}

	public static HttpRequestBase sendRequest(Handler handler, RemoteCommand action, ResponseType responseType,
	        String url, List<NameValuePair> params, boolean isPost, Bundle data) {
		// Same as above, but the extras Bundle is passed back in each result.
		return sendRequestWithTimeout(handler, action, responseType, url, params, isPost, 30000, "utf-8", null, data);
	}

	public static HttpRequestBase sendRequestWithTimeout(Handler handler, RemoteCommand action, ResponseType responseType,
	        String url, List<NameValuePair> params, boolean isPost, int timeout, String httpEncodeName,
	        RequestListener listener, Bundle data) {
		HttpRequestBase request;
		HttpClient client;

		try {
			client = createHttpClient(url);
			HttpParams httpParams = client.getParams();
			// The same value in milliseconds is used for both the connect timeout and the read
			// timeout.
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);

			if (isPost) {
				request = new HttpPost(url);

				if (params != null) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, httpEncodeName);
					((HttpPost) request).setEntity(entity);
				}
			} else {

				// For GET, the params are appended as query parameters after any already in the
				// url.
				Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
				if (params != null) {
					for (NameValuePair pair : params) {
						// appendQueryParameter encodes the name and value itself.
						uriBuilder.appendQueryParameter(pair.getName(), pair.getValue());
					}
				}
				request = new HttpGet(uriBuilder.build().toString());
			}

		} catch (Exception e) {
			// Setup failures, such as an unsupported encoding name, are reported on the calling
			// thread, and null is returned, so callers must check for null.
			AppLog.error(tag, e);
			// 10563876: request failed
			notifyListener(handler, listener, 10563876, createResult(action, null, data));
			return null;
		}
		// The thread runs the request and shuts down this client when it ends; a null context
		// makes execute use the client's default context.
		RequestThread thread = new RequestThread(url, client, request, null, handler, listener, action, data,
		        responseType);
		thread.start();

		return request;
	}

	/**
	 * Reads the whole stream, decodes it as UTF-8, trims it and parses it. Returns null on any
	 * read or parse error, and always closes the stream.
	 */
	public static JSONObject readJsonObject(InputStream is) {
		try {
			// The bytes are decoded once at the end, so a character split between reads stays whole.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = is.read(b)) != -1;) {
				bytes.write(b, 0, n);
			}
			JSONObject jsonObj = new JSONObject(bytes.toString("UTF-8").trim());
			return jsonObj;

		} catch (Exception e) {
			AppLog.error(tag, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Pairs the command and its payload with the caller's extras, so a receiver can tell which
	 * request the result belongs to.
	 */
	static RequestResult createResult(RemoteCommand action, Object data, Bundle extras) {
		RequestResult result = new RequestResult();
		result.action = action;
		result.data = data;
		result.extras = extras;
		return result;
	}

	/**
	 * The listener runs first on the calling thread, which for network results is the request
	 * thread. The message is then delivered on the handler's own thread. Codes other than the two
	 * handled here reach only the handler.
	 */
	static void notifyListener(Handler handler, RequestListener listener, int what, RequestResult result) {
		if (null != listener) {
			switch (what) {
			case 10563875: // request succeeded
				listener.onSuccess(result);
				break;
			case 10563876: // request failed
				listener.onError(result);
				break;
			}
		}
		if (null != handler) {
			Message msg = handler.obtainMessage(what);
			msg.obj = result;
			msg.sendToTarget();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
