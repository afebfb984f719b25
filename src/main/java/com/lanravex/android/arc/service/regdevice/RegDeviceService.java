/*
 * Runs the registered device's link to the reg-device server. onStartCommand starts a LoginThread
 * whose socket loop reports through handler messages on the main looper, and handleMessage turns
 * those into the one shared notification and, for a connect request, a confirm dialog. A yes in
 * the dialog sends the start request with this device's id; a RequestResult message for
 * preProcRemoteStart carries the JSON that startSession applies before it starts the relay
 * session. Only one LoginThread is kept at a time: stopLogin closes the old one before a new one
 * starts.
 */
package com.lanravex.android.arc.service.regdevice;

import android.app.Notification;
import android.support.v4.content.LocalBroadcastManager;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.lanravex.android.arc.LayoutIds;
import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.core.model.ArcRequestBean;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.BraceUtils;
import com.lanravex.android.arc.util.PreferenceUtil;
import com.lanravex.android.arc.util.RemoteCommand;
import com.lanravex.android.arc.util.RequestResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Keeps a registered device logged in to the reg-device server at getRegDeviceServer(ctx). The
 * server speaks one text line per message: the device sends "LOGIN id" (answered "OK") and
 * "REMOVE id"; the server sends "CONNECT controlWaitSystemId" when an agent asks for this device.
 * A connect request shows a notice, asks the user, and on yes starts the session through the
 * start request (preProcRemoteStart.do with regDeviceId). Extras: "reLogin" logs in again,
 * "remove" first removes the device from the last server. The local broadcast
 * ACTION_PRIVATE_FINISH stops the service.
 */
public class RegDeviceService extends Service {
	static final String TAG = RegDeviceService.class.getSimpleName();

	public static final String ACTION_PRIVATE_FINISH = "com.lanravex.android.arc.service.regdevic.ACTION_PRIVATE_FINISH";

	/**
	 * One fixed id, so each state notification replaces the previous one instead of stacking.
	 */
	static final int NOTIFICATION_ID = 4513;
	static final int MSG_CONNECTED = 1;
	static final int MSG_DISCONNECTED = 2;
	static final int MSG_CONNECT_REQUEST = 3;
	/** Delay before a dropped login is tried again. */
	static final int RETRY_MILLIS = 5000;

	RemoteControlApp app;
	Handler handler;
	LoginThread loginThread;
	BroadcastReceiver finishReceiver;
	NotificationManager notificationManager;
	AlertDialog confirmDialog;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		app = (RemoteControlApp) getApplicationContext();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Bound to the main looper, so messages posted from LoginThread run handleMessage on the
		// main thread, where the dialog can be shown.
		handler = new Handler(Looper.getMainLooper(), new MessageCallback(this));

