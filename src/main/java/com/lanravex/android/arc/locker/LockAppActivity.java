package com.lanravex.android.arc.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravex.android.arc.LayoutIds;
import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.ViewIds;
import com.lanravex.android.arc.util.AppResources;

/**
 * Lock screen shown by LockerManager over a locked app. Unlock asks the service to let the app
 * through (setLockPassword), and the screen closes on the LOCKER_PASSWORD_SUCCESS broadcast
 * that follows. Close and back leave the app for the home screen and keep it locked
 * (clearLockPassword).
 */
public class LockAppActivity extends Activity implements View.OnClickListener {

	public static final String ACTION_LOCKER_PASSWORD_SUCCESS = "com.lanravex.android.arc.LOCKER_PASSWORD_SUCCESS";

	RemoteControlApp app;
	String packageName;
	BroadcastReceiver unlockReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.lock_app);

		app = (RemoteControlApp) getApplicationContext();

		unlockReceiver = new FinishReceiver(this);
		registerReceiver(unlockReceiver, new IntentFilter(ACTION_LOCKER_PASSWORD_SUCCESS));

		findViewById(ViewIds.positiveBtn).setOnClickListener(this);
		findViewById(ViewIds.closeBtn).setOnClickListener(this);

		showPackage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showPackage(intent);
	}

	private void showPackage(Intent intent) {
		packageName = intent.getStringExtra(LockerManager.EXTRA_PACKAGE_NAME);

		((ImageView) findViewById(ViewIds.applicationImage))
				.setImageDrawable(AppResources.getAppIconByPackage(this, packageName));
		((TextView) findViewById(ViewIds.applicationLabel))
				.setText(AppResources.getAppLabelByPackage(this, packageName));
		((TextView) findViewById(ViewIds.message)).setText(StringResources.lock_app_protected_msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.positiveBtn) {
			app.setLockPassword(packageName, "");
		} else {
			leave();
		}
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	/**
	 * Goes to the home screen instead of back to the locked app, which stays locked.
	 */
	private void leave() {
		app.clearLockPassword(packageName);

		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(unlockReceiver);
	}

	/**
	 * Closes the lock screen once the service has let the app through.
	 */
	static class FinishReceiver extends BroadcastReceiver {
		final Activity activity;

		FinishReceiver(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.finish();
		}
	}
}
