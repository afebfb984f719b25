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

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * J17: apps locked during a lock session; the exception list and the unlock let them through.
 */
@RunWith(RobolectricTestRunner.class)
public class LockSessionTest {

	static final String LOCKED = "com.example.mail";
	static final String EXCEPTED = "com.example.notes";

	SessionStandIns s;
	long lastUsed = System.currentTimeMillis();

	@Before
	public void setUp() throws Exception {
		s = new SessionStandIns();
		installApp(LOCKED);
		installApp(EXCEPTED);
		toFront(LOCKED);

		// What the accept screen does with a preProcRemoteStart reply whose isLockApplication is
		// true.
		s.app.relayEnabled = true;
		s.app.connectionState.setOtherwiseList("[\"" + EXCEPTED + "\"]");
		s.startSession();
	}

	@After
	public void tearDown() {
		s.close();
	}

	private void installApp(String pkg) {
		ShadowPackageManager pm = shadowOf(s.app.getPackageManager());
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	/** The usage stats now name pkg as the last app used. */
	private void toFront(String pkg) {
		lastUsed += 1000;
		UsageStatsManager usm = (UsageStatsManager) s.app.getSystemService(Context.USAGE_STATS_SERVICE);
		ShadowUsageStatsManager shadow = org.robolectric.shadow.api.Shadow.extract(usm);
		shadow.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName(pkg).setFirstTimeStamp(lastUsed - 1000).setLastTimeStamp(Long.MAX_VALUE / 2)
				.setLastTimeUsed(lastUsed).build());
	}

	/** Lets the locker look at the foreground twice; returns the lock screen it opened, or null. */
	private Intent lockScreenShown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * LockerManager.CHECK_INTERVAL_MILLIS + 100));
		Intent shown = null;
		Intent started;
		while ((started = shadowOf(s.app).getNextStartedActivity()) != null) {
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
		Intent home = shadowOf(s.app).getNextStartedActivity();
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
}
