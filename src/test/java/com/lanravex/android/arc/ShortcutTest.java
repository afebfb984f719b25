/*
 * Sends shortcut commands through SessionStandIns' relay into a running command session and checks
 * which activity the app starts or which notifications remain. setUp opens the command session
 * before each test and tearDown closes it. Shortcuts are handled away from the test thread, so
 * results are polled with SessionStandIns.await instead of being read at once.
 */
package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import com.lanravex.android.arc.model.ParcelMessage;
import com.lanravex.android.arc.service.ARCService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J14: the viewer's shortcuts over the control session.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	SessionStandIns s;

	@Before
	public void setUp() throws Exception {
		s = new SessionStandIns();
		s.startCommandSession();
	}

	@After
	public void tearDown() {
		s.close();
	}

	private Intent nextStarted() {
		// Polling with peek leaves the intent in place; the get that follows removes it, and the
		// test fails if nothing starts within 5000 ms.
		assertTrue(SessionStandIns.await(() -> shadowOf(s.app).peekNextStartedActivity() != null, 5000));
		return shadowOf(s.app).getNextStartedActivity();
	}

	@Test
	public void urlShortcutOpensTheUrl() throws Exception {
		// The whole URL, query included, is expected as the data of an ACTION_VIEW intent.
		s.relay.sendShortcut(s.systemId, 31, "https://support.example.test/guide?step=2");

		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://support.example.test/guide?step=2"), view.getData());
	}

	@Test
	public void fileShortcutOpensTheFileByItsType() throws Exception {
		File notes = tmp.newFile("notes.txt");
		// A plain file path is expected to open as a file Uri with the MIME type that matches its
		// .txt extension.
		s.relay.sendShortcut(s.systemId, 31, notes.getPath());

		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(notes), view.getData());
		assertEquals("text/plain", view.getType());
	}

	@Test
	public void blankPathOpensNothing() throws Exception {
		s.relay.sendShortcut(s.systemId, 31, "  ");
		// The condition is always false, so this simply waits 500 ms, giving a late start time to
		// show up before the check.
		SessionStandIns.await(() -> false, 500);
		assertNull(shadowOf(s.app).peekNextStartedActivity());

		// The core's shortcut without a path.
		s.app.dispatchCommandId(31);
		assertNull(shadowOf(s.app).peekNextStartedActivity());
	}

	@Test
	public void chatShortcutOpensTheChat() throws Exception {
		s.relay.sendShortcut(s.systemId, 36, null);

		assertEquals(ChatActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void clearShortcutLeavesOnlyTheSessionNotifications() throws Exception {
		ParcelMessage notice = new ParcelMessage();
		notice.setOutgoing(true);
		notice.setMessageId("report.txt received");
		notice.setSenderName("report.txt received");
		notice.setBody("saved in <b>Download</b>");
		// The notice is posted through the app's handler with the same message code the transfer
		// test uses, giving one notification beside the foreground one added next.
		s.app.handler.obtainMessage(8, notice).sendToTarget();
		s.nm.notify(ARCService.FOREGROUND_NOTIFICATION_SB_ID, new Notification());
		SessionStandIns.idle();
		assertEquals(2, shadowOf(s.nm).getActiveNotifications().length);

		s.relay.sendShortcut(s.systemId, 32, null);

		// After the clear shortcut, only the session's foreground notification is expected to
		// remain.
		assertTrue(SessionStandIns.await(() -> shadowOf(s.nm).getActiveNotifications().length == 1, 5000));
		StatusBarNotification left = shadowOf(s.nm).getActiveNotifications()[0];
		assertEquals(ARCService.FOREGROUND_NOTIFICATION_SB_ID, left.getId());
	}

	@Test
	public void transferNoticeOpensTheFileDialog() throws Exception {
		ParcelMessage notice = new ParcelMessage();
		notice.setOutgoing(true);
		notice.setMessageId("a.txt received");
		notice.setSenderName("a.txt title");
		notice.setBody("saved in <b>Download</b>");
		// The peer name carries the saved file's path, which must reach the notification's pending
		// intent in the "bean" extra.
		notice.setPeerName("/sdcard/Download/a.txt");
		s.app.handler.obtainMessage(8, notice).sendToTarget();
		SessionStandIns.idle();

		StatusBarNotification posted = shadowOf(s.nm).getActiveNotifications()[0];
		Notification n = posted.getNotification();
		assertEquals("a.txt title", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		// The bold tags in the body are expected to be gone from the notification text.
		assertEquals("saved in Download", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(android.R.drawable.stat_sys_download_done, n.getSmallIcon().getResId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// A "type" extra of 1 together with the bean is what the file dialog is expected to be
		// opened with.
		assertEquals(1, open.getIntExtra("type", 0));
		ParcelMessage bean = open.getParcelableExtra("bean");
		assertNotNull(bean);
		assertEquals("/sdcard/Download/a.txt", bean.getPeerName());
	}
}
