/*
 * Drives ApplicationListActivity under Robolectric. Each test installs fake launcher apps in the
 * shadow package manager, opens the activity through its view intent and waits for the list to
 * fill. It then clicks items, saves, confirms the size prompt and reads what the web server in
 * WebServerStandIn recorded. setUp starts a fresh web server for each test and stores its base URL
 * before any activity is built; tearDown stops it. The helpers build on each other: open, then
 * select, then saveAndConfirm, which saveAndUpload extends. await advances the main looper and
 * yields real time so background work can finish.
 */
package com.lanravex.android.arc.locker.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.util.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.web.WebServerStandIn;

/**
 * J20: the app list opened by arclocker://applist?q=<cpCode>, its defaults, the selection, the
 * saved file and its upload to the web stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationListActivityTest {

	Application app;
	/**
	 * Tests read uploads back through getData under locker.uploads, keyed by cp code. A new
	 * instance in each test keeps tests from seeing each other's uploads.
	 */
	WebServerStandIn web;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		web = new WebServerStandIn();
		web.start();
		PreferenceUtil.putPreference(app, "webServerHostAndPort", web.getBaseUrl());
	}

	/** A dialer (matched by the "Phone" default entry) and two plain apps. */
	private void installApps() {
		// Only the dialer gets a second filter, a default-category ACTION_DIAL one. The success
		// test expects that one item to be marked isFromDefault and to be sent as the default
		// entry 1:Phone.
		installApp(app, "com.example.dialer", Intent.ACTION_DIAL);
		installApp(app, "com.example.notes", null);
		installApp(app, "com.example.maps", null);
	}

	@After
	public void tearDown() {
		web.stop();
	}

	/** A launcher activity of pkg, with a default filter for extraAction when given. */
	public static void installApp(Context app, String pkg, String extraAction) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// The launcher filter below makes each package show up as a launchable app whose main
		// activity is pkg + ".Main", for example com.example.notes.Main.
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		if (extraAction != null) {
			IntentFilter filter = new IntentFilter(extraAction);
			// CATEGORY_DEFAULT is needed because Android resolves an implicit intent such as
			// ACTION_DIAL only to activities whose filter carries the default category.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 500 rounds. Each round advances the main looper clock by 100 ms and runs what
		// is due, checks the condition, then sleeps 20 ms of real time so background threads can
		// progress. If the condition never holds, false comes back after 50 s of looper time and
		// at least 10 s of real time, and callers turn that into an assertion failure.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	private ApplicationListActivity open(String cpCode) throws InterruptedException {
		// The apps are installed before the activity is built so that its scan finds them.
		installApps();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("arclocker://applist?q=" + cpCode));
		// The manifest's link filter resolves to the app list.
		assertEquals(ApplicationListActivity.class.getName(),
				app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// setup() creates, starts and resumes the activity and makes it visible. The list is
		// filled later, so the wait below needs a non-zero adapter count rather than a fixed one.
		ApplicationListActivity activity = Robolectric.buildActivity(ApplicationListActivity.class, link).setup().get();
		assertTrue("no app list", await(() -> activity.adapter.getCount() > 0));
		return activity;
	}

	private AppItem item(ApplicationListActivity activity, String pkg) {
		// Searches linearly by package name; the result is null when no item has that package.
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			AppItem item = (AppItem) activity.adapter.getItem(i);
			if (item.getPackageName().equals(pkg)) {
				return item;
			}
		}
		return null;
	}

	private void select(ApplicationListActivity activity, String pkg) {
		// The position comes from appItems.indexOf, so appItems and the adapter must hold the
		// items in the same order. Each click on a new item counts it as selected: two clicks give
		// selectedCount 2.
		shadowOf(activity.listView).performItemClick(activity.appItems.indexOf(item(activity, pkg)));
	}

	/** Save and answer yes to the size prompt, which starts the upload. */
	private AlertDialog saveAndConfirm(ApplicationListActivity activity) throws InterruptedException {
		activity.saveButton.performClick();
		// ProgressDialog extends AlertDialog, so it is excluded here; otherwise a progress dialog
		// that is the latest would pass for the size prompt.
		assertTrue("no upload prompt", await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return prompt;
	}

	/** Save, answer yes to the size prompt, and wait for the upload's answer dialog. */
	private AlertDialog saveAndUpload(ApplicationListActivity activity) throws InterruptedException {
		AlertDialog prompt = saveAndConfirm(activity);
		// The answer is the first plain dialog after the prompt. The identity check skips the
		// prompt, which stays the latest until another dialog appears, and progress dialogs are
		// skipped as above.
		assertTrue("no upload answer", await(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt
				&& ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listsAppsWithDefaultsAndUploadsSelection() throws Exception {
		ApplicationListActivity activity = open("democp");

		// Three installed apps give three items; the test's own package is not among them, as the
		// empty-scan test shows with a count of zero.
		assertEquals(3, activity.adapter.getCount());
		assertTrue(item(activity, "com.example.dialer").isFromDefault());
		assertFalse(item(activity, "com.example.notes").isFromDefault());
		assertEquals(View.GONE, activity.emptyView.getVisibility());

		select(activity, "com.example.dialer");
		select(activity, "com.example.notes");
		// Two different packages were clicked once each, so the count is 2 and the title shows it
		// as (2).
		assertEquals(2, activity.selectedCount);
		assertTrue(activity.titleView.getText().toString().contains("(2)"));

		AlertDialog answer = saveAndUpload(activity);
		assertEquals(app.getString(StringResources.success_upload), shadowOf(answer).getTitle().toString());

		// The upload is kept under the cp code from the link, here democp. Its content field is
		// itself a JSON string that holds the apps array.
		JSONObject upload = web.getData().getJSONObject("locker").getJSONObject("uploads").getJSONObject("democp");
		assertEquals("locker_transfer.dat", upload.getString("fileName"));
		JSONArray apps = new JSONObject(upload.getString("content")).getJSONArray("apps");
		assertEquals(2, apps.length());
		Set<String> sent = new HashSet<String>();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject entry = apps.getJSONObject(i);
			// The default entry goes by its sequence and label, the other by its package.
			sent.add(entry.has("lockerDefaultSeq")
					? entry.getLong("lockerDefaultSeq") + ":" + entry.getString("lockerDefaultLabel")
					: entry.getString("packageName"));
		}
		// Worked example: the dialer, chosen as a default entry, comes out as 1:Phone and notes
		// comes out as its package. Maps was not selected, so there are exactly two entries.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("1:Phone", "com.example.notes")), sent);
		// The transfer file is removed after the upload.
		assertFalse(activity.transferFile.exists());

		// OK on the success dialog closes the list.
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's results are posted to the main looper, so the looper is idled before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unknownCpCodeIsRefused() throws Exception {
		// The web server does not know nosuchcp, so the upload of the selection is refused.
		ApplicationListActivity activity = open("nosuchcp");
		select(activity, "com.example.maps");

		AlertDialog answer = saveAndUpload(activity);
		assertEquals(app.getString(StringResources.invaild_cpcode),
				((TextView) answer.findViewById(android.R.id.message)).getText().toString());
		// There is no uploads object at all, so nothing was stored for any cp code, and the list
		// stays open after the refusal.
		assertNull(web.getData().getJSONObject("locker").optJSONObject("uploads"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void uploadCancelledBeforeItsRequestIsMade() throws Exception {
		ApplicationListActivity activity = open("democp");
		select(activity, "com.example.notes");
		// The upload task is held back, so the progress dialog is cancelled before the request exists.
		List<Runnable> held = new ArrayList<Runnable>();
		// From here on, AsyncTask work goes into held instead of running, so the upload task
		// started by the confirm below waits there.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		saveAndConfirm(activity);

		activity.uploadDialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// The held work runs only after the cancel. A task cancelled before its work starts does
		// no work, which the empty-uploads check below confirms.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.uploadTask.isCancelled());
		assertNull(web.getData().getJSONObject("locker").optJSONObject("uploads"));
	}

	@Test
	public void emptyScanShowsEmptyView() throws Exception {
		// No app installed besides this one.
		ApplicationListActivity activity = Robolectric.buildActivity(ApplicationListActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("arclocker://applist?q=democp"))).setup().get();
		// The scan is asynchronous, so the empty view is awaited rather than checked at once.
		assertTrue(await(() -> activity.emptyView.getVisibility() == View.VISIBLE));
		assertEquals(0, activity.adapter.getCount());
	}
}
