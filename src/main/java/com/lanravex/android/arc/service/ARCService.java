/*
 * Runs a remote-control session as a foreground service: an ongoing status notification, a
 * separate screen-block notification, a status overlay, a once-a-second running-time update and an
 * optional lock detector. Clients bind through ArcBinder, whose session calls are posted to
 * ServiceHandler, so start, connect, end and screen-status changes run on the thread that created
 * the handler. The expected order is onStartCommand (foreground with a connecting notification),
 * then remoteControlStart (screen receiver, signal listening, timer), then remoteControlConnected
 * (overlay, notifications, lock detector), then remoteControlEnd, which releases all of it and
 * also runs from onDestroy.
 */
package com.lanravex.android.arc.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.lanravex.android.arc.DirectScreenBlockUnblockActivity;
import com.lanravex.android.arc.DrawableResourceIds;
import com.lanravex.android.arc.LayoutIds;
import com.lanravex.android.arc.NotificationControlActivity;
import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.locker.LockerManager;
import com.lanravex.android.arc.util.ActivityHelper;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.PreferenceUtil;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ARCService extends Service {

	/**
	 * Id of the main ongoing notification that startForeground uses; remoteControlEnd and
	 * stopForegroundCompat cancel it.
	 */
	public static final int FOREGROUND_NOTIFICATION_ID = 3312;
	/**
	 * Id of the separate screen-block notification posted by changeScreenBlockNotification.
	 */
	public static final int FOREGROUND_NOTIFICATION_SB_ID = 3412;

	/**
	 * Broadcast by ServiceHandler right after it has run the matching start, end or connected
	 * step.
	 */
	public static final String ACTION_REMOTE_CONTROL_START = "com.lanravex.android.arc.service.ACTION_REMOTE_CONTROL_START";
	public static final String ACTION_REMOTE_CONTROL_END = "com.lanravex.android.arc.service.ACTION_REMOTE_CONTROL_END";
	public static final String ACTION_REMOTE_CONTROL_CONNECTED = "com.lanravex.android.arc.service.ACTION_REMOTE_CONTROL_CONNECTED";

	/**
	 * Message what codes handled by ServiceHandler; ArcBinder posts the first four, and the fifth
	 * is public so it can be used outside this package.
	 */
	static final int HANDLE_REMOTE_CONTROL_START = 1;
	static final int HANDLE_REMOTE_CONTROL_END = 2;
	static final int HANDLE_REMOTE_CONTROL_CONNECTED = 3;
	static final int HANDLE_CHANGE_SCREEN_STATUS = 4;
	public static final int HANDLE_OVERLAY_SHOW_BLOCK_OFF_DIALOG = 5;

	/**
	 * Running-time ticks in seconds: the first runs one second after timerStart, and each next one
	 * runs one second after the previous run ends (fixed delay, not fixed rate).
	 */
	private static final long RUNNIG_TIME_START_DELAY = 1;
	private static final long RUNNIG_TIME_PERIOD = 1;

	static final String tag = ARCService.class.getSimpleName();

	// 전역 Application 객체
	RemoteControlApp app;
	/**
	 * A ServiceHandler built in onCreate, so it uses the looper of the service's main thread;
	 * binder threads post to it instead of touching session state directly.
	 */
	Handler handler;

	ActivityManager activityManager;
	WindowManager windowManager;

	NotificationManager notifiManager;
	Notification.Builder baseBuilder;
	Notification.Builder sbBuilder;

	Bitmap extIconConnected;
	Bitmap extIconDisconnected;

	/**
	 * Current status overlay, or null outside a connected session; type 1 pairs with screen status
	 * 3 and type 2 with status 4, and a type change replaces the object rather than updating it.
	 */
	StatusOverlay rTextOverlayView;
	ScheduledExecutorService runningTimeExecutor;
	RunningTimeTask runningTimeTask;

	/**
	 * Clients' IArcCallback objects, added and removed through ArcBinder.
	 */
	RemoteCallbackList callbacks;
	BroadcastReceiver receiver;

	public int wifiSignalStrength;
	/**
	 * Last GSM signal strength written by PhoneSignalListener and returned by
	 * ArcBinder.getGsmSignalStrength; 0 until the first report.
	 */
	public int gsmSignalStrength;

	PhoneSignalListener phoneStateLietener;
	TelephonyManager telephonyManager;

	boolean isRPenModeOn;

	/**
	 * Last status passed to changeScreenStatus: 3 unblocked, 4 blocked, 0 before any call.
	 * ScreenStateReceiver skips lock-detector work while it is 4.
	 */
	int screenStatus;

	/**
	 * The single binder that onBind returns to every client.
	 */
	private final ArcStub arcBinder = new ArcBinder(this);

	/**
	 * Null until a connect with app.isLockApplication() true, and reset to null by
	 * remoteControlEnd; ArcBinder's lock methods dereference it.
	 */
	LockerManager lockDetector;

	String appName;

	/**
	 * Last built main notification; null tells handleCommand to build a connecting one.
	 */
	Notification notification;

	@Override
	public void onCreate() {
		super.onCreate();

		AppLog.debug(tag, "# onCreate");

		// The cast only succeeds when the manifest's application class is RemoteControlApp.
		app = (RemoteControlApp) getApplicationContext();

		handler = new ServiceHandler(this);

		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		callbacks = new RemoteCallbackList();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateLietener = new PhoneSignalListener(this);
		// Listening starts here and at each remoteControlStart, and stops in remoteControlEnd. Only
		// the GSM strength is recorded.
		telephonyManager.listen(phoneStateLietener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		// With no lazy args both icons stay null, and genNotification then sets no large icon;
		// decodeByteArray returns null for bytes it cannot decode.
		extIconConnected = (app.getLazyArgs() == null) ? null
				: BitmapFactory.decodeByteArray(app.getLazyArgs()
						.getExtIconConnected(), 0, app.getLazyArgs()
						.getExtIconConnected().length);
		extIconDisconnected = (app.getLazyArgs() == null) ? null
				: BitmapFactory.decodeByteArray(app.getLazyArgs()
						.getExtIconDisconnected(), 0, app.getLazyArgs()
						.getExtIconDisconnected().length);

		SharedPreferences preferences = PreferenceUtil
				.getDefaultPreferences(this);

		// A stored extAppName overrides the app name resource as the notification title.
		appName = preferences.getString("extAppName", null);
		if (appName == null) {
			appName = getString(app.getAppNameRes());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AppLog.debug(tag, "# onDestroy");

		// A session still running as the service goes releases what it holds here.
		remoteControlEnd();
		// stopForeground(true) also removes the foreground notification.
		stopForegroundCompat();
	}

	/**
	 * Only logs; onStartCommand does the work.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		AppLog.debug(tag, "# onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.debug(tag, "# onStartCommand");
		handleCommand();
		// Not sticky: if the process is killed, the system does not recreate the service until it
		// is started again.
		return START_NOT_STICKY;
	}

	private void handleCommand() {
		// An existing notification is reused, so a start command after connect keeps the connected
		// notification; remoteControlEnd clears it, so the next session starts with the connecting
		// one.
		if (notification == null) {
			genNotification(getString(StringResources.remote_control_connecting_msg), app.getConnectingIconRes());
		}
		startForegroundCompat(FOREGROUND_NOTIFICATION_ID, notification);
	}
	
	/**
	 * Does nothing until startSupport has created the task. Each call makes a new single-thread
	 * executor, and timerStop is what shuts one down and drops it.
	 */
	final void timerStart() {
		if (runningTimeTask != null) {
			runningTimeExecutor = Executors.newSingleThreadScheduledExecutor();
			runningTimeExecutor.scheduleWithFixedDelay(runningTimeTask,
					RUNNIG_TIME_START_DELAY, RUNNIG_TIME_PERIOD,
					TimeUnit.SECONDS);
		}
	}

	final void timerStop() {
		if (runningTimeExecutor != null) {
			// shutdown lets a tick already in progress finish but cancels further periodic runs.
			runningTimeExecutor.shutdown();
			runningTimeExecutor = null;
		}
	}

	/**
	 * Called through HANDLE_REMOTE_CONTROL_START; the overlay and connected notifications come
	 * later, from remoteControlConnected.
	 */
	final void remoteControlStart() {
		AppLog.debug(tag, "[called remoteControlStart]");

		registMainBrodcastReceiver();
		telephonyManager.listen(phoneStateLietener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		startSupport();
	}

	final void remoteControlEnd() {
		AppLog.debug(tag, "[called remoteControlEnd]");

		// Each release is null-checked, so this also runs when no session was started, as when
		// called from onDestroy.
		if (rTextOverlayView != null) {
			rTextOverlayView.dismiss();
			rTextOverlayView = null;
		}

		timerStop();
		notifiManager.cancel(FOREGROUND_NOTIFICATION_ID);
		notifiManager.cancel(FOREGROUND_NOTIFICATION_SB_ID);

		// Cleared so the next handleCommand builds a fresh connecting notification.
		notification = null;

		// 서비스 해제; the next connect makes a new one.
		if (lockDetector != null) {
			lockDetector.destroy();
			lockDetector = null;
		}

		// 이벤트 해제
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		// Undoes the listen call made in onCreate or remoteControlStart.
		telephonyManager.listen(phoneStateLietener,
				PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Each connect replaces the overlay with a type-1 one, rebuilds the main notification with the
	 * connected icon and resets the screen-block notification to the unblocked state.
	 */
	final void remoteControlConnected() {
		AppLog.debug(tag, "[called remoteControlConnected]");

		if (rTextOverlayView != null) {
			rTextOverlayView.dismiss();
		}

		rTextOverlayView = new StatusOverlay(this, handler,
				LayoutIds.remote_control_overlay, 1);
		rTextOverlayView.updateVisibility();

		// Sent in addition to ACTION_REMOTE_CONTROL_CONNECTED, which ServiceHandler broadcasts
		// after this method returns.
		sendBroadcast(new Intent("com.lanravex.android.arc.REMOTE_CONTROL_CONNECTED"));

		// genNotification only builds; changeNotificationView then sets the title and text again
		// and posts the result under the foreground id.
		genNotification(getString(StringResources.remote_control_connected_msg), app.getConnectedIconRes());
		changeNotificationView(appName, getString(StringResources.remote_control_connected_msg));

		// The lock detector is created only when relay is enabled; later connects of the same
		// session reuse it.
		if (lockDetector == null && app.isLockApplication()) {
			lockDetector = new LockerManager(this);
		}
		
		genScreenBlockNotification();
	}

	// 화면 상태가 변경될때 수행될 Broadcast 등록.
	private void registMainBrodcastReceiver() {
		// A new receiver on each call; remoteControlEnd unregisters it and clears the field.
		receiver = new ScreenStateReceiver(this);
		// SCREEN ON/OFF 변경 이벤트 등록
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receiver, filter);
	}

	private void startSupport() {
		// The running-time timer; the screen on/off receiver stops and restarts it.
		runningTimeTask = new RunningTimeTask();
		// run reads these fields, so they are set before timerStart schedules the task.
		runningTimeTask.app = app;
		runningTimeTask.service = this;
		timerStart();
	}

	public RemoteControlApp getARCApplication() {
		return app;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return arcBinder;
	}

	/**
	 * Does nothing before genNotification has created baseBuilder. It edits the shared builder, so
	 * later builds keep this title and text; RunningTimeTask calls it on every tick with the
	 * elapsed time.
	 */
	public void changeNotificationView(String title, String text) {
		if (baseBuilder != null) {
			baseBuilder.setTicker(title).setWhen(System.currentTimeMillis()).setContentTitle(title)
					.setContentText(text);

			notification = baseBuilder.build();
			notifiManager.notify(FOREGROUND_NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Builds, but does not post, a new main notification; the caller posts it through
	 * startForegroundCompat or changeNotificationView.
	 */
	private void genNotification(String msg, int icon) {
		final Intent activityIntent = new Intent(this,
				NotificationControlActivity.class);
		// The PendingIntent uses request code 3313, so it stays apart from the screen-block
		// notification's 3413.
		// Type 3 opens the chat, where the session is ended; without chat, type 4 asks to end it.
		activityIntent.putExtra("type", app.getSettings().isChatEnabled() ? 3 : 4);
		PendingIntent notiContentIntent = ActivityHelper
				.getActivityPendingIntent(this,
						FOREGROUND_NOTIFICATION_ID + 1, activityIntent);

		baseBuilder = new Notification.Builder(this);
		baseBuilder
				.setSmallIcon(icon)
				.setContentIntent(notiContentIntent)
				.setOngoing(true)
				.setWhen(System.currentTimeMillis())
				.setTicker(msg)
				.setContentTitle(appName)
				.setContentText(msg)
				.setWhen(new Date().getTime())
				.setDefaults(Notification.DEFAULT_LIGHTS);

		// The connected bitmap is chosen only when the icon equals app.getConnectedIconRes(), which
		// is the value remoteControlConnected passes. Every other icon gets the disconnected
		// bitmap.
		if (extIconConnected != null || extIconDisconnected != null) {
			if (icon == app.getConnectedIconRes())
				baseBuilder.setLargeIcon(extIconConnected);
			else
				baseBuilder.setLargeIcon(extIconDisconnected);
		}

		notification = baseBuilder.build();
	}

	/**
	 * Posts the screen-block notification. Callers pass sbBuilder itself as builder, so the
	 * settings made on builder are what sbBuilder.build() posts; while sbBuilder is null, before
	 * the first connect, nothing is posted.
	 */
	public void changeScreenBlockNotification(Notification.Builder builder,
			int status, int ic, String ticker, String msg, String text) {
		if (sbBuilder != null) {
			Intent activityIntent = new Intent(this,
					DirectScreenBlockUnblockActivity.class);

			// Status 3 puts on=true in the tap intent and 4 puts on=false; any other value adds no
			// extra.
			if (status == 3) {
				activityIntent.putExtra("on", true);
			} else if (status == 4) {
				activityIntent.putExtra("on", false);
			}

			builder.setContentIntent(
					ActivityHelper.getActivityPendingIntent(
							this,
							FOREGROUND_NOTIFICATION_SB_ID + 1,
							activityIntent))
					.setSmallIcon(ic)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(msg)
					.setContentText(text);

			// A null ticker leaves the builder's earlier ticker, if any, in place.
			if (ticker != null)
				builder.setTicker(ticker);

			notifiManager.notify(FOREGROUND_NOTIFICATION_SB_ID,
					sbBuilder.build());
		}
	}

	private void genScreenBlockNotification() {
		// Each connect starts from a new builder, posted in the unblocked state (status 3).
		sbBuilder = new Notification.Builder(this);
		sbBuilder.setOngoing(true).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_LIGHTS);

		changeScreenBlockNotification(sbBuilder, 3,
				DrawableResourceIds.ic_none_block, null,
				getString(StringResources.remote_control_block_release_title_msg),
				getString(StringResources.remote_control_block_release_text_msg));
	}

	// //////////////////////////////////////////////////////
	// Service Method
	// //////////////////////////////////////////////////////
	private void startForegroundCompat(int id, Notification notification) {
        startForeground(id, notification);
        notifiManager.notify(id, notification);
    }

    private void stopForegroundCompat() {
        // true removes the notification; the cancel then clears the main id if it is still posted.
        stopForeground(true);
        notifiManager.cancel(FOREGROUND_NOTIFICATION_ID);
    }

}
