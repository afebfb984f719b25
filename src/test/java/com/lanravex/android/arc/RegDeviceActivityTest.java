/*
 * Exercises device registration through RegDeviceActivity's fragment, the group-picker WebView,
 * WifiMacFetcher and RegDeviceService. It runs against WebServerStandIn, which keeps devices under
 * regDevice.devices keyed by device id, and RegDeviceServerStandIn, which records logins. setUp
 * stores both server addresses in preferences and sets the Wi-Fi MAC, which the fragment shows
 * upper-cased as the device id. waitFor idles the main looper while polling, and open waits until
 * the fragment has its id and shows its form.
 */
package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;

import com.lanravex.android.arc.service.regdevice.RegDeviceHelper;
import com.lanravex.android.arc.service.regdevice.RegDeviceService;
import com.lanravex.android.arc.util.MacCallback;
import com.lanravex.android.arc.util.PreferenceUtil;
import com.lanravex.android.arc.util.WifiMacFetcher;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.regdevice.RegDeviceServerStandIn;
import stubs.web.WebServerStandIn;

/**
 * J18: device registration against the web stand-in and the reg-device server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegDeviceActivityTest {
	static final String MAC = "0a:1b:2c:3d:4e:5f";
	/**
	 * The id the fragment shows for MAC: the same address upper-cased.
	 */
	static final String DEVICE_ID = "0A:1B:2C:3D:4E:5F";

	WebServerStandIn web;
	RegDeviceServerStandIn regServer;
	Application app;

	@Before
	public void setUp() throws Exception {
		web = new WebServerStandIn();
		web.start();
		regServer = new RegDeviceServerStandIn(0);
		app = RuntimeEnvironment.getApplication();
		PreferenceUtil.putPreference(app, "webServerHostAndPort", web.getBaseUrl());
		PreferenceUtil.putPreference(app, "settingsRegDeviceServerHostAndPort", regServer.getHostAndPort());

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(MAC);
		// The fragment reads the MAC from this connection info.
		shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(info);
	}

	@After
	public void tearDown() throws Exception {
		web.stop();
		regServer.close();
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper each round so posted work runs; throws
	 * AssertionError if the condition never holds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	RegDeviceFragment open() throws Exception {
		RegDeviceActivity activity = Robolectric.buildActivity(RegDeviceActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		final RegDeviceFragment fragment = (RegDeviceFragment) activity.getFragmentManager().findFragmentByTag("fragment");
		waitFor(() -> fragment.deviceId != null && fragment.contentLayout.getVisibility() == View.VISIBLE);
		return fragment;
	}

	/**
	 * Presses the positive button of the newest dialog and idles. It returns the dialog so a
	 * caller can tell it apart from one that appears later.
	 */
	static AlertDialog confirmLatestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	JSONObject storedDevice() throws Exception {
		// Reads while holding the data object's monitor. optJSONObject returns null when the id is
		// absent, which tests treat as not stored.
		synchronized (web.getData()) {
			return web.getData().getJSONObject("regDevice").getJSONObject("devices").optJSONObject(DEVICE_ID);
		}
	}

	void fill(RegDeviceFragment fragment, String cpCode, String name) {
		fragment.cpCodeEdit.setText(cpCode);
		fragment.nameEdit.setText(name);
		// Fills all three fields the register button needs, including the agreement box.
		fragment.agreementCheck.setChecked(true);
	}

	@Test
	public void registerStoresDeviceAndServiceLogsIn() throws Exception {
		final RegDeviceFragment fragment = open();
		assertEquals(DEVICE_ID, fragment.deviceIdText.getText().toString());
		assertFalse(fragment.registered);

		fill(fragment, "democp", "My phone");
		fragment.registBtn.performClick();
		confirmLatestDialog();

		waitFor(() -> fragment.registered);
		JSONObject device = storedDevice();
		assertEquals("democp", device.getString("cpCode"));
		assertEquals("My phone", device.getString("name"));
		// A new device gets groupSeq 1.
		assertEquals(1, device.getLong("groupSeq"));
		assertTrue(RegDeviceHelper.isRegistered(app));
		assertEquals(View.GONE, fragment.cpCodeEdit.getVisibility());
		assertEquals(View.VISIBLE, fragment.deleteBtn.getVisibility());

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegDeviceService.class.getName(), started.getComponent().getClassName());
		// The service is built from the very intent the fragment started.
		ServiceController<RegDeviceService> service = Robolectric.buildService(RegDeviceService.class, started).create()
				.startCommand(0, 1);
		assertTrue(regServer.waitForLogin(DEVICE_ID, 10000));
		// After login the service records the reg-device address it used under
		// lastRegDeviceHostAndPort.
		waitFor(() -> regServer.getHostAndPort().equals(
				PreferenceUtil.getDefaultPreferences(app).getString("lastRegDeviceHostAndPort", null)));
		service.destroy();
	}

	@Test
	public void registeredDevicePicksGroupModifiesAndDeletes() throws Exception {
		// An already-stored device in group 1, "Default", for the fragment to load.
		JSONObject stored = new JSONObject("{\"cpCode\":\"democp\",\"name\":\"Old name\",\"groupSeq\":1,"
				+ "\"groupName\":\"Default\",\"regDate\":{\"time\":1760000000000}}");
		web.getData().getJSONObject("regDevice").getJSONObject("devices").put(DEVICE_ID, stored);
		// Marks the device as registered, as a past registration would have.
		RegDeviceHelper.saveWifiMacAddress(app, MAC);
		RegDeviceHelper.registerDeviceId(app);
		RegDeviceHelper.saveRegistered(app, true);

		final RegDeviceFragment fragment = open();
		waitFor(() -> fragment.registered);
		assertEquals("Old name", fragment.nameEdit.getText().toString());
		assertEquals("Default", fragment.groupSelectedName.getText().toString());
		// With nothing changed yet, the register button stays disabled.
		assertFalse(fragment.registBtn.isEnabled());

		// group picker: the stand-in's page for the cpCode, and its bridge call for the chosen group
		fragment.groupSelectBtn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RegDeviceGroupFragment picker = (RegDeviceGroupFragment) fragment.getActivity().getFragmentManager().findFragmentByTag("fragment");
		String url = shadowOf(picker.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith(web.getBaseUrl() + "/external/regdevice/regDeviceGroupTree.do?deviceType=1&cpCode=democp&activeSeq=1"));
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile("value=\"(\\d+)\" data-name=\"Field devices\"").matcher(page);
		assertTrue(page, m.find());
		// a page alert closed with back releases the page's script
		JsResult alert = new JsResult(null);
		// A page alert that is cancelled with back must cancel its JsResult, so the page's script
		// is not left waiting.
		shadowOf(picker.webView).getWebChromeClient().onJsAlert(picker.webView, url, "Pick one", alert);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(alert).wasCancelled());
		WebViewBridge bridge = (WebViewBridge) shadowOf(picker.webView).getJavascriptInterface("bridge");
		// Calls the bridge as the page would, with the group's name and key.
		bridge.selectedKey("Field devices", m.group(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Field devices", fragment.groupSelectedName.getText().toString());
		// Choosing a new group enables the register button for a change.
		assertTrue(fragment.registBtn.isEnabled());

		// modify
		fragment.agreementCheck.setChecked(true);
		fragment.registBtn.performClick();
		confirmLatestDialog();
		// The change is confirmed once the stored groupSeq reads 7.
		waitFor(() -> storedDevice().getLong("groupSeq") == 7);

		// delete stops a running service
		Intent intent = new Intent(app, RegDeviceService.class);
		ServiceController<RegDeviceService> service = Robolectric.buildService(RegDeviceService.class, intent).create()
				.startCommand(0, 1);
		assertTrue(regServer.waitForLogin(DEVICE_ID, 10000));
		// At least two device-info requests and a hidden wait layout show the fragment has settled
		// before delete is pressed.
		waitFor(() -> web.requests("/external/regdevice/getDeviceInfo.do").size() >= 2
				&& fragment.waitLayout.getVisibility() == View.GONE);
		fragment.deleteBtn.performClick();
		confirmLatestDialog();
		waitFor(() -> storedDevice() == null);
		// Delete must make the running service stop itself and clear the registered flag.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertFalse(RegDeviceHelper.isRegistered(app));
		service.destroy();
	}

	@Test
	public void macFetchTimeoutFailsOnceOnTheMainThread() throws Exception {
		// Wi-Fi off and not to be switched on, so the fetch times out.
		WifiManager wifi = app.getSystemService(WifiManager.class);
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setWifiModifiable(false);
		final List<Thread> failures = new CopyOnWriteArrayList<Thread>();
		new WifiMacFetcher(app, new MacCallback() {
			@Override
			public void onMacAddress(String macAddress) {
			}

			@Override
			public void onFailure() {
				failures.add(Thread.currentThread());
			}
		}, 1000).startFetch();

		// The failure must arrive on the main thread, and only once.
		waitFor(() -> failures.contains(Looper.getMainLooper().getThread()));
		assertEquals(1, failures.size());
	}

	@Test
	public void unknownCpCodeShowsItsDialog() throws Exception {
		final RegDeviceFragment fragment = open();
		fill(fragment, "nosuchcp", "My phone");
		fragment.registBtn.performClick();
		final AlertDialog confirm = confirmLatestDialog();

		// Waits for a new dialog other than the confirmation just pressed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app.getString(StringResources.reg_deivce_alert_invalid_cpcode),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The form stays visible and nothing is stored or marked registered.
		assertEquals(View.VISIBLE, fragment.contentLayout.getVisibility());
		assertEquals(null, storedDevice());
		assertFalse(RegDeviceHelper.isRegistered(app));
	}

	@Test
	public void oneLetterNameIsRefusedBeforeSending() throws Exception {
		final RegDeviceFragment fragment = open();
		// A one-letter name must be refused before any regDevice.do request is sent.
		fill(fragment, "democp", "a");
		fragment.registBtn.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(StringResources.reg_deivce_input_min_length_device_name),
				shadowOf(dialog).getMessage().toString());
		assertTrue(web.requests("/external/regdevice/regDevice.do").isEmpty());
	}
}
