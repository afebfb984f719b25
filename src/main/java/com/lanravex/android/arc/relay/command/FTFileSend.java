/*
 * Ties a sending task to the FileTransfer that started it. Closing it closes the task through
 * super.close and then drops it from the owner's list, so later calls to getTransfers or
 * FileTransfer.close skip it.
 */
package com.lanravex.android.arc.relay.command;

import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.relay.ConnectionParams;
import com.lanravex.android.arc.relay.RelaySession;
import com.lanravex.android.arc.relay.SendFileTask;

/**
 * A file the viewer takes from the phone: the sending task itself, so the hash it waits under is
 * the one sendFileAgreement finds (type 5).
 */
public class FTFileSend extends SendFileTask implements BaseCommand {

	final FileTransfer owner;

	public FTFileSend(RemoteControlApp app, RelaySession parent, String guid, ConnectionParams params, String sourcePath, FileTransfer owner) {
		super(app, parent, guid, params, sourcePath);
		this.owner = owner;
	}

	@Override
	public void close() {
		super.close();
		owner.remove(this);
	}
}
