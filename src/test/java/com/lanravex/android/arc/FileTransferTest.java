package com.lanravex.android.arc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.relay.RelayStandIn;

/**
 * The viewer's files over the relay control session: each waits for the user's answer, found by
 * the hash its task gave the agreement screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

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

	/** The agreement screen's request, answered as its buttons do. */
	private Intent answerAgreement(int answer) {
		Intent request = s.nextAgreementRequest();
		s.answerAgreement(request, answer);
		return request;
	}

	@Test
	public void offeredFileIsSavedWhenAccepted() throws Exception {
		File offered = tmp.newFile("report.txt");
		Files.write(offered.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));
		File saveDir = tmp.newFolder("inbox");

		RelayStandIn.Transfer t = s.relay.offerFile(s.systemId, offered, saveDir.getPath());
		Intent request = answerAgreement(1);
		assertEquals(4, request.getIntExtra("agreementType", 0));
		assertEquals("report.txt", request.getStringExtra("name"));

		assertTrue(SessionStandIns.await(() -> !"pending".equals(t.getState()), 10000));
		assertEquals("done", t.getState());
		assertArrayEquals(Files.readAllBytes(offered.toPath()), Files.readAllBytes(new File(saveDir, "report.txt").toPath()));
		// The transfer notice (main message 8).
		NotificationManager nm = (NotificationManager) s.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(SessionStandIns.await(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000));
	}

	@Test
	public void refusedFileIsNotSaved() throws Exception {
		File offered = tmp.newFile("secret.bin");
		Files.write(offered.toPath(), new byte[] {1, 2, 3});
		File saveDir = tmp.newFolder("inbox");

		RelayStandIn.Transfer t = s.relay.offerFile(s.systemId, offered, saveDir.getPath());
		answerAgreement(2);

		assertTrue(SessionStandIns.await(() -> !"pending".equals(t.getState()), 10000));
		assertEquals("refused", t.getState());
		assertFalse(new File(saveDir, "secret.bin").exists());
	}

	@Test
	public void takenFileReachesTheViewerWhenAccepted() throws Exception {
		File outbox = tmp.newFolder("outbox");
		Files.write(new File(outbox, "log.txt").toPath(), "line one\nline two\n".getBytes(StandardCharsets.UTF_8));
		File saveTo = new File(tmp.getRoot(), "viewer-copy.txt");

		RelayStandIn.Transfer t = s.relay.takeFile(s.systemId, outbox.getPath(), "log.txt", saveTo);
		Intent request = answerAgreement(1);
		assertEquals(5, request.getIntExtra("agreementType", 0));

		assertTrue(SessionStandIns.await(() -> !"pending".equals(t.getState()), 10000));
		assertEquals("done", t.getState());
		assertNotNull(saveTo);
		assertEquals("line one\nline two\n", new String(Files.readAllBytes(saveTo.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void refusedTakeSendsNothing() throws Exception {
		File outbox = tmp.newFolder("outbox");
		Files.write(new File(outbox, "log.txt").toPath(), "private".getBytes(StandardCharsets.UTF_8));
		File saveTo = new File(tmp.getRoot(), "viewer-copy.txt");

		RelayStandIn.Transfer t = s.relay.takeFile(s.systemId, outbox.getPath(), "log.txt", saveTo);
		answerAgreement(2);

		assertTrue(SessionStandIns.await(() -> !"pending".equals(t.getState()), 10000));
		assertEquals("refused", t.getState());
		assertFalse(saveTo.exists());
	}

	@Test
	public void takingAFileOutsideTheSourceFolderSendsNothing() throws Exception {
		File outbox = tmp.newFolder("outbox");
		tmp.newFile("private.txt");
		File saveTo = new File(tmp.getRoot(), "viewer-copy.txt");

		RelayStandIn.Transfer t = s.relay.takeFile(s.systemId, outbox.getPath(), "../private.txt", saveTo);
		answerAgreement(1);

		assertTrue(SessionStandIns.await(() -> !"pending".equals(t.getState()), 10000));
		assertEquals(0, saveTo.exists() ? saveTo.length() : 0);
	}
}