		finishReceiver = new FinishReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter(ACTION_PRIVATE_FINISH));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Checked on every start, so a device unregistered since the last start stops the service;
		// with START_NOT_STICKY the system does not restart it.
		if (!RegDeviceHelper.isRegistered(this)) {
			AppLog.info(TAG, "not registered, stop.");
			stopSelf();
			return START_NOT_STICKY;
		}

		// The intent is null when the system restarts a sticky service, and then both flags read
		// as false.
		boolean remove = intent != null && intent.getBooleanExtra("remove", false);
		boolean reLogin = intent != null && intent.getBooleanExtra("reLogin", false);

		AppLog.debug(TAG, "onStartCommand remove:" + remove + " reLogin:" + reLogin);

		// A plain repeat start keeps the running LoginThread; a new one is made only for an extra
		// or when no thread exists.
		if (remove || reLogin || loginThread == null) {
			// Read before the new thread starts, because a successful login overwrites this key
			// with the current server.
			String removeFrom = remove ? PreferenceUtil.getDefaultPreferences(this).getString("lastRegDeviceHostAndPort", null) : null;

			stopLogin();
			loginThread = new LoginThread(this, app.getSettings().getRegDeviceServer(this),
					RegDeviceHelper.getRegisteredDeviceId(this), removeFrom);
			loginThread.start();
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		// The login thread is closed before queued messages are dropped, and the notification is
		// cancelled last, once no pending state message remains to post it again.
		stopLogin();
		handler.removeCallbacksAndMessages(null);
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		notificationManager.cancel(NOTIFICATION_ID);

		super.onDestroy();
	}

	void stopLogin() {
		if (loginThread != null) {
			loginThread.close();
			loginThread = null;
		}
	}

	/**
	 * ticker and content are string resource ids. The title is always the app name, and
	 * NOTIFICATION_ID makes each call replace the shown notification.
	 */
	void notifyState(int ticker, int content) {
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(app.getSmallIconRes()).setWhen(System.currentTimeMillis()).setTicker(getString(ticker))
				.setContentTitle(getString(app.getAppNameRes())).setContentText(getString(content));
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Always returns true, so Handler treats every message as handled here; codes not listed are
	 * ignored.
	 */
	boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CONNECTED:
			notifyState(StringResources.reg_device_notification_connected_ticker,
					StringResources.reg_device_notification_connected_content);
			break;
		case MSG_DISCONNECTED:
			notifyState(StringResources.reg_device_notification_disconnected_ticker,
					StringResources.reg_device_notification_disconnected_content);
			break;
		case MSG_CONNECT_REQUEST:
			notifyState(StringResources.reg_device_notification_execute_ticker,
					StringResources.reg_device_notification_execute_content);
			confirmConnect((String) msg.obj);
			break;
		// Carries a RequestResult; only a preProcRemoteStart result starts a session, and other
		// actions are ignored.
		case 10563875:
			RequestResult result = (RequestResult) msg.obj;
			if (result.action == RemoteCommand.preProcRemoteStart) {
				startSession((JSONObject) result.data);
			}
			break;
		case 10563876:
			// A failed request is only logged; the login connection is left as it is.
			AppLog.error(TAG, "# HTTP REQUEST FAILED " + ((RequestResult) msg.obj).action);
			break;
		}
		return true;
	}

	/**
	 * Asks the user in a system alert dialog whether the agent may connect; yes sends the start
	 * request for the waiting agent.
	 */
	void confirmConnect(String controlWaitSystemId) {
		// Only one dialog is kept: a newer connect request replaces an unanswered one, and its yes
		// then targets the newer controlWaitSystemId.
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(app.getAppNameRes()));
		builder.setView(LayoutInflater.from(this).inflate(LayoutIds.reg_device_start_control, null));
		builder.setPositiveButton(android.R.string.yes, new ConfirmClickListener(this, controlWaitSystemId));
		// No listener for no: the dialog just closes and nothing is sent.
		builder.setNegativeButton(android.R.string.no, null);
		confirmDialog = builder.create();
		// A service has no activity window, so the dialog needs a system window type; API 26 and
		// later require TYPE_APPLICATION_OVERLAY for it.
		confirmDialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		confirmDialog.show();
	}

	void requestStart(String controlWaitSystemId) {
		ArcRequestBean bean = new ArcRequestBean();
		bean.setControlWaitSystemId(controlWaitSystemId);
		bean.setRegDeviceId(RegDeviceHelper.getRegisteredDeviceId(this));

		app.startRemoteRequest(handler, bean);
	}

	/**
	 * The same steps as the accept screen's handling of preProcRemoteStart.do.
	 */
	void startSession(JSONObject json) {
		try {
			// getBoolean and the other getters throw JSONException when a key is missing. The
			// catch below logs it, and any settings applied before the missing key stay changed.
			if (!json.getBoolean("isControlWait")) {
				AppLog.warn(TAG, "agent not waiting.");
				return;
			}

			if (app.isVirtualDisplay()) {
				app.setDeviceName("/virtual_display");
			}

			boolean isLockApplication = json.getBoolean("isLockApplication");
			app.setLockApplication(isLockApplication);
			app.setSatisfactionEnabled(json.getBoolean("isSatisfaction"));
			app.setSilent(false);
			if (isLockApplication) {
				app.getLockAppLoader().setOtherwiseList(json.get("lockAppOtherwiseList").toString());
			}

			app.getSettings().setRelayServerHost(json.getString("relayServerHost"));
			app.getSettings().setRelayServerPort(json.getInt("relayServerPort"));
			// Comes last, so a session starts only after every required key was read without
			// error.
			app.startRemoteSession(BraceUtils.stripBraces(json.getString("controlWaitSystemId")));
		} catch (Exception e) {
			AppLog.error(TAG, e);
		}
	}

	static class MessageCallback implements Handler.Callback {
		final RegDeviceService service;

		MessageCallback(RegDeviceService service) {
			this.service = service;
		}

		@Override
		public boolean handleMessage(Message msg) {
			return service.handleMessage(msg);
		}
	}

	static class FinishReceiver extends BroadcastReceiver {
		final RegDeviceService service;

		FinishReceiver(RegDeviceService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.info(TAG, "finish requested.");
			service.stopSelf();
		}
	}

	/**
	 * Keeps the id of the request this dialog was built for, so the answer goes to that agent.
	 */
	static class ConfirmClickListener implements DialogInterface.OnClickListener {
		final RegDeviceService service;
		final String controlWaitSystemId;

		ConfirmClickListener(RegDeviceService service, String controlWaitSystemId) {
			this.service = service;
			this.controlWaitSystemId = controlWaitSystemId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			service.requestStart(controlWaitSystemId);
		}
	}

	/**
	 * Logs in and reads the server's lines until closed; a dropped connection is tried again
	 * after RETRY_MILLIS.
	 */
	static class LoginThread extends Thread {
		final RegDeviceService service;
		final RegDeviceEndpoint endpoint;
		final String deviceId;
		final String removeFrom;
		/**
		 * Volatile because close sets running and reads socket from the main thread while run uses
		 * both on this thread.
		 */
		volatile boolean running = true;
		volatile Socket socket;

		LoginThread(RegDeviceService service, RegDeviceEndpoint endpoint, String deviceId, String removeFrom) {
			super("RegDeviceLogin");
			this.service = service;
			this.endpoint = endpoint;
			this.deviceId = deviceId;
			this.removeFrom = removeFrom;
		}

		void close() {
			running = false;
			// interrupt wakes the retry sleep, and closeSocket unblocks a readLine, which an
			// interrupt alone does not stop on a socket stream.
			interrupt();
			closeSocket();
		}

		void closeSocket() {
			// Copied to a local, so a concurrent open that replaces the field cannot swap the
			// socket between the null check and close.
			Socket s = socket;
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}

		Socket open(String host, int port) throws IOException {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 10000);
			socket = s;
			return s;
		}

		static Writer writer(Socket s) throws IOException {
			return new OutputStreamWriter(s.getOutputStream(), "UTF-8");
		}

		@Override
		public void run() {
			if (removeFrom != null) {
				try {
					// For "h:7000", values is ["h", "7000"], so the removal connects to host h on
					// port 7000.
					String[] values = removeFrom.split(":");
					Socket s = open(values[0], Integer.parseInt(values[1]));
					Writer out = writer(s);
					out.write("REMOVE " + deviceId + "\n");
					out.flush();
					// The server's one-line answer is only logged; a failed removal is also only
					// logged, and login goes ahead either way.
					AppLog.info(TAG, "removed from " + removeFrom + " >> "
							+ new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine());
				} catch (Exception e) {
					AppLog.error(TAG, e);
				} finally {
					closeSocket();
				}
			}

			// Each pass is one login connection. Leaving the inner read loop, through end of
			// stream or an error, falls through to the retry below.
			while (running) {
				try {
					Socket s = open(endpoint.host, endpoint.port);
					Writer out = writer(s);
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					out.write("LOGIN " + deviceId + "\n");
					out.flush();

					String line = in.readLine();
					// Anything but exactly "OK" is thrown as a refusal and retried like a dropped
					// connection. That includes null, when the server closes at once.
					if (!"OK".equals(line)) {
						throw new IOException("login refused: " + line);
					}
					AppLog.info(TAG, "logged in to " + endpoint.host + ":" + endpoint.port);
					// Recorded only after a successful login, so a later remove extra targets the
					// last server that accepted this device.
					PreferenceUtil.putPreference(service, "lastRegDeviceHostAndPort", endpoint.host + ":" + endpoint.port);
					service.handler.sendEmptyMessage(MSG_CONNECTED);

					while (running && (line = in.readLine()) != null) {
						AppLog.debug(TAG, "server >> " + line);
						if (line.startsWith("CONNECT ")) {
							// "CONNECT abc " gives the id "abc": substring(8) drops the prefix and
							// trim drops the trailing space.
							service.handler.obtainMessage(MSG_CONNECT_REQUEST, line.substring(8).trim()).sendToTarget();
						}
					}
				} catch (Exception e) {
					AppLog.error(TAG, "login connection: " + e);
				} finally {
					closeSocket();
				}

				// After close, running is false and the loop ends without posting
				// MSG_DISCONNECTED.
				if (running) {
					service.handler.sendEmptyMessage(MSG_DISCONNECTED);
					try {
						Thread.sleep(RETRY_MILLIS);
					} catch (InterruptedException e) {
						// An interrupt during the sleep ends the thread instead of reconnecting.
						break;
					}
				}
			}
		}
	}
}
