package com.lanravex.android.arc.locker;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.service.ARCService;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.SystemInfo;

/**
 * Locks apps during a lock session. It polls the foreground app (usage access on API 22+) and,
 * when an app that is launchable and not on the session's exception list comes to the front,
 * shows LockAppActivity over it. An unlock (IArc.setLockPassword) lets one package through until
 * another app comes to the front or the monitors are reset.
 */
public class LockerManager implements Runnable {

	static final String TAG = LockerManager.class.getSimpleName();

	/** Time between two looks at the foreground app. */
	static final long CHECK_INTERVAL_MILLIS = 1000L;

	public static final String EXTRA_PACKAGE_NAME = "packageName";

	final ARCService service;
	final RemoteControlApp app;
	final Handler handler;

	/** The foreground package last handled, so the same package is not handled twice in a row. */
	public volatile String currentPackage;
	/** The package unlocked by setLockPassword. */
	public volatile String skippedPackage;

	volatile boolean destroyed;

	public LockerManager(ARCService service) {
		this.service = service;
		this.app = service.getARCApplication();
		this.handler = new Handler(Looper.getMainLooper());

		checkTopActivity();
	}

	/**
	 * Looks at the foreground app now and again every CHECK_INTERVAL_MILLIS until destroy.
	 */
	public void checkTopActivity() {
		if (destroyed)
			return;

		handler.removeCallbacks(this);

		ActivityManager.RunningTaskInfo top = SystemInfo.getTopTask(service);
		if (top != null && top.topActivity != null)
			onForegroundChanged(top.topActivity.getPackageName());

		handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
	}

	@Override
	public void run() {
		checkTopActivity();
	}

	/**
	 * Called when the screen goes off or is blocked: every lock is back in force, so the unlocked
	 * app and the app on screen are locked again when they come to the front.
	 */
	public void resumeMonitors() {
		skippedPackage = null;
		currentPackage = null;
	}

	/**
	 * Handles a package that came to the front. This app's own screens (the lock screen among them)
	 * change nothing.
	 */
	public void onForegroundChanged(String packageName) {
		if (destroyed || packageName == null || packageName.length() == 0
				|| packageName.equals(service.getPackageName()))
			return;

		if (packageName.equals(currentPackage))
			return;

		currentPackage = packageName;

		if (packageName.equals(skippedPackage))
			return;

		// Leaving the unlocked app locks it again.
		skippedPackage = null;

		if (isLocked(packageName)) {
			AppLog.debug(TAG, "locked app in front: " + packageName);

			Intent intent = new Intent(service, LockAppActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
			service.startActivity(intent);
		}
	}

	/**
	 * A package is locked when it can be launched and is not on the exception list.
	 */
	boolean isLocked(String packageName) {
		if (app.getLockAppLoader().getOtherwiseList().contains(packageName))
			return false;

		return service.getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

	/**
	 * Stops the checks and closes an open lock screen the way an unlock does.
	 */
	public void destroy() {
		destroyed = true;
		handler.removeCallbacks(this);

		currentPackage = null;
		skippedPackage = null;

		service.sendBroadcast(new Intent(LockAppActivity.ACTION_LOCKER_PASSWORD_SUCCESS));
	}
}
