package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.core.CoreStandInService;
import stubs.web.WebServerStandIn;

/**
 * The virtual-display permission on the accept screen, for a direct consult: granted goes on to
 * the start request, refused shows its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptScreenVdTest {
	RemoteControlApp app;
	WebServerStandIn web;
	SessionStandIns s;
	ServiceController<CoreStandInService> core;
	UserAcceptNumActivity activity;

	@Before
	public void setUp() throws Exception {
		app = (RemoteControlApp) RuntimeEnvironment.getApplication();
		// The virtual display is chosen before the server starts and before the screen opens.
		SessionStandIns.useVirtualDisplay(app);
		web = AcceptScreenSupport.startWeb(app);
		web.getData().getJSONObject("consult").getJSONObject("waitingUsers").getJSONObject("123456").put("isDirectConsult", true);

		// the in-app core (the stand-in), ARCService and the relay the reply names
		s = new SessionStandIns();
		core = s.core;
		web.getData().getJSONObject("consult").getJSONObject("relay").put("port", s.relay.getPort());

		activity = AcceptScreenSupport.openAcceptScreen();
	}

	@After
	public void tearDown() {
		s.close();
		web.stop();
	}

	void submit(String number) {
		AcceptScreenSupport.type(activity, number);
		activity.findViewById(ViewIds.connectBtn).performClick();
	}

	@Test
	public void grantedPermissionOnDirectConsultSendsTheStartRequest() throws Exception {
		submit("123456");

		// Waits up to 10 seconds for the start request. Its controlWaitSystemId is "w-" followed
		// by the typed number.
		assertTrue(SessionStandIns.await(() -> !web.requests("/external/preProcRemoteStart.do").isEmpty(), 10000));
		assertEquals("w-123456", web.requests("/external/preProcRemoteStart.do").get(0).param("controlWaitSystemId"));
		s.arc.startCommand(0, 1);
		assertTrue("session registered at the relay", s.registered("A4F0C2D1-7E3B-4C9A-8D6F-1B2E3C4D5E6F", 1, 10000));
	}

	@Test
	public void refusedPermissionShowsItsDialog() throws Exception {
		core.get().grantVirtualDisplay = false;
		submit("123456");

		final String refused = app.getString(StringResources.failed_vd_permisison);
		assertTrue(SessionStandIns.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
		// A refusal must stop the flow before any start request reaches the server.
		assertTrue(web.requests("/external/preProcRemoteStart.do").isEmpty());
	}
}
