package com.lanravex.android.arc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanravex.android.arc.service.regdevice.RegDeviceHelper;
import com.lanravex.android.arc.service.regdevice.RegDeviceService;
import com.lanravex.android.arc.util.PreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import stubs.web.WebServerStandIn;

/** J1: the launcher screen, through the app's own code, against the web-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
	private static final String MOBILE_BINARY = "/external/getMobileBinary.do";

	WebServerStandIn web;
	Application app;

	@Before
	public void setUp() throws Exception {
		web = new WebServerStandIn();
		web.start();
		app = RuntimeEnvironment.getApplication();
		// Must be set before the activity is built, or the check would go elsewhere.
		PreferenceUtil.putPreference(app, "webServerHostAndPort", web.getBaseUrl());
	}

	@After
	public void tearDown() {
		web.stop();
	}

	@Test
	public void startChecksTheMainVersionThenOpensTheMainScreen() throws Exception {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();

		// The check runs off the main thread, so this waits up to 15 seconds for the next screen.
		Intent next = StartApp.awaitNextActivity(app, 15000);

		assertNotNull("no main screen opened", next);
		assertEquals(UserAcceptNumActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(init.isFinishing());
		List<WebServerStandIn.Request> requests = web.requests(MOBILE_BINARY);
		// Exactly one version check, carrying os, model and the app's main manufacturer.
		assertEquals(1, requests.size());
		assertEquals("android", requests.get(0).param("os"));
		assertEquals("core", requests.get(0).param("model"));
		assertEquals(((RemoteControlApp) app).getSettings().getMainManufacturer(), requests.get(0).param("mainManufacturer"));
	}

	@Test
	public void newerMainVersionOffersTheUpdate() throws Exception {
		int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		web.getData().getJSONObject("mobileBinary").getJSONObject("models").getJSONObject("core")
				.put("appVersionCode", installed + 1);

		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		AlertDialog dialog = awaitDialog(15000);

		assertNotNull("no update dialog", dialog);
		assertEquals(init.getString(StringResources.update_main_apk), messageOf(dialog));
		// Nothing is started until the user answers the dialog.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Manual install: the main package is downloaded from the web server and installed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = StartApp.awaitNextActivity(app, 15000);
		assertNotNull("nothing installed", install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, which must be named arc_main.apk.
		assertEquals("arc_main.apk", new java.io.File(install.getData().getPath()).getName());
		assertTrue(init.isFinishing());
	}

	@Test
	public void samsungPhoneWithoutTheMainAppDownloadsAndInstallsIt() throws Exception {
		// Only the manufacturer changes, and that alone leads the launcher to the Samsung install
		// dialog.
		ShadowBuild.setManufacturer("samsung");

		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		AlertDialog dialog = awaitDialog(15000);

		assertNotNull("no install dialog", dialog);
		assertEquals(init.getString(StringResources.install_or_update_samsung_main), messageOf(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = StartApp.awaitNextActivity(app, 15000);
		assertNotNull("nothing installed", install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File(web.getDataDir(), "mobile_binary/android/samsung/arc_main_samsung.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void unlistedManufacturerIsRefused() throws Exception {
		// The manufacturer list names only lg, which the test device does not report, so the
		// launcher refuses.
		web.getData().getJSONObject("mobileBinary").put("manufacturers", new JSONArray().put("lg"));

		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		AlertDialog dialog = awaitDialog(15000);

		assertNotNull("no error dialog", dialog);
		// The expected message is the not_support_manufacturers format with an empty argument.
		assertEquals(String.format(init.getString(StringResources.not_support_manufacturers), ""), messageOf(dialog));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void severalServersAreOfferedAndTheChoiceIsUsed() throws Exception {
		WebServerStandIn other = new WebServerStandIn();
		other.start();
		try {
			PreferenceUtil.putPreference(app, "servers", "first,http://127.0.0.1:" + web.getPort() + ",127.0.0.1:9001;"
					+ "second,http://127.0.0.1:" + other.getPort() + ",127.0.0.1:9002");

			Robolectric.buildActivity(InitActivity.class).setup();
			// Only idles once: the chooser must appear before any request is sent, which the empty
			// request list confirms.
			shadowOf(Looper.getMainLooper()).idle();

			AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull("no server list", list);
			assertEquals(2, list.getListView().getAdapter().getCount());
			assertTrue(web.getRequests().isEmpty());

			// Item 1 is "second", so its server must get the check and the first must get none.
			shadowOf(list).clickOnItem(1);
			Intent next = StartApp.awaitNextActivity(app, 15000);

			assertNotNull(next);
			assertEquals(1, other.requests(MOBILE_BINARY).size());
			assertTrue(web.requests(MOBILE_BINARY).isEmpty());
			// The choice is saved: the web address becomes the chosen URL and the reg-device
			// address becomes the entry's third field.
			assertEquals(other.getBaseUrl(), PreferenceUtil.getDefaultPreferences(app).getString("webServerHostAndPort", null));
			assertEquals("127.0.0.1:9002", PreferenceUtil.getDefaultPreferences(app).getString("settingsRegDeviceServerHostAndPort", null));
		} finally {
			other.stop();
		}
	}

	@Test
	public void registeredDeviceStartsItsServiceBeforeTheMainScreen() throws Exception {
		// These three calls leave the device marked registered with a stored MAC and id, which
		// makes the launcher start RegDeviceService.
		RegDeviceHelper.saveWifiMacAddress(app, "0a:1b:2c:3d:4e:5f");
		RegDeviceHelper.registerDeviceId(app);
		RegDeviceHelper.saveRegistered(app, true);

		Robolectric.buildActivity(InitActivity.class).setup();

		assertNotNull(StartApp.awaitNextActivity(app, 15000));
		// Read after the next screen has opened, so a service started on the way is already
		// queued.
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("RegDeviceService not started", service);
		assertEquals(RegDeviceService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void runningSessionOpensTheChat() throws Exception {
		SessionStandIns session = new SessionStandIns();
		try {
			// With a session already running, the launcher goes straight to the chat without
			// asking the web server.
			session.startSession();

			InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();

			// Checked right after setup, with no wait, because this path starts the chat at once.
			assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			assertTrue(init.isFinishing());
			assertTrue(web.getRequests().isEmpty());
		} finally {
			session.close();
		}
	}

	/**
	 * Each round advances the main looper by 100 ms of clock, checks the latest dialog and sleeps
	 * 20 ms. waited counts only the 20 ms steps, so 15000 allows 750 rounds. Returns null if no
	 * dialog is showing by then.
	 */
	static AlertDialog awaitDialog(long timeoutMillis) throws InterruptedException {
		for (long waited = 0; waited < timeoutMillis; waited += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(20);
		}
		return null;
	}

	static String messageOf(AlertDialog dialog) {
		// Returns null when the dialog has no standard message view.
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}
}
