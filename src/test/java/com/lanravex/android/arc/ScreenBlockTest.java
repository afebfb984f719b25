package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanravex.android.arc.relay.ControlSession;
import com.lanravex.android.arc.service.ARCService;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.relay.RelayStandIn;

/**
 * J12: the screen block asked by the viewer through the core or from its notification, switched to 4
 * and back to 3 everywhere, and the screen on/off status; the viewer's rotation reset (J14).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBlockTest {

	/**
	 * Rebuilt for every test, so no relay, notification or service state carries over from one
	 * test to the next.
	 */
	SessionStandIns s;
	ActivityController<ChatActivity> chat;

	@Before
	public void setUp() throws Exception {
		s = new SessionStandIns();
		s.startSession();
		chat = Robolectric.buildActivity(ChatActivity.class).setup();
	}

	@After
	public void tearDown() {
		chat.pause().stop().destroy();
		s.close();
	}

	/**
	 * Looked up afresh on each call because the service replaces the notification as the block
	 * state changes; a cached object would keep the old title and intent.
	 */
	private Notification blockNotification() {
		return s.notification(ARCService.FOREGROUND_NOTIFICATION_SB_ID);
	}

	private String title(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	/** Opens the block notification's prompt and answers it with the given button. */
	private DirectScreenBlockUnblockActivity answerFromNotification(int button) {
		// The notification's pending intent is not fired; its saved intent is used to build the
		// prompt activity directly.
		return answer(shadowOf(blockNotification().contentIntent).getSavedIntent(), button);
	}

	/** Sends the viewer's block command through the core, and answers the prompt it opens with OK. */
	private DirectScreenBlockUnblockActivity answerViewer(boolean on) throws Exception {
		// Cleared first so the wait below sees only the prompt this command opens, not an activity
		// started earlier.
		shadowOf(s.app).clearNextStartedActivities();
		s.relay.sendToCore(s.systemId, on ? "block on" : "block off");
		assertTrue(SessionStandIns.await(() -> shadowOf(s.app).peekNextStartedActivity() != null, 5000));
		Intent prompt = shadowOf(s.app).getNextStartedActivity();
		// The default is the opposite of on, so a prompt without the "on" extra fails the check
		// instead of passing by default.
		assertEquals(on, prompt.getBooleanExtra("on", !on));
		return answer(prompt, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Builds the prompt activity from the intent, takes the dialog it shows as the latest one and
	 * clicks the button. It then runs the main looper so the posted follow-up work, such as
	 * finishing and status changes, has happened before the caller asserts.
	 */
	private DirectScreenBlockUnblockActivity answer(Intent prompt, int button) {
		DirectScreenBlockUnblockActivity activity = Robolectric.buildActivity(DirectScreenBlockUnblockActivity.class, prompt).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		SessionStandIns.idle();
		return activity;
	}

	/** The next status the phone's control session sent to the viewer. */
	private int statusToViewer() throws InterruptedException {
		// Waits up to 5 s for a packet of type TYPE_SCREEN_STATUS received by the phone side of
		// the relay; each call consumes one packet, so consecutive calls read consecutive
		// statuses.
		RelayStandIn.Packet p = s.relay.phone(s.systemId).received(ControlSession.TYPE_SCREEN_STATUS).poll(5, TimeUnit.SECONDS);
		assertNotNull("status sent to the viewer", p);
		// The status is the first int of the packet's payload.
		return p.buffer().getInt();
	}

	/** The text of the session's status overlay on screen. */
	private String overlayText() {
		WindowManager wm = (WindowManager) s.arc.get().getSystemService(Context.WINDOW_SERVICE);
		// Searches every view the shadow window manager holds and returns the text of the first
		// one carrying btn_info; null when no such overlay is attached.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			TextView info = (TextView) view.findViewById(ViewIds.btn_info);
			if (info != null) return info.getText().toString();
		}
		return null;
	}

	private int chatIcon() {
		// Compares by the resource id the button's drawable was created from, since the drawable
		// objects themselves differ.
		return shadowOf(chat.get().scBtn.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void viewerBlocksThenUnblocksThroughTheCore() throws Exception {
		// Before any command the notification offers blocking: its title is the release-title
		// string and its prompt intent carries on=true.
		assertEquals(s.app.getString(StringResources.remote_control_block_release_title_msg), title(blockNotification()));
		assertTrue(shadowOf(blockNotification().contentIntent).getSavedIntent().getBooleanExtra("on", false));

		DirectScreenBlockUnblockActivity block = answerViewer(true);

		// After an OK answer the prompt has finished and the blocked flag is false again, while
		// the status reads 4 in the app, the core and the packet to the viewer.
		assertTrue(block.isFinishing());
		assertFalse(s.app.isScreenBlocked());
		assertEquals(4, s.app.getScreenStatus());
		assertEquals(4, s.core.get().getScreenStatus());
		assertEquals(4, statusToViewer());
		// The notification is rebuilt asynchronously, so the title is polled; afterwards the
		// notification offers unblocking with on=false.
		assertTrue(SessionStandIns.await(() -> s.app.getString(StringResources.remote_control_block_title_msg).equals(title(blockNotification())), 5000));
		assertFalse(shadowOf(blockNotification().contentIntent).getSavedIntent().getBooleanExtra("on", true));
		assertEquals(DrawableResourceIds.ic_block, chatIcon());
		assertEquals(s.app.getString(StringResources.remote_control_text_view_block), overlayText());

		answerViewer(false);

		// Unblocking returns every place to 3, and the notification, icon and overlay to their
		// unblocked forms.
		assertEquals(3, s.app.getScreenStatus());
		assertEquals(3, s.core.get().getScreenStatus());
		assertEquals(3, statusToViewer());
		assertTrue(SessionStandIns.await(() -> s.app.getString(StringResources.remote_control_block_release_title_msg).equals(title(blockNotification())), 5000));
		assertEquals(DrawableResourceIds.ic_none_block, chatIcon());
		assertEquals(s.app.getString(StringResources.remote_control_text_view_normal), overlayText());
	}

	@Test
	public void cancelLeavesTheStatus() throws Exception {
		// The negative button leaves status 3 and sends nothing; the 300 ms poll returning null
		// shows that no status packet went out.
		DirectScreenBlockUnblockActivity block = answerFromNotification(DialogInterface.BUTTON_NEGATIVE);

		assertTrue(block.isFinishing());
		assertFalse(s.app.isScreenBlocked());
		assertEquals(3, s.app.getScreenStatus());
		assertEquals(null, s.relay.phone(s.systemId).received(ControlSession.TYPE_SCREEN_STATUS).poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void promptReportsItsButtonAsTheBlockArea() {
		Intent prompt = shadowOf(blockNotification().contentIntent).getSavedIntent();
		Robolectric.buildActivity(DirectScreenBlockUnblockActivity.class, prompt).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Robolectric does no real layout, so the button is given a 300 by 80 size by hand and the
		// global-layout callback is dispatched to make the prompt measure it.
		ok.layout(ok.getLeft(), ok.getTop(), ok.getLeft() + 300, ok.getTop() + 80);
		ok.getViewTreeObserver().dispatchOnGlobalLayout();

		int[] at = new int[2];
		ok.getLocationOnScreen(at);
		// While the prompt shows, the app counts the screen as blocked and its block rect is the
		// button's on-screen bounds: with the button at (x, y) the expected rect is (x, y, x +
		// 300, y + 80).
		assertTrue(s.app.isScreenBlocked());
		assertEquals(new Rect(at[0], at[1], at[0] + 300, at[1] + 80), s.app.getBlockRect());
	}

	@Test
	public void chatButtonOpensTheBlockPrompt() {
		shadowOf(s.app).clearNextStartedActivities();
		// The chat screen's block button opens the same prompt, asking to block.
		chat.get().scBtn.performClick();

		Intent prompt = shadowOf(s.app).getNextStartedActivity();
		assertEquals(DirectScreenBlockUnblockActivity.class.getName(), prompt.getComponent().getClassName());
		assertTrue(prompt.getBooleanExtra("on", false));
	}

	@Test
	public void rotationShortcutResetsTheCoresRotation() throws Exception {
		s.relay.sendShortcut(s.systemId, 40, null);

		assertTrue(SessionStandIns.await(() -> s.core.get().getRotations().contains(999), 5000));
	}

	@Test
	public void screenOffAndOnReportOneAndTwo() throws Exception {
		// Screen off and on broadcasts are reported to the viewer as 1 and 2, while the app's kept
		// status stays at 3.
		s.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		SessionStandIns.idle();
		assertEquals(1, statusToViewer());

		s.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		SessionStandIns.idle();
		assertEquals(2, statusToViewer());
		// only 3 and 4 are kept as the app's status
		assertEquals(3, s.app.getScreenStatus());
	}
}
