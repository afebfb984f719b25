package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J11: chat with the agent over the relay control session.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	SessionStandIns s;
	ActivityController<ChatActivity> controller;

	@Before
	public void setUp() throws Exception {
		s = new SessionStandIns();
		s.startSession();
	}

	@After
	public void tearDown() {
		// controller is still null when a test fails before building the activity.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		s.close();
	}

	private ChatMessage item(ChatActivity chat, int position) {
		return (ChatMessage) chat.listView.getAdapter().getItem(position);
	}

	@Test
	public void viewerLineShowsAndTypedLineReachesViewer() throws Exception {
		controller = Robolectric.buildActivity(ChatActivity.class).setup();
		ChatActivity chat = controller.get();

		s.relay.sendChat(s.systemId, "Hello, this is the help desk");
		// The line arrives asynchronously, so the test waits up to 5 seconds for the first item.
		assertTrue(SessionStandIns.await(() -> chat.listView.getAdapter().getCount() == 1, 5000));
		assertFalse(item(chat, 0).isMine());
		assertEquals("Hello, this is the help desk", item(chat, 0).getText());
		// The row is built with a throwaway FrameLayout parent to check the text the adapter
		// actually renders.
		View row = chat.listView.getAdapter().getView(0, null, new FrameLayout(chat));
		assertEquals("Hello, this is the help desk", ((TextView) row.findViewById(ViewIds.messageText)).getText().toString());

		// The leading and trailing spaces are trimmed, so both the relay and the list get "my
		// screen is frozen", and the input is cleared afterwards.
		chat.inputText.setText("  my screen is frozen ");
		chat.sendBtn.performClick();

		assertEquals("my screen is frozen", s.relay.receiveChat(s.systemId, 5000));
		assertEquals(2, chat.listView.getAdapter().getCount());
		assertTrue(item(chat, 1).isMine());
		assertEquals("my screen is frozen", item(chat, 1).getText());
		// the first line keeps its own text
		assertEquals("Hello, this is the help desk", item(chat, 0).getText());
		assertEquals("", chat.inputText.getText().toString());
	}

	@Test
	public void emptyInputSendsNothing() throws Exception {
		controller = Robolectric.buildActivity(ChatActivity.class).setup();
		ChatActivity chat = controller.get();

		// Input that is only whitespace counts as empty: nothing is added, and receiveChat gives
		// up after 500 ms with null.
		chat.inputText.setText("   ");
		chat.sendBtn.performClick();

		assertEquals(0, chat.listView.getAdapter().getCount());
		assertEquals(null, s.relay.receiveChat(s.systemId, 500));
	}

	@Test
	public void viewerLineOpensTheChatWhenItIsClosed() throws Exception {
		// With no chat screen open, the app itself starts ChatActivity; that intent is then used
		// to build it, and the line is already listed after setup.
		s.relay.sendChat(s.systemId, "Are you there?");

		assertTrue(SessionStandIns.await(() -> shadowOf(s.app).peekNextStartedActivity() != null, 5000));
		Intent open = shadowOf(s.app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());

		controller = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ChatActivity chat = controller.get();
		assertEquals(1, chat.listView.getAdapter().getCount());
		assertEquals("Are you there?", item(chat, 0).getText());
	}

	@Test
	public void closedChatTakesNoInput() {
		// The "closed" extra disables the input, the send button and scBtn.
		Intent closed = new Intent(s.app, ChatActivity.class).putExtra("closed", true);
		controller = Robolectric.buildActivity(ChatActivity.class, closed).setup();
		ChatActivity chat = controller.get();

		assertFalse(chat.inputText.isEnabled());
		assertFalse(chat.sendBtn.isEnabled());
		assertFalse(chat.scBtn.isEnabled());
	}

	@Test
	public void connectedBroadcastStartsTheRunningTime() {
		controller = Robolectric.buildActivity(ChatActivity.class).setup();
		ChatActivity chat = controller.get();
		// The start time is set 65 seconds in the past, so the text reads 00:01:05, allowing a few
		// seconds of drift up to 00:01:09.
		s.app.sessionStartMillis = System.currentTimeMillis() - 65000;

		s.app.sendBroadcast(new Intent("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_CONNECTED"));
		assertTrue(SessionStandIns.await(() -> chat.timeText.getText().toString().startsWith("00:01:0"), 5000));

		s.app.sendBroadcast(new Intent("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_DISCONNECTED"));
		// Idling delivers the disconnect broadcast, after which input is disabled and the timer is
		// cleared to null.
		SessionStandIns.idle();
		assertFalse(chat.inputText.isEnabled());
		assertEquals(null, chat.timer);
	}
}
