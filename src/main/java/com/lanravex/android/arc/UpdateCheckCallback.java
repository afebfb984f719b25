/*
 * Turns the update-check response into InitHandler messages. A success status compares the
 * server's appVersionCode with the installed version: newer sends code 5 with the server's main
 * bean, otherwise code 3. Manufacturer-not-supported, failed and parse errors become code 4 with
 * an error text. onError picks the code 4 text by whether a network is connected.
 */
package com.lanravex.android.arc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.RequestListener;
import com.lanravex.android.arc.util.RequestResult;

import org.json.JSONObject;

class UpdateCheckCallback implements RequestListener {

	final InitActivity activity;
	private final PackageInfo packageInfo;
	
	UpdateCheckCallback(InitActivity activity, PackageInfo packageInfo) {
		this.activity = activity;
		this.packageInfo = packageInfo;
	}
	
	@Override
	public void onSuccess(RequestResult result) {
		JSONObject json = (JSONObject) result.data;

		try {
			// A missing result or mainBean key throws JSONException, which the catch below turns
			// into the module-check error.
			String resultStatus = json.getString("result");

			AppLog.debug(InitActivity.LOG_TAG, "[http response] >> " +
					json.toString());
			AppLog.debug(InitActivity.LOG_TAG,
					"result:" + resultStatus);

			// A status other than the three handled here sends no message.
			if (resultStatus.equals("success")) {
				JSONObject mainBean = json.getJSONObject("mainBean");

				AppLog.debug(InitActivity.LOG_TAG, "main app verson : "
						+ mainBean.getInt("appVersionCode"));
				// Server 120 against installed 110 sends code 5; an equal or lower server version
				// sends 3.
				if (mainBean.getInt("appVersionCode") > packageInfo.versionCode) {
					AppLog.debug(InitActivity.LOG_TAG, "update available");

					Message msg = activity.handler
							.obtainMessage(5);
					// The server bean goes along as msg.obj; InitHandler's code 5 branch does not
					// read it.
					msg.obj = mainBean;
					msg.sendToTarget();
				} else { 
					activity.handler.sendEmptyMessage(3);
				}
				
			} else if (resultStatus.equals("notSupportManufacturers")) {
				Message msg = activity.handler.obtainMessage(4);
				msg.obj = String
						.format(activity
								.getString(StringResources.not_support_manufacturers),
								"");
				msg.sendToTarget();
			} else if (resultStatus.equals("failed")) {
				Message msg = activity.handler.obtainMessage(4);
				msg.obj = activity
						.getString(StringResources.mobule_check_error);
				msg.sendToTarget();
			}
		} catch (Exception e) {
			AppLog.error(InitActivity.LOG_TAG, "failed. exception : "	+ e);
			e.printStackTrace();
			Message msg = activity.handler.obtainMessage(4);
			msg.obj = activity.getString(StringResources.mobule_check_error);
			msg.sendToTarget(); 
		}
	}

	@Override
	public void onError(RequestResult result) {
		// A request error with a working connection is the server's; without one, the network's.
		AppLog.error(InitActivity.LOG_TAG, "onFailed");

		ConnectivityManager connManager = (ConnectivityManager) activity.app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		// No active network info counts as disconnected.
		if (networkInfo != null && networkInfo.isConnected()) {
			Message msg = activity.handler
					.obtainMessage(4);
			msg.obj = activity.getString(StringResources.session_connection_failed);
			msg.sendToTarget();
		} else {
			Message msg = activity.handler
					.obtainMessage(4);
			msg.obj = activity.getString(StringResources.network_not_connected);
			msg.sendToTarget();
		}
	}

}
