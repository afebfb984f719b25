/*
 * Runs the process-list and device-command requests against a live session. runApp registers a
 * package with the package manager and starts a host process named after it, so the listing sees
 * it. The apps list keeps those processes for tearDown to kill. Tables come back as rows split by
 * "$" with cells split by "^"; row picks one by its leading pid.
 */
package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lanravex.android.arc.relay.ControlSession;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.relay.RelayStandIn;

/**
 * J10: the viewer's process list and device command. ProcessMonitor runs `top`, here the phone tool's stand-in
 * (stubs/bin first in PATH) listing this host's processes; host processes named as installed
 * packages are the phone's apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessListTest {

	SessionStandIns s;
	final List<Process> apps = new ArrayList<Process>();

	@Before
	public void setUp() throws Exception {
		s = new SessionStandIns();
		s.startSession();
	}

	@After
	public void tearDown() {
		for (Process p : apps) {
			// The 1500 sleeps are children of bash, so the descendants are killed before the
			// parent.
			p.descendants().forEach(ProcessHandle::destroy);
			p.destroy();
		}
		s.close();
	}

	/** An installed package with a running process of its name. */
	private Process runApp(String packageName, String label) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(s.app.getPackageManager()).installPackage(info);
		// exec -a gives the process the package name, and sleep 120 outlives any test.
		Process p = new ProcessBuilder("bash", "-c", "exec -a " + packageName + " sleep 120").start();
		apps.add(p);
		return p;
	}

	private String[] row(String table, long pid) {
		for (String row : table.split("\\$")) {
			// Matching the pid plus "^" keeps pid 12 from matching a row for 123.
			if (row.startsWith(pid + "^")) return row.split("\\^");
		}
		return null;
	}

	@Test
	public void processListReturnsTheRunningApps() throws Exception {
		Process notes = runApp("com.example.notes", "Notes");
		ActivityManager am = (ActivityManager) s.app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo("com.example.notes", (int) notes.pid(), null);
		running.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// Marks the notes process as a foreground running process; its row's last cell is then
		// expected to read "3".
		shadowOf(am).setProcesses(Collections.singletonList(running));

		// Request 100 with a 60-second wait.
		String table = s.relay.requestProcessList(s.systemId, 100, 60000);

		assertNotNull(table);
		String[] cells = row(table, notes.pid());
		assertNotNull(table, cells);
		// pid^name^1^label^cpu^rssBytes^user^importance
		assertEquals("com.example.notes", cells[1]);
		assertEquals("1", cells[2]);
		assertEquals("Notes", cells[3]);
		// The rss cell must be a positive number.
		assertTrue(Integer.parseInt(cells[5]) > 0);
		// The user cell is the host account that owns the process.
		assertEquals(System.getProperty("user.name"), cells[6]);
		assertEquals("3", cells[7]);
	}

	@Test
	public void byNameListsEachAppOnceInNameOrder() throws Exception {
		runApp("com.example.zebra", "Zebra");
		runApp("com.example.atlas", "Atlas");
		// atlas runs twice, so two processes share one name and must come back as one row.
		runApp("com.example.atlas", "Atlas");

		String table = s.relay.requestProcessList(s.systemId, 104, 60000);

		assertNotNull(table);
		List<String> names = new ArrayList<String>();
		for (String row : table.split("\\$")) {
			// Skips the empty row left by a trailing "$".
			if (!row.isEmpty()) names.add(row.split("\\^")[1]);
		}
		// Only installed packages are listed; rows of one name are summed into one.
		assertEquals(List.of("com.example.atlas", "com.example.zebra"), names);
	}

	@Test
	public void listLongerThanThePipeBufferArrives() throws Exception {
		// 1500 more processes make top's listing longer than the 64K pipe buffer.
		Process many = new ProcessBuilder("bash", "-c", "for i in $(seq 1500); do sleep 120 & done; wait").start();
		apps.add(many);
		while (many.descendants().count() < 1500) Thread.sleep(100);
		Process notes = runApp("com.example.notes", "Notes");

		String table = s.relay.requestProcessList(s.systemId, 100, 60000);

		assertNotNull(table);
		assertNotNull(table, row(table, notes.pid()));
	}

	@Test
	public void acceptedCommandReturnsItsOutputThroughTheCore() throws Exception {
		// The command's timeout of 10 is sent as a 4-byte little-endian int ahead of the command
		// text.
		byte[] timeout = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(10).array();
		s.relay.send(s.systemId, ControlSession.TYPE_COMMAND, RelayStandIn.concat(timeout, RelayStandIn.text("echo device log line")));

		// The user's agreement (type 7), answered as the agreement screen's Accept does.
		Intent request = s.nextAgreementRequest();
		assertEquals(7, request.getIntExtra("agreementType", 0));
		s.answerAgreement(request, 1);

		// Waits up to 20 seconds for the command's result packet.
		RelayStandIn.Packet result = s.relay.phone(s.systemId).received(ControlSession.TYPE_COMMAND_RESULT).poll(20, TimeUnit.SECONDS);
		assertNotNull(result);
		assertEquals("device log line\n", result.text());
	}
}
