/*
 * Starts the app the way the launcher would and prints what the screens show instead of asserting
 * results. It starts WebServerStandIn, points the app's settings at it, builds the manifest's
 * launcher activity, waits for that activity to start the next one, then builds and prints that
 * one and any open dialog. awaitNextActivity and printScreen are static, so UserSelectActivityTest
 * can reuse them. The finally block always stops the web server, even when the run ends early.
 */
package com.lanravex.android.arc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stubs.web.WebServerStandIn;

/**
 * The start command: starts the app as Android would under Robolectric (the manifest's
 * application and launcher activity) with the web-server stand-in up, and prints what the first
 * screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		WebServerStandIn web = new WebServerStandIn();
		web.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// The settings object's own server, so the settings screen shows and keeps it.
			((RemoteControlApp) app).getSettings().setHost("localhost");
			((RemoteControlApp) app).getSettings().setPort(web.getPort());
			System.out.println("web server stand-in: " + web.getBaseUrl());
			// The device that the host stands for: a maker whose core module the web data lists.
			ShadowBuild.setManufacturer("lg");

			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// getLaunchIntentForPackage returns null when the manifest names no launcher activity,
			// and the message says so.
			assertNotNull("the manifest names no launcher activity", launch);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			System.out.println("application: " + app.getClass().getName());
			System.out.println("launcher activity: " + launcher.getName());

			Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
			printScreen(first);

			Intent next = awaitNextActivity(app, 15000);
			// If no screen opens, the requests seen and any showing dialog are printed to show
			// why, and the run ends without failing.
			if (next == null) {
				System.out.println("no screen opened; requests seen: " + web.getRequests());
				printDialog();
				return;
			}
			System.out.println("requests seen: " + web.getRequests());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity main = Robolectric.buildActivity(nextClass, next).setup().get();
			// The looper is idled so work posted in onCreate/onResume has run before the screen is
			// printed.
			shadowOf(Looper.getMainLooper()).idle();
			printScreen(main);
			printDialog();
		} finally {
			web.stop();
		}
	}

	/** Runs the main looper, with the clock moving, until an activity is started or time is up. */
	static Intent awaitNextActivity(Application app, long timeoutMillis) throws InterruptedException {
		// Each round moves the looper clock 100 ms and waits 20 ms of real time for the
		// request threads.
		for (long waited = 0; waited < timeoutMillis; waited += 20) {
			// idleFor moves the looper clock forward, so delayed posts run as well. Only the 20 ms
			// sleeps count toward the timeout: 15000 ms gives 750 rounds, about 75 s of looper
			// time but about 15 s of real sleep.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getNextStartedActivity removes the intent it returns, so the caller owns the only
			// copy.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	static void printScreen(Activity activity) {
		System.out.println("screen: " + activity.getClass().getName()
				+ (activity.getTitle() != null ? " title=\"" + activity.getTitle() + "\"" : "")
				+ (activity.isFinishing() ? " (finishing)" : ""));
		// Printing starts at the decor view, so text in the action bar is printed along with the
		// content.
		printTexts(activity.getWindow().getDecorView(), "  ");
	}

	static void printDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed; only one that is still showing is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			printTexts(dialog.getWindow().getDecorView(), "  ");
		}
	}

	static void printTexts(View view, String indent) {
		// Returning here skips a hidden view's whole subtree, because the recursion below is never
		// reached.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Text is printed in preference to the hint; a TextView with neither prints nothing.
			if (text != null && text.length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
			} else if (hint != null && hint.length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + " (hint): " + hint);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The recursion goes depth first in child order and keeps the same indent, so the
				// output is a flat list.
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
