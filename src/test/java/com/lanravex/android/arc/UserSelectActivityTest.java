/*
 * Drives the user list screen that InitActivity opens once the update and login flags are set,
 * against WebServerStandIn and SessionStandIns. open() writes the flags, runs InitActivity until
 * it starts UserSelectActivity, builds that activity from the captured intent and waits for the
 * list. Only then does it create the session objects, point the web data's relay port at them and
 * install the core package, so each test starts with a shown list and a relay it can reach.
 * tearDown closes whichever of the two exist, because open() can fail before s is set.
 */
package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.lanravex.android.arc.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import stubs.web.WebServerStandIn;

/**
 * J21: the user list screen, opened by the launcher of an updated, logged-in build, against the web
 * stand-in, and the virtual-display permission through the core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSelectActivityTest {
	/** democp's waiting agent in the stand-in's data, and the id the session registers under. */
	static final String WAIT_ID = "w-123456";
	/**
	 * The relay id that a connect from this screen is expected to register under.
	 */
	static final String SESSION_ID = "A4F0C2D1-7E3B-4C9A-8D6F-1B2E3C4D5E6F";

	WebServerStandIn web;
	RemoteControlApp app;
	SessionStandIns s;
	ActivityController<UserSelectActivity> controller;

	@Before
	public void setUp() throws Exception {
		// A maker whose phones open the user list themselves (a Samsung one hands over to its main app).
		ShadowBuild.setManufacturer("lg");
		web = new WebServerStandIn();
		web.start();
		app = (RemoteControlApp) RuntimeEnvironment.getApplication();
		// The server address is stored before InitActivity runs, so its list request reaches this
		// server.
		PreferenceUtil.putPreference(app, "webServerHostAndPort", web.getBaseUrl());
	}

	@After
	public void tearDown() {
		if (s != null) {
			s.close();
		}
		if (web != null) {
			web.stop();
		}
	}

	/** Starts the launcher of an updated, logged-in build, which opens the user list. */
	UserSelectActivity open() throws Exception {
		PreferenceUtil.putPreference(app, "isUpdated", true);
		PreferenceUtil.putPreference(app, "isLoggedIn", true);
		Robolectric.buildActivity(InitActivity.class).setup();
		// This reuses StartApp's polling loop, waiting up to 15000 ms for the next screen.
		Intent next = StartApp.awaitNextActivity(app, 15000);
		assertEquals(UserSelectActivity.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(UserSelectActivity.class, next).setup();
		final UserSelectActivity activity = controller.get();
		// The list fills after the request returns, so the test polls for its first child.
		assertTrue("list shown", SessionStandIns.await(() -> activity.listLayout.getChildCount() > 0, 10000));

		// The session's surroundings, with the system-signed core that a connect checks for.
		s = new SessionStandIns();
		// The relay port is set after the list is shown but before any connect, because the start
		// reply is expected to carry it.
		web.getData().getJSONObject("consult").getJSONObject("relay").put("port", s.relay.getPort());
		// The core package name comes from AcceptNumberTask, so the installed package matches the
		// one a connect checks for.
		AcceptScreenSupport.installSignedCore(app, 2, AcceptNumberTask.getCorePackageName(app));
		return activity;
	}

	@Test
	public void listRefreshConnectAndClose() throws Exception {
		final UserSelectActivity activity = open();
		assertEquals(1, activity.listLayout.getChildCount());
		Button user = (Button) activity.listLayout.getChildAt(0);
		// The button label shows the agent's name followed by its id in parentheses.
		assertEquals("Agent One({6C1E2F4A-0B7D-4E8A-9F21-3D5C7B9A1E02})", user.getText().toString());
		assertEquals("democp", web.requests("/external/getUserInfoList.do").get(0).param("cpCode"));

		activity.refreshButton.performClick();
		// Refresh sends a second list request, and the list still holds one entry, so old entries
		// are replaced rather than added to.
		assertTrue(SessionStandIns.await(() -> web.requests("/external/getUserInfoList.do").size() == 2
				&& activity.listLayout.getChildCount() == 1, 10000));

		((Button) activity.listLayout.getChildAt(0)).performClick();
		assertTrue(SessionStandIns.await(() -> !web.requests("/external/preProcRemoteStart.do").isEmpty(), 10000));
		assertEquals(WAIT_ID, web.requests("/external/preProcRemoteStart.do").get(0).param("controlWaitSystemId"));
		// The session's service starts only when the test sends this start command through s.arc.
		s.arc.startCommand(0, 1);
		// The session must register at the relay with SESSION_ID within 10000 ms.
		assertTrue("session registered at the relay", s.registered(SESSION_ID, 1, 10000));

		activity.closeButton.performClick();
		assertTrue(activity.isFinishing());
		// the running session is shut down with it
		assertTrue(app.commandSessions.isEmpty());
	}

	@Test
	public void grantedVirtualDisplayGoesOnToTheSession() throws Exception {
		// The virtual display option is switched on before open() so that the connect below goes
		// through the core's permission step.
		SessionStandIns.useVirtualDisplay(app);
		final UserSelectActivity activity = open();

		((Button) activity.listLayout.getChildAt(0)).performClick();
		assertTrue(SessionStandIns.await(() -> !web.requests("/external/preProcRemoteStart.do").isEmpty(), 10000));
		assertEquals(WAIT_ID, web.requests("/external/preProcRemoteStart.do").get(0).param("controlWaitSystemId"));
		s.arc.startCommand(0, 1);
		assertTrue("session registered at the relay", s.registered(SESSION_ID, 1, 10000));
	}

	@Test
	public void refusedVirtualDisplayShowsItsDialog() throws Exception {
		SessionStandIns.useVirtualDisplay(app);
		final UserSelectActivity activity = open();
		// The core is told to refuse the permission, so the connect is expected to show the
		// failed_vd_permisison dialog and never send the start request.
		s.core.get().grantVirtualDisplay = false;

		((Button) activity.listLayout.getChildAt(0)).performClick();
		assertTrue(SessionStandIns.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(StringResources.failed_vd_permisison), shadowOf(dialog).getMessage().toString());
		assertTrue(web.requests("/external/preProcRemoteStart.do").isEmpty());
	}
}
