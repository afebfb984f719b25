package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lanravex.android.arc.locker.LockAppActivity;
import com.lanravex.android.arc.locker.LockerManager;
import com.lanravex.android.arc.service.ARCService;
import com.lanravex.android.arc.service.ArcStub;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * J17: apps locked during a lock session; the exception list and the unlock let them through.
 */
@RunWith(RobolectricTestRunner.class)
public class LockSessionTest {

	static final String LOCKED = "com.example.mail";
	static final String EXCEPTED = "com.example.notes";

	RemoteControlApp app;
	ServiceController<ARCService> arc;
	long lastUsed = System.currentTimeMillis();

	@Before
	public void setUp() throws Exception {
		app = (RemoteControlApp) RuntimeEnvironment.getApplication();
		installApp(LOCKED);
		installApp(EXCEPTED);
		toFront(LOCKED);

		// What the accept screen does with a preProcRemoteStart reply whose isLockApplication is
		// true.
		app.relayEnabled = true;
		app.connectionState.setOtherwiseList("[\"" + EXCEPTED + "\"]");

		// The session's service, bound as the app binds it, told that the session is connected.
		arc = Robolectric.buildService(ARCService.class).create();
		app.remoteService = ArcStub.asInterface(arc.get().onBind(new Intent(app, ARCService.class)));
		app.remoteService.notifyRemoteControlConnected();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() throws Exception {
		app.remoteService.endRemoteControl();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void installApp(String pkg) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	/** The usage stats now name pkg as the last app used. */
	private void toFront(String pkg) {
		lastUsed += 1000;
		UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		ShadowUsageStatsManager shadow = org.robolectric.shadow.api.Shadow.extract(usm);
		shadow.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
				.setLastTimeUsed(lastUsed).build());
	}

	/** Lets the locker look at the foreground twice; returns the lock screen it opened, or null. */
	private Intent lockScreenShown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent shown = null;
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			if (started.getComponent() != null && LockAppActivity.class.getName().equals(started.getComponent().getClassName())) {
				shown = started;
			}
		}
		return shown;
	}

	@Test
	public void lockedAppShowsLockScreenUntilUnlocked() {
		Intent lock = lockScreenShown();
		assertEquals(LOCKED, lock.getStringExtra(LockerManager.EXTRA_PACKAGE_NAME));

		// The exception-list app comes to the front: no lock screen.
		toFront(EXCEPTED);
		assertNull(lockScreenShown());

		// Back to the locked app: locked again; unlock lets it through.
		toFront(LOCKED);
		lock = lockScreenShown();
		assertEquals(LOCKED, lock.getStringExtra(LockerManager.EXTRA_PACKAGE_NAME));
		LockAppActivity screen = Robolectric.buildActivity(LockAppActivity.class, lock).setup().get();
		screen.findViewById(ViewIds.positiveBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertNull(lockScreenShown());
	}

	@Test
	public void closeLeavesAppLockedAndLeavingRelocks() {
		Intent lock = lockScreenShown();
		LockAppActivity screen = Robolectric.buildActivity(LockAppActivity.class, lock).setup().get();

		// Close goes home and keeps the app locked.
		screen.findViewById(ViewIds.closeBtn).performClick();
		assertTrue(screen.isFinishing());
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(LOCKED, lockScreenShown().getStringExtra(LockerManager.EXTRA_PACKAGE_NAME));

		// Unlocked, then left for another app and opened again: locked again.
		screen = Robolectric.buildActivity(LockAppActivity.class, lock).setup().get();
		screen.findViewById(ViewIds.positiveBtn).performClick();
		assertNull(lockScreenShown());
		toFront(EXCEPTED);
		assertNull(lockScreenShown());
		toFront(LOCKED);
		assertEquals(LOCKED, lockScreenShown().getStringExtra(LockerManager.EXTRA_PACKAGE_NAME));
	}

	@Test
	public void sessionEndClosesLockScreenAndStopsLocking() throws Exception {
		LockAppActivity screen = Robolectric.buildActivity(LockAppActivity.class, lockScreenShown()).setup().get();

		app.remoteService.endRemoteControl();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		toFront(EXCEPTED);
		toFront(LOCKED);
		assertNull(lockScreenShown());
	}
}
