package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		// The request has to be taken first, because the answer is matched to it.
		Intent request = s.nextAgreementRequest();
		s.answerAgreement(request, answer);
		return request;
	}

	@Test
	public void takenFileReachesTheViewerWhenAccepted() throws Exception {
		File outbox = tmp.newFolder("outbox");
		Files.write(new File(outbox, "log.txt").toPath(), "line one\nline two\n".getBytes(StandardCharsets.UTF_8));
		File saveTo = new File(tmp.getRoot(), "viewer-copy.txt");

		RelayStandIn.Transfer t = s.relay.takeFile(s.systemId, outbox.getPath(), "log.txt", saveTo);
		Intent request = answerAgreement(1);
		// Type 5 marks a take; the default of 0 makes a missing extra fail the check.
		assertEquals(5, request.getIntExtra("agreementType", 0));

		assertTrue(SessionStandIns.await(() -> !"pending".equals(t.getState()), 10000));
		assertEquals("done", t.getState());
		assertEquals("line one\nline two\n", new String(Files.readAllBytes(saveTo.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void takingAFileOutsideTheSourceFolderSendsNothing() throws Exception {
		File outbox = tmp.newFolder("outbox");
		tmp.newFile("private.txt");
		File saveTo = new File(tmp.getRoot(), "viewer-copy.txt");

		// "../private.txt" climbs out of outbox to the temp root, where private.txt really exists,
		// and the test accepts it anyway.
		RelayStandIn.Transfer t = s.relay.takeFile(s.systemId, outbox.getPath(), "../private.txt", saveTo);
		answerAgreement(1);

		assertTrue(SessionStandIns.await(() -> !"pending".equals(t.getState()), 10000));
		// Passes whether saveTo was never made or was left empty.
		assertEquals(0, saveTo.exists() ? saveTo.length() : 0);
	}
}
