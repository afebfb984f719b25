/*
 * Runs RegDeviceService under Robolectric against a RegDeviceServerStandIn on an ephemeral
 * loopback port and a WebServerStandIn. setUp stores both addresses in preferences, along with a
 * saved Wi-Fi MAC, a registered device id and the registered flag. Each test starts the service
 * and waits for the device to log in. It then acts through the server (a connect request, a close)
 * or through further start commands with reLogin or remove extras. Results are read from the
 * notification ticker, the latest alert dialog, the web server's recorded requests and the
 * server's login lists.
 */
package com.lanravex.android.arc.service.regdevice;

import static com.lanravex.android.arc.RegDeviceActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.ViewIds;
import com.lanravex.android.arc.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.regdevice.RegDeviceServerStandIn;
import stubs.web.WebServerStandIn;

/**
 * RegDeviceService against the reg-device server stand-in: login, connect request, log in again,
 * removal from the last server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegDeviceServiceTest {
	/**
	 * The tests expect the service to log in under this upper-case form of the lower-case MAC that
	 * setUp saves.
	 */
	static final String DEVICE_ID = "0A:1B:2C:3D:4E:5F";

	WebServerStandIn web;
	RegDeviceServerStandIn regServer;
	Application app;
	ServiceController<RegDeviceService> service;

	@Before
	public void setUp() throws Exception {
		web = new WebServerStandIn();
		web.start();
		// Port 0 takes an ephemeral port, so getHostAndPort is the value the settings must carry.
		regServer = new RegDeviceServerStandIn(0);
		app = RuntimeEnvironment.getApplication();
		PreferenceUtil.putPreference(app, "webServerHostAndPort", web.getBaseUrl());
		PreferenceUtil.putPreference(app, "settingsRegDeviceServerHostAndPort", regServer.getHostAndPort());
		RegDeviceHelper.saveWifiMacAddress(app, "0a:1b:2c:3d:4e:5f");
		// The order is MAC, then device id, then the registered flag.
		// unregisteredDeviceStopsAtOnce undoes the registration before it starts the service.
		RegDeviceHelper.registerDeviceId(app);
		RegDeviceHelper.saveRegistered(app, true);
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			// The service is destroyed before both servers are stopped.
			service.destroy();
		}
		web.stop();
		// In droppedServerShowsOfflineNotice the server is already closed, so closing it again
		// finds a closed server socket and an empty connection list.
		regServer.close();
	}

	ServiceController<RegDeviceService> start(Intent intent) {
		// Uses flags 0 and start id 1; later commands on the same controller use start ids 2 and
		// 3.
		return Robolectric.buildService(RegDeviceService.class, intent).create().startCommand(0, 1);
	}

	String ticker() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
				.getNotification(RegDeviceService.NOTIFICATION_ID);
		// The result is null when no notification with NOTIFICATION_ID is posted or it has no
		// ticker, so waits that compare with equals keep failing until one appears.
		return n == null || n.tickerText == null ? null : n.tickerText.toString();
	}

	@Test
	public void connectRequestAskedAndConfirmedSendsTheStartRequest() throws Exception {
		service = start(new Intent(app, RegDeviceService.class));
		assertTrue(regServer.waitForLogin(DEVICE_ID, 10000));
		waitFor(() -> app.getString(StringResources.reg_device_notification_connected_ticker).equals(ticker()));

		// The request is sent only after the connected ticker. sendConnectRequest gives false for
		// a device the server has not seen log in, which the assertion would catch.
		assertTrue(regServer.sendConnectRequest(DEVICE_ID, "w-123456"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(StringResources.reg_device_confirm_connect_msg),
				((TextView) dialog.findViewById(ViewIds.textView)).getText().toString());
		// While the confirmation dialog shows, the ticker has moved from connected to execute.
		assertEquals(app.getString(StringResources.reg_device_notification_execute_ticker), ticker());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming makes the service call the web server. The request carries the wait id from
		// the CONNECT line and the device id.
		waitFor(() -> !web.requests("/external/preProcRemoteStart.do").isEmpty());
		WebServerStandIn.Request request = web.requests("/external/preProcRemoteStart.do").get(0);
		assertEquals("w-123456", request.param("controlWaitSystemId"));
		assertEquals(DEVICE_ID, request.param("regDeviceId"));
	}

	@Test
	public void declinedConnectRequestSendsNothing() throws Exception {
		service = start(new Intent(app, RegDeviceService.class));
		assertTrue(regServer.waitForLogin(DEVICE_ID, 10000));
		assertTrue(regServer.sendConnectRequest(DEVICE_ID, "w-123456"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The real-time sleep gives any background request time to reach the web server before the
		// check.
		Thread.sleep(300);
		assertTrue(web.requests("/external/preProcRemoteStart.do").isEmpty());
	}

	@Test
	public void droppedServerShowsOfflineNotice() throws Exception {
		service = start(new Intent(app, RegDeviceService.class));
		assertTrue(regServer.waitForLogin(DEVICE_ID, 10000));
		waitFor(() -> app.getString(StringResources.reg_device_notification_connected_ticker).equals(ticker()));

		// Closing the server drops the service's connection, and the ticker then reports the
		// device as disconnected.
		regServer.close();
		waitFor(() -> app.getString(StringResources.reg_device_notification_disconnected_ticker).equals(ticker()));
	}

	@Test
	public void reLoginAndRemoveFromTheLastServer() throws Exception {
		service = start(new Intent(app, RegDeviceService.class));
		assertTrue(regServer.waitForLogin(DEVICE_ID, 10000));
		// The service records the server it logged in to under lastRegDeviceHostAndPort. The
		// remove step below expects removal there even after the settings name another server.
		waitFor(() -> regServer.getHostAndPort().equals(
				PreferenceUtil.getDefaultPreferences(app).getString("lastRegDeviceHostAndPort", null)));

		service.withIntent(new Intent(app, RegDeviceService.class).putExtra("reLogin", true)).startCommand(0, 2);
		// Two LOGIN lines in the history while the id is still logged in show that the second
		// login took over.
		waitFor(() -> regServer.getLoginHistory().size() == 2 && regServer.getLoggedInDevices().contains(DEVICE_ID));

		try (RegDeviceServerStandIn newServer = new RegDeviceServerStandIn(0)) {
			PreferenceUtil.putPreference(app, "settingsRegDeviceServerHostAndPort", newServer.getHostAndPort());
			// With the settings now naming newServer, the removal is expected at regServer, the
			// last server, and the next login at newServer.
			service.withIntent(new Intent(app, RegDeviceService.class).putExtra("remove", true)).startCommand(0, 3);

			assertTrue(newServer.waitForLogin(DEVICE_ID, 10000));
			assertEquals(1, regServer.getRemoved().size());
			assertEquals(DEVICE_ID, regServer.getRemoved().get(0));
			waitFor(() -> !regServer.getLoggedInDevices().contains(DEVICE_ID));
		}
	}

	@Test
	public void unregisteredDeviceStopsAtOnce() throws Exception {
		RegDeviceHelper.unregister(app);
		service = start(new Intent(app, RegDeviceService.class));

		// isStoppedBySelf shows the service stopped itself during the start command.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		Thread.sleep(300);
		// An empty login history after 300 ms of real time shows that no login reached the server.
		assertTrue(regServer.getLoginHistory().isEmpty());
	}
}
