package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanravex.android.arc.relay.Agreement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.relay.RelayStandIn;

/**
 * J8/J9: the agreement screen for the viewer's file: its countdown, and the answer it sends back
 * through main message 3.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAgreementActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	SessionStandIns s;
	/**
	 * Stays null in any test that never opens the prompt; tearDown checks for that.
	 */
	ActivityController<FileAgreementActivity> controller;

	@Before
	public void setUp() throws Exception {
		s = new SessionStandIns();
		s.startCommandSession();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// The activity is run through its last lifecycle steps before the session it reports
			// to is closed.
			controller.pause().stop().destroy();
		}
		s.close();
	}

	/** Opens the agreement screen the waiting task asked for. */
	private FileAgreementActivity openPrompt() {
		// setup() runs create, start and resume, so the agreement dialog is already showing when
		// this returns.
		controller = Robolectric.buildActivity(FileAgreementActivity.class, s.nextAgreementRequest()).setup();
		return controller.get();
	}

	private AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Builds the text the prompt shows for a given number of seconds left out of 15; for example,
	 * 12 gives the agree_remaining_time string filled with 12 and 15.
	 */
	private static String remaining(FileAgreementActivity a, int seconds) {
		return String.format(a.getString(StringResources.agree_remaining_time), seconds, 15);
	}

	/** True once the prompt shows a tick below the full 15 seconds. */
	private static boolean counted(FileAgreementActivity a) {
		// Counts down from 14 to 1, so the starting 15-second text never counts as a tick and only
		// a real countdown step makes this true.
		for (int seconds = 14; seconds > 0; seconds--) {
			if (remaining(a, seconds).equals(a.messageView.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void acceptAfterCountdownSavesTheFile() throws Exception {
		File offered = tmp.newFile("manual.pdf");
		Files.write(offered.toPath(), "pdf bytes".getBytes(StandardCharsets.UTF_8));
		File inbox = tmp.newFolder("inbox");
		// An offer pushes the file from the viewer into inbox; this screen is the phone user's
		// chance to accept it.
		RelayStandIn.Transfer t = s.relay.offerFile(s.systemId, offered, inbox.getPath());

		FileAgreementActivity a = openPrompt();
		// Type 4 marks an offered file; the take test below expects 5.
		assertEquals(4, a.agreementType);
		assertTrue(dialog().isShowing());
		// The waiter's ticks count down from 15.
		assertTrue(SessionStandIns.await(() -> counted(a), 5000));

		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SessionStandIns.idle();

		assertTrue(a.isFinishing());
		// The transfer finishes on another thread, so this polls for up to 10 seconds instead of
		// reading the state once.
		assertTrue(SessionStandIns.await(() -> !"pending".equals(t.getState()), 10000));
		assertEquals("done", t.getState());
		// The accepted file lands in inbox under its offered name, with the same bytes.
		assertEquals("pdf bytes", new String(Files.readAllBytes(new File(inbox, "manual.pdf").toPath()), StandardCharsets.UTF_8));
		// The transfer notice (main message 8).
		assertTrue(SessionStandIns.await(() -> !shadowOf(s.nm).getAllNotifications().isEmpty(), 5000));
	}

	@Test
	public void refuseSendsNothing() throws Exception {
		File outbox = tmp.newFolder("outbox");
		Files.write(new File(outbox, "contacts.vcf").toPath(), new byte[] {7, 7, 7});
		File saveTo = new File(tmp.getRoot(), "copy.vcf");
		// A take asks for contacts.vcf out of outbox, to be written to saveTo on the viewer side.
		RelayStandIn.Transfer t = s.relay.takeFile(s.systemId, outbox.getPath(), "contacts.vcf", saveTo);

		FileAgreementActivity a = openPrompt();
		assertEquals(5, a.agreementType);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SessionStandIns.idle();

		assertTrue(a.isFinishing());
		// Refusing must also leave the screen unblocked.
		assertFalse(s.app.isScreenBlocked());
		assertTrue(SessionStandIns.await(() -> !"pending".equals(t.getState()), 10000));
		assertEquals("refused", t.getState());
		// saveTo may exist but be empty; only a non-empty file would mean data was sent.
		assertFalse(saveTo.exists() && saveTo.length() > 0);
	}

	@Test
	public void countdownShowsTimeOverAndIgnoresTicksAfterAnswer() throws Exception {
		File offered = tmp.newFile("late.txt");
		RelayStandIn.Transfer t = s.relay.offerFile(s.systemId, offered, tmp.newFolder("in").getPath());
		FileAgreementActivity a = openPrompt();

		// A tick of 15000 ms equals the full 15 seconds, so the prompt switches to its time-over
		// text.
		s.app.sendBroadcast(new Intent(Agreement.ACTION_AGREEMENT_TIMER).putExtra("processingTime", 15000L));
		SessionStandIns.idle();
		assertEquals(a.getString(StringResources.agree_remaining_time_over), a.messageView.getText().toString());

		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SessionStandIns.idle();
		// After the answer the screen drops messageView, so the later 1000 ms tick has no text to
		// change and must not undo the refusal.
		assertEquals(null, a.messageView);
		s.app.sendBroadcast(new Intent(Agreement.ACTION_AGREEMENT_TIMER).putExtra("processingTime", 1000L));
		SessionStandIns.idle();
		assertTrue(SessionStandIns.await(() -> "refused".equals(t.getState()), 10000));
	}
}
