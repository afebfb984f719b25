package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;

import com.lanravex.android.arc.util.PreferenceUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubs.web.WebServerStandIn;

/**
 * J22: on a Samsung device the launcher hands its look (icons, backgrounds) to the main package as
 * lazy args; the main package (this build, by its preference) loads them and its screens and
 * notifications use them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionHandOverTest {
	WebServerStandIn web;
	RemoteControlApp app;
	String mainPackage;

	@Before
	public void setUp() throws Exception {
		web = new WebServerStandIn();
		web.start();
		app = (RemoteControlApp) RuntimeEnvironment.getApplication();
		PreferenceUtil.putPreference(app, "webServerHostAndPort", web.getBaseUrl());
		ShadowBuild.setManufacturer("samsung");
		// The name is read only after the manufacturer is set, so it is the name the settings give
		// for that device.
		mainPackage = app.getSettings().getMainPackageName();
		PackageInfo main = new PackageInfo();
		main.packageName = mainPackage;
		main.versionCode = 100;
		main.applicationInfo = new ApplicationInfo();
		main.applicationInfo.packageName = mainPackage;
		shadowOf(app.getPackageManager()).installPackage(main);
	}

	@After
	public void tearDown() {
		web.stop();
	}

	private Intent startInit() throws Exception {
		Robolectric.buildActivity(InitActivity.class).setup();
		// Waits up to 15 seconds; a null result means InitActivity started nothing.
		Intent next = StartApp.awaitNextActivity(app, 15000);
		assertNotNull("no hand-over to the main package", next);
		return next;
	}

	@Test
	public void lookIsHandedOverAndReachesTheClosedNotification() throws Exception {
		Intent handOver = startInit();

		// The hand-over names the target package, the calling package, the server URL and the
		// lazy-args file path.
		assertEquals(mainPackage, handOver.getComponent().getPackageName());
		assertEquals(app.getPackageName(), handOver.getStringExtra("callingPackageName"));
		assertEquals(web.getBaseUrl(), handOver.getStringExtra("extWebServer"));
		String path = handOver.getStringExtra("extLazyArgsFilePath");
		assertNotNull(path);

		// This build as the main package, started by the hand-over, loads the look and its screens use it.
		PreferenceUtil.putPreference(app, "mainPackageName", app.getPackageName());
		// The hand-over's extras are copied into a fresh InitActivity intent, so this app starts
		// the way a handed-over main package would.
		Robolectric.buildActivity(InitActivity.class, new Intent(app, InitActivity.class).putExtras(handOver)).setup();
		Intent main = StartApp.awaitNextActivity(app, 15000);
		// The loaded lazy args now include a launcher icon, and the accept screen's root
		// background is a bitmap.
		assertEquals(UserAcceptNumActivity.class.getName(), main.getComponent().getClassName());
		assertNotNull(app.getLazyArgs().getExtIconLauncher());
		UserAcceptNumActivity accept = Robolectric.buildActivity(UserAcceptNumActivity.class, main).setup().get();
		assertTrue(accept.rootLayout.getBackground() instanceof BitmapDrawable);
		// After shutdown, at least one posted notification must carry a large icon.
		app.shutdown();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean withLargeIcon = false;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			withLargeIcon |= n.getLargeIcon() != null;
		}
		assertTrue("the closed notice carries no handed-over icon", withLargeIcon);
	}

	@Test
	public void unchangedLookIsNotWrittenAgain() throws Exception {
		String first = startInit().getStringExtra("extLazyArgsFilePath");
		// The first run stores the app's current md5 under extMd5.
		assertEquals(app.getExtMd5(), PreferenceUtil.getDefaultPreferences(app).getString("extMd5", null));

		// A second run with the same look returns the same path, and the folder holds exactly one
		// file, so no second copy was written.
		String second = startInit().getStringExtra("extLazyArgsFilePath");

		assertEquals(first, second);
		assertEquals(1, new File(first).getParentFile().listFiles().length);
	}
}
