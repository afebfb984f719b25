package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RadioButton;

import com.lanravex.android.arc.core.model.ArcRequestBean;
import com.lanravex.android.arc.service.ARCService;
import com.lanravex.android.arc.util.PreferenceUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.web.WebServerStandIn;

/**
 * J7 session start, J15 network drop, J16 end: from startRemoteSession, with the relay and core
 * stand-ins, to a connected session and on to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	SessionStandIns s;

	@Before
	public void setUp() throws Exception {
		s = new SessionStandIns();
	}

	@After
	public void tearDown() {
		s.close();
	}

	private boolean serviceStopped(Class<?> service) {
		Intent stopped;
		// Drains the shadow's queue of stopped-service intents, so entries read here are gone for
		// later calls; intents without a component are skipped.
		while ((stopped = shadowOf(s.app).getNextStoppedService()) != null) {
			if (stopped.getComponent() != null && service.getName().equals(stopped.getComponent().getClassName())) return true;
		}
		return false;
	}

	private boolean broadcastSent(String action) {
		// Looks at every broadcast sent so far, so the order of sending does not matter.
		for (Intent i : shadowOf(s.app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) return true;
		}
		return false;
	}

	@Test
	public void sessionConnects() throws Exception {
		// As the accept screen's Knox item leaves it.
		PreferenceUtil.putPreference(s.app, "samsungEdmSetUpSdkVersion", "11,12");
		s.startSession();

		assertTrue("core screen link registered", s.relay.waitForCoreRegistration(s.systemId, 5000));
		assertTrue(s.core.get().isRunning());
		// The core got the session's arguments.
		List<String> args = java.util.Arrays.asList(s.core.get().getLastArgs());
		assertEquals(s.systemId, args.get(args.indexOf("-G") + 1));
		assertEquals(s.relay.getHost() + ":" + s.relay.getPort(), args.get(args.indexOf("-R") + 1));
		assertEquals("11,12", args.get(args.indexOf("-t") + 1));

		// ARCService in the foreground with its connected notification.
		assertFalse(shadowOf(s.arc.get()).isForegroundStopped());
		// Looked up by the service's fixed foreground id; its text must start with the connected
		// message.
		Notification connected = s.notification(ARCService.FOREGROUND_NOTIFICATION_ID);
		assertNotNull(connected);
		assertTrue(String.valueOf(connected.extras.getCharSequence(Notification.EXTRA_TEXT))
				.startsWith(s.app.getString(StringResources.remote_control_connected_msg)));
		// Its running time follows each second.
		assertTrue(SessionStandIns.await(() -> String.valueOf(s.notification(ARCService.FOREGROUND_NOTIFICATION_ID).extras
				.getCharSequence(Notification.EXTRA_TEXT)).matches(".*\\(\\d\\d:\\d\\d:\\d\\d\\)"), 5000));
		// The connected broadcasts; the accept screen closes on ARCService's.
		assertTrue(broadcastSent("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_CONNECTED"));
		assertTrue(broadcastSent("com.lanravex.android.arc.REMOTE_CONTROL_CONNECTED"));
	}

	/** From the consent's preProcRemoteStart.do, whose reply names the relay, with the accept screen open. */
	@Test
	public void sessionStartsFromTheRemoteStartReplyAndClosesTheAcceptScreen() throws Exception {
		WebServerStandIn web = new WebServerStandIn();
		web.start();
		try {
			PreferenceUtil.putPreference(s.app, "webServerHostAndPort", web.getBaseUrl());
			web.getData().getJSONObject("consult").getJSONObject("relay").put("host", s.relay.getHost()).put("port", s.relay.getPort());
			UserAcceptNumActivity accept = Robolectric.buildActivity(UserAcceptNumActivity.class).setup().get();

			ArcRequestBean request = new ArcRequestBean();
			// The braces are dropped on the way to the relay, so registration is checked below
			// under the bare id.
			request.setControlWaitSystemId("{A4F0C2D1-7E3B-4C9A-8D6F-1B2E3C4D5E6F}");
			request.setRequestName("Kim");
			request.setRequestTel("0100000000");
			s.app.startRemoteRequest(s.app.handler, request);
			// As in startSession, the service start that Robolectric only records is run here.
			s.arc.startCommand(0, 1);

			assertTrue(SessionStandIns.await(() -> s.app.connected, 20000));
			assertTrue(s.relay.waitForRegistration("A4F0C2D1-7E3B-4C9A-8D6F-1B2E3C4D5E6F", 5000));
			// The accept screen finishes on its own once the session connects; polling gives it
			// the looper time to do so.
			assertTrue(SessionStandIns.await(accept::isFinishing, 5000));
		} finally {
			web.stop();
		}
	}

	@Test
	public void dropShowsReconnectingAndSessionComesBack() throws Exception {
		s.startSession();

		// Cutting the link triggers the reconnect flow that follows.
		s.relay.dropConnection(s.systemId);

		// The reconnecting notice opens ...
		assertTrue(SessionStandIns.await(() -> shadowOf(s.app).peekNextStartedActivity() != null, 5000));
		Intent notice = shadowOf(s.app).getNextStartedActivity();
		assertEquals(NotificationControlActivity.class.getName(), notice.getComponent().getClassName());
		// The started notice must be NotificationControlActivity with type 5, which shows the
		// reconnect progress dialog.
		assertEquals(5, notice.getIntExtra("type", 0));
		NotificationControlActivity activity = Robolectric.buildActivity(NotificationControlActivity.class, notice).setup().get();
		ProgressDialog dialog = activity.reconnectDialog;
		assertTrue(dialog.isShowing());

		// ... and the retry, 5 s later, registers again and closes it.
		assertTrue(s.registered(s.systemId, 2, 15000));
		assertTrue(SessionStandIns.await(() -> !dialog.isShowing(), 5000));
		assertTrue(activity.isFinishing());
		// After the reconnect exactly one control session remains and the retry stamp is back to
		// 0.
		assertEquals(1, s.app.commandSessions.size());
		assertEquals(0L, s.app.lastStartMillis);
	}

	@Test
	public void endFromNotificationPostsClosedNoticeAndStopsService() throws Exception {
		WebServerStandIn web = new WebServerStandIn();
		web.start();
		try {
			PreferenceUtil.putPreference(s.app, "webServerHostAndPort", web.getBaseUrl());
			// As the accept screen leaves them for a session whose reply had isSatisfaction.
			s.app.satisfactionEnabled = true;
			ArcRequestBean request = new ArcRequestBean();
			request.setCpCode("CP01");
			request.setUserId("agent7");
			request.setSystemId("{PHONE-1}");
			// Its cp code and user id are the values the survey's result is posted with.
			s.app.currentRequest = request;
			// Without the chat, the connected notification opens the confirm-close dialog (type 4).
			PreferenceUtil.putPreference(s.app, "isChatEnabled", false);
			s.startSession();

			// The connected notification's saved intent is type 4, the close confirmation, because
			// chat is off.
			Intent confirm = shadowOf(s.notification(ARCService.FOREGROUND_NOTIFICATION_ID).contentIntent).getSavedIntent();
			assertEquals(4, confirm.getIntExtra("type", 0));
			Robolectric.buildActivity(NotificationControlActivity.class, confirm).setup();
			AlertDialog close = (AlertDialog) ShadowDialog.getLatestDialog();
			close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			SessionStandIns.idle();

			// The positive button ends everything at once: the core is stopped, the app
			// disconnected, the sessions gone, ARCService stopped and the disconnected broadcast
			// sent.
			assertFalse(s.core.get().isRunning());
			assertFalse(s.app.connected);
			assertTrue(s.app.commandSessions.isEmpty());
			assertTrue("ARCService stopped", serviceStopped(ARCService.class));
			assertTrue(broadcastSent("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_DISCONNECTED"));

			// The closed notice with the time used.
			Notification closed = s.notification(s.app.nextNotificationId);
			assertNotNull(closed);
			assertEquals(s.app.getString(StringResources.remote_control_closed_short_msg),
					String.valueOf(closed.extras.getCharSequence(Notification.EXTRA_TITLE)));
			// The expected time used is computed from the app's own start and end stamps with the
			// same formatter the notice text is checked against.
			String used = com.lanravex.android.arc.util.TimeUtils.formatElapsed(s.app.sessionStartMillis, s.app.sessionEndMillis);
			assertTrue(String.valueOf(closed.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(used));

			// Opening it shows the survey; the rating goes to endRemoteResult.do.
			Intent open = shadowOf(closed.contentIntent).getSavedIntent();
			// Opening the closed notice gives type 2, which shows the survey.
			assertEquals(2, open.getIntExtra("type", 0));
			NotificationControlActivity notice = Robolectric.buildActivity(NotificationControlActivity.class, open).setup().get();
			SessionStandIns.idle();
			Dialog survey = ShadowDialog.getLatestDialog();
			((RadioButton) survey.findViewById(ViewIds.satisfactionRadio2)).setChecked(true);
			((AlertDialog) survey).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			assertTrue(SessionStandIns.await(() -> !web.requests("/external/endRemoteResult.do").isEmpty(), 10000));
			assertTrue(notice.isFinishing());
			WebServerStandIn.Request posted = web.requests("/external/endRemoteResult.do").get(0);
			// Choosing the second radio button posts remoteResult 2 with the request's cp code and
			// user id.
			assertEquals("2", posted.param("remoteResult"));
			assertEquals("CP01", posted.param("cpCode"));
			assertEquals("agent7", posted.param("userId"));
		} finally {
			web.stop();
		}
	}

	/** The closed notice, once the session has ended. */
	private Notification awaitClosedNotice() {
		assertTrue(SessionStandIns.await(() -> s.notification(s.app.nextNotificationId) != null
				&& s.app.getString(StringResources.remote_control_closed_short_msg).equals(String.valueOf(
						s.notification(s.app.nextNotificationId).extras.getCharSequence(Notification.EXTRA_TITLE))), 10000));
		assertFalse(s.core.get().isRunning());
		return s.notification(s.app.nextNotificationId);
	}

	@Test
	public void viewerStopClosesWithoutSurveyShowingTimeUsedOnly() throws Exception {
		// With satisfaction off, the dialog opened from the closed notice must have no
		// satisfaction group.
		s.app.satisfactionEnabled = false;
		s.startSession();
		s.relay.sendToCore(s.systemId, "stop");

		Notification closed = awaitClosedNotice();
		assertTrue(SessionStandIns.await(() -> s.app.commandSessions.isEmpty(), 5000));
		Intent open = shadowOf(closed.contentIntent).getSavedIntent();
		Robolectric.buildActivity(NotificationControlActivity.class, open).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(null, dialog.findViewById(ViewIds.satisfactionGroup));
	}

	@Test
	public void viewerShutdownEndsTheSessionWithTheClosedNotice() throws Exception {
		s.startSession();
		s.relay.sendToCore(s.systemId, "shutdown");

		awaitClosedNotice();
		// The shutdown also clears the app's screen controller.
		assertTrue(SessionStandIns.await(() -> s.app.screenController == null, 5000));
	}

	@Test
	public void withoutVModeTheViewersLinkIsTheDirectSession() throws Exception {
		// With isVMode false the core's remote control never starts, yet the session connects and
		// broadcasts connected.
		PreferenceUtil.putPreference(s.app, "isVMode", false);
		Settings.System.putInt(s.app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		s.startSession();

		assertTrue(s.app.connected);
		assertTrue(broadcastSent("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_CONNECTED"));
		assertFalse("the core's remote control is not started", s.core.get().isRunning());
		// The end leaves the user's auto-rotate as it was.
		s.app.stopRemoteControl();
		// Auto-rotate was set to 1 before the start and must still be 1 after stopRemoteControl.
		assertEquals(1, Settings.System.getInt(s.app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
	}

	@Test
	public void reconnectGivesUpAfterSixtySeconds() throws Exception {
		s.startSession();
		// The relay goes away for good.
		s.relay.stop();
		// First retry stamps the start; retries keep failing against the stopped relay.
		assertTrue(SessionStandIns.await(() -> s.app.lastStartMillis != 0L, 10000));
		// Moving the first-retry stamp back 61 s makes the retries appear to have run past 60 s
		// without real waiting: if the stamp was T and the next check comes at T plus 2 s, that
		// check sees 63 s elapsed.
		s.app.lastStartMillis -= 61000L;
		// Giving up leaves no screen controller, no connection, no running core and no control
		// sessions.
		assertTrue(SessionStandIns.await(() -> s.app.screenController == null, 20000));
		assertFalse(s.app.connected);
		assertFalse(s.core.get().isRunning());
		assertTrue(s.app.commandSessions.isEmpty());
	}
}
