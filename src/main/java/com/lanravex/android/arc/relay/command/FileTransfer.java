/*
 * Starts and tracks the file transfer tasks of one session. receive and send each build a task
 * under the given guid, record it in the shared list and start its thread. Each task removes
 * itself through remove when it is closed, and close ends every task still recorded.
 */
package com.lanravex.android.arc.relay.command;

import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.relay.ConnectionParams;
import com.lanravex.android.arc.relay.RelaySession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The file transfers of one control session, each on its own relay connection under the guid the
 * viewer gave.
 */
public class FileTransfer implements BaseCommand {

	final RemoteControlApp app;
	final RelaySession session;
	final ConnectionParams params;
	/**
	 * Synchronized because tasks are added here and removed from their own close calls, which can
	 * run on other threads.
	 */
	final List<BaseCommand> transfers = Collections.synchronizedList(new ArrayList<BaseCommand>());

	public FileTransfer(RemoteControlApp app, RelaySession session, ConnectionParams params) {
		this.app = app;
		this.session = session;
		this.params = params;
	}

	/** A copy, so callers may iterate while transfers end. */
	public List<BaseCommand> getTransfers() {
		synchronized (transfers) {
			return new ArrayList<BaseCommand>(transfers);
		}
	}

	/** The viewer sends a file; it is saved under savePath. */
	public void receive(String guid, String savePath) {
		FTFileReceive task = new FTFileReceive(app, session, guid, params, savePath, this);
		// The task is recorded before it starts, so a close that comes early still finds it in the
		// list to remove.
		transfers.add(task);
		task.start();
	}

	/** The viewer takes a file from sourcePath. */
	public void send(String guid, String sourcePath) {
		FTFileSend task = new FTFileSend(app, session, guid, params, sourcePath, this);
		transfers.add(task);
		task.start();
	}

	void remove(BaseCommand transfer) {
		transfers.remove(transfer);
	}

	@Override
	public void close() {
		// Iterates a copy because each transfer.close calls remove on this list, which would break
		// an iteration over the list itself.
		for (BaseCommand transfer : getTransfers()) {
			transfer.close();
		}
	}
}
