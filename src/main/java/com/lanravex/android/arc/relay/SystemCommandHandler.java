/*
 * Answers two viewer requests on the control session: a process table built by ProcessMonitor, and
 * the output of a device command. Both replies go back as text through ControlSession.writeText
 * with their own result types. A command waits on this handler's Agreement under its hashCode, and
 * close sets answer 2 on that same Agreement.
 */
package com.lanravex.android.arc.relay;

import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.process.ProcessMonitor;
import com.lanravex.android.arc.relay.command.BaseCommand;
import com.lanravex.android.arc.util.AppLog;

import java.io.IOException;

/**
 * Serves the viewer's process-list and device-command requests and sends each result back on the
 * control session. A device command runs only after the user agrees (type 7).
 */
public class SystemCommandHandler implements BaseCommand {

	static final String TAG = SystemCommandHandler.class.getSimpleName();

	final RemoteControlApp app;
	final ControlSession session;
	final Agreement agreement = new Agreement();

	public SystemCommandHandler(RemoteControlApp app, ControlSession session) {
		this.app = app;
		this.session = session;
	}

	public void setAgreement(int answer) {
		agreement.set(answer);
	}

	/** The ProcessMonitor table for the policy (100 cpu, 101 vss, 102 rss, 104 by name). */
	void sendProcessList(int policy) throws IOException {
		Object table = new ProcessMonitor(app).buildTable(policy).getResult();
		// String.valueOf turns a null table into the text "null" instead of throwing.
		session.writeText(ControlSession.TYPE_PROCESS_LIST_RESULT, String.valueOf(table));
	}

	/** The output of the command through the core, or an empty text when refused or failed. */
	void runCommand(String commandLine, int timeoutSeconds) throws IOException {
		String output = null;
		if (agreement.await(app, hashCode(), 7, commandLine)) {
			// The line is trimmed and split on runs of whitespace, so " ls  -l " becomes the two
			// arguments ls and -l.
			output = app.runCommand(commandLine.trim().split("\\s+"), timeoutSeconds);
		}
		AppLog.debug(TAG, "command [" + commandLine + "] output " + (output == null ? "none" : output.length()));
		session.writeText(ControlSession.TYPE_COMMAND_RESULT, output == null ? "" : output);
	}

	@Override
	public void close() {
		agreement.set(2);
	}
}
