package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanravex.android.arc.core.model.ArcRequestBean;
import com.lanravex.android.arc.locker.LockAppActivity;
import com.lanravex.android.arc.locker.LockerManager;
import com.lanravex.android.arc.locker.transfer.ApplicationListActivityTest;
import com.lanravex.android.arc.service.ARCService;
import com.lanravex.android.arc.util.PreferenceUtil;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import stubs.web.WebServerStandIn;

/**
 * J17: apps locked during a lock session; the exception list and the unlock let them through.
 */
@RunWith(RobolectricTestRunner.class)
public class LockSessionTest {

	static final String LOCKED = "com.example.mail";
	static final String EXCEPTED = "com.example.notes";

	SessionStandIns s;
	WebServerStandIn web;
	RemoteControlApp app;
	/**
	 * Set by a test that ends the session itself, so tearDown does not end it a second time.
	 */
	boolean ended;
	/**
	 * Starts at wall-clock time and only grows, so the newest toFront entry always has the latest
	 * last-used time.
	 */
	long lastUsed = System.currentTimeMillis();

	@Before
	public void setUp() throws Exception {
		s = new SessionStandIns();
		app = s.app;
		ApplicationListActivityTest.installApp(app, LOCKED, null);
		ApplicationListActivityTest.installApp(app, EXCEPTED, null);
		// LOCKED is already in front before the session starts, so the first check locks it.
		toFront(LOCKED);
		// Usage access granted, so the accept screen does not ask for it.
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);

		// The agent's cpCode locks apps, with EXCEPTED on its exception list.
		web = new WebServerStandIn();
		web.start();
		PreferenceUtil.putPreference(app, "webServerHostAndPort", web.getBaseUrl());
		JSONObject consult = web.getData().getJSONObject("consult");
		consult.getJSONObject("relay").put("host", s.relay.getHost()).put("port", s.relay.getPort());
		consult.getJSONObject("cpCodes").getJSONObject("democp").put("isLockApplication", true)
				.put("lockAppOtherwiseList", new JSONArray().put(EXCEPTED));

		// The accept screen's start request; its reply starts the lock session.
		UserAcceptNumActivity accept = Robolectric.buildActivity(UserAcceptNumActivity.class).setup().get();
		ArcRequestBean request = new ArcRequestBean();
		request.setControlWaitSystemId("w-123456");
		request.setRequestName("Kim");
		request.setRequestTel("0100000000");
		// The request goes through the accept screen's handler; starting the ARC command then lets
		// the session connect.
		app.startRemoteRequest(accept.handler, request);
		s.arc.startCommand(0, 1);
		// ARCService has handled the connect (its lock detector is made just before the
		// screen-block notification).
		assertTrue(SessionStandIns.await(() -> s.notification(ARCService.FOREGROUND_NOTIFICATION_SB_ID) != null, 20000));
		SessionStandIns.idle();
	}

	@After
	public void tearDown() throws Exception {
		if (!ended) {
			app.remoteService.endRemoteControl();
			shadowOf(Looper.getMainLooper()).idle();
		}
		s.close();
		web.stop();
	}

	/** The usage stats now name pkg as the last app used. */
	private void toFront(String pkg) {
		// For example, the first call sets now + 1000 and the next now + 2000, so the later
		// package counts as last used.
		lastUsed += 1000;
		UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		ShadowUsageStatsManager shadow = org.robolectric.shadow.api.Shadow.extract(usm);
		// The stats interval, from 0 to Long.MAX_VALUE / 2, covers any window the locker may
		// query.
		shadow.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
				.setLastTimeUsed(lastUsed).build());
	}

	/** Lets the locker look at the foreground twice; returns the lock screen it opened, or null. */
	private Intent lockScreenShown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent shown = null;
		Intent started;
		// Drains every started activity and keeps the last lock screen, so the next call starts
		// with an empty queue.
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
		// An app on the exception list must never bring up the lock screen.
		assertNull(lockScreenShown());

		// Back to the locked app: locked again; unlock lets it through.
		toFront(LOCKED);
		lock = lockScreenShown();
		assertEquals(LOCKED, lock.getStringExtra(LockerManager.EXTRA_PACKAGE_NAME));
		LockAppActivity screen = Robolectric.buildActivity(LockAppActivity.class, lock).setup().get();
		// The positive button unlocks, after which staying on LOCKED must not lock again.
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
		// Unlocking holds only while LOCKED stays in front; leaving for EXCEPTED and coming back
		// locks it again.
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
		// Marked before tearDown runs, so it will not end the session twice.
		ended = true;
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		// Leaving and coming back would relock during a session; null here shows the locker has
		// stopped.
		toFront(EXCEPTED);
		toFront(LOCKED);
		assertNull(lockScreenShown());

		// The next session in the same service locks again.
		app.remoteService.startRemoteControl();
		app.remoteService.notifyRemoteControlConnected();
		ended = false;
		assertEquals(LOCKED, lockScreenShown().getStringExtra(LockerManager.EXTRA_PACKAGE_NAME));
	}
}
