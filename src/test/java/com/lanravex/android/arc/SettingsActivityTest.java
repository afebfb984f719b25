/*
 * Drives SettingsActivity's fragment under Robolectric. Each test changes a preference through its
 * dialog with edit(), then checks what was saved, what the summaries show and what the app does
 * next against a WebServerStandIn or RegDeviceServerStandIn. setUp starts the web server before it
 * builds the activity and idles the main looper, so the fragment's preferences exist before any
 * test reads them. A refused value shows as a dialog that stays open and a preference key that was
 * never written.
 */
package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravex.android.arc.service.regdevice.RegDeviceHelper;
import com.lanravex.android.arc.service.regdevice.RegDeviceService;
import com.lanravex.android.arc.util.HttpUtils;
import com.lanravex.android.arc.util.PreferenceUtil;
import com.lanravex.android.arc.util.RemoteCommand;
import com.lanravex.android.arc.util.ResponseType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.regdevice.RegDeviceServerStandIn;
import stubs.web.WebServerStandIn;

/**
 * J19: the settings screen's web server host and port, the reg-device server address, and the Knox
 * category of the "samsung" company code.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	WebServerStandIn web;
	RemoteControlApp app;
	SettingsFragment fragment;

	@Before
	public void setUp() throws Exception {
		web = new WebServerStandIn();
		web.start();
		app = (RemoteControlApp) RuntimeEnvironment.getApplication();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The looper is idled after setup() so that work posted while the fragment was created has
		// run before settingsFragment is read.
		shadowOf(Looper.getMainLooper()).idle();
		fragment = activity.settingsFragment;
	}

	@After
	public void tearDown() {
		web.stop();
	}

	/** Opens the preference's dialog, types the value and presses OK; returns the dialog. */
	AlertDialog edit(Preference preference, String value) {
		fragment.onPreferenceClick(preference);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// This expects the EditText to be the first child of the dialog's view; with any other
		// layout this cast fails.
		EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		input.setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling again lets the positive button's handlers finish, including saving and updating
		// the summary, before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void newHostAndPortChangeTheNextRequestsAddress() throws Exception {
		// Before any edit the host summary shows its default.
		assertEquals("localhost", fragment.hostPref.getSummary().toString());

		edit(fragment.hostPref, "127.0.0.1");
		edit(fragment.portPref, String.valueOf(web.getPort()));

		assertEquals(web.getBaseUrl(), app.getSettings().getWebServerHost(app));
		assertEquals(web.getBaseUrl(), fragment.infoPref.getSummary().toString());

		// the next request goes to the new address, its GET value arriving as sent
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceId", "0A:1B:2C:3D:4E:5F"));
		// The request has not finished when sendRequest returns, so the test polls the server's
		// log of requests until one arrives.
		HttpUtils.sendRequest(new Handler(Looper.getMainLooper()), RemoteCommand.getRegistDeviceInfo, ResponseType.JSON,
				app.getSettings().getWebServerHost(app) + "/external/regdevice/getDeviceInfo.do", params, false);
		RegDeviceActivityTest.waitFor(() -> !web.requests("/external/regdevice/getDeviceInfo.do").isEmpty());
		assertEquals("0A:1B:2C:3D:4E:5F", web.requests("/external/regdevice/getDeviceInfo.do").get(0).param("deviceId"));
	}

	@Test
	public void samsungCompanyCodeShowsTheKnoxCategory() throws Exception {
		assertNull(fragment.findPreference("settingsKnoxCategory"));

		// The category depends on the company code and SDK version stored before the fragment is
		// built, so a fresh activity is built after writing them.
		PreferenceUtil.putPreference(app, "cpCode", "samsung");
		PreferenceUtil.putPreference(app, "samsungEdmSdkVersion", 17);
		SettingsFragment knox = Robolectric.buildActivity(SettingsActivity.class).setup().get().settingsFragment;
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(knox.findPreference("settingsKnoxCategory"));
		// The stored int 17 is expected to appear as the summary text "17".
		assertEquals("17", knox.findPreference("settingsKonxSdkVersion").getSummary().toString());
	}

	@Test
	public void invalidPortIsRefused() throws Exception {
		// 70000 is above 65535, the largest TCP port, so the value is refused.
		AlertDialog dialog = edit(fragment.portPref, "70000");

		assertTrue(dialog.isShowing());
		// Nothing is stored for a refused port, and the summary keeps the default "8080".
		assertNull(PreferenceUtil.getDefaultPreferences(app).getString("settingsWebServerPort", null));
		assertEquals("8080", fragment.portPref.getSummary().toString());
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(ViewIds.message);
		assertEquals(app.getString(StringResources.settings_server_port_valid_limit_port_number), text.getText().toString());
	}

	@Test
	public void invalidHostIsRefused() throws Exception {
		AlertDialog dialog = edit(fragment.hostPref, "not a host");

		assertTrue(dialog.isShowing());
		assertNull(PreferenceUtil.getDefaultPreferences(app).getString("settingsWebServerHost", null));
	}

	@Test
	public void regDeviceServerChangeRestartsTheServiceOfARegisteredDevice() throws Exception {
		// try-with-resources closes the registration server even when an assertion fails.
		try (RegDeviceServerStandIn regServer = new RegDeviceServerStandIn(0)) {
			RegDeviceHelper.saveWifiMacAddress(app, "0a:1b:2c:3d:4e:5f");
			RegDeviceHelper.registerDeviceId(app);
			// The device is made registered first, with a saved MAC, a registered id and the flag,
			// because the test expects an address change to restart RegDeviceService only for such
			// a device.
			RegDeviceHelper.saveRegistered(app, true);

			edit(fragment.regDeviceAddrPref, regServer.getHostAndPort());

			assertEquals(regServer.getHostAndPort(), fragment.regDeviceAddrPref.getSummary().toString());
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(RegDeviceService.class.getName(), started.getComponent().getClassName());
			// Robolectric records a started service without running it, so the service is built
			// from the captured intent and started by hand.
			ServiceController<RegDeviceService> service = Robolectric.buildService(RegDeviceService.class, started)
					.create().startCommand(0, 1);
			// The MAC was saved in lower case but the login is expected in upper case, within
			// 10000 ms.
			assertTrue(regServer.waitForLogin("0A:1B:2C:3D:4E:5F", 10000));
			service.destroy();
		}
	}

	@Test
	public void regDeviceServerWithoutPortIsRefused() throws Exception {
		// An address without a port is refused: the key is never written and no service is
		// started.
		AlertDialog dialog = edit(fragment.regDeviceAddrPref, "127.0.0.1");

		assertTrue(dialog.isShowing());
		assertFalse(PreferenceUtil.getDefaultPreferences(app).contains("settingsRegDeviceServerHostAndPort"));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
