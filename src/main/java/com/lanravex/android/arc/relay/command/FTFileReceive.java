/*
 * Ties a receiving task to the FileTransfer that started it. Closing it first closes the task
 * through super.close and then removes it from the owner's list, so FileTransfer.close and
 * getTransfers no longer see it.
 */
package com.lanravex.android.arc.relay.command;

import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.relay.ConnectionParams;
import com.lanravex.android.arc.relay.ReceiveFileTask;
import com.lanravex.android.arc.relay.RelaySession;

/**
 * A file the viewer sends to the phone: the receiving task itself, so the hash it waits under is
 * the one sendFileAgreement finds (type 4).
 */
public class FTFileReceive extends ReceiveFileTask implements BaseCommand {

	final FileTransfer owner;

	public FTFileReceive(RemoteControlApp app, RelaySession parent, String guid, ConnectionParams params, String savePath, FileTransfer owner) {
		super(app, parent, guid, params, savePath);
		this.owner = owner;
	}

	@Override
	public void close() {
		super.close();
		owner.remove(this);
	}
}
