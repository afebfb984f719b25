package com.lanravex.android.arc.relay;

import android.content.Intent;

import com.lanravex.android.arc.ChatActivity;
import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.core.protocol.MessageHeader;
import com.lanravex.android.arc.core.protocol.PacketCodec;
import com.lanravex.android.arc.core.protocol.ResponseHeader;
import com.lanravex.android.arc.relay.command.BaseCommand;
import com.lanravex.android.arc.relay.command.FileTransfer;
import com.lanravex.android.arc.util.AppLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The session's control connection to the relay: it registers under the system id, then serves
 * the viewer's commands until stopped. A drop asks the app to reconnect; a good retry posts main
 * message 13. Payloads start at offset 16; ints are in the byte order of the params, texts are
 * PacketCodec.encode fields.
 */
public class ControlSession extends RelaySession {

	public static final byte TYPE_REGISTER = -11;
	/** Viewer: a file for the phone. Payload: guid, save path. */
	public static final byte TYPE_FILE_TO_PHONE = 20;
	/** Viewer: take a file from the phone. Payload: guid, source directory. */
	public static final byte TYPE_FILE_FROM_PHONE = 21;
	/** Viewer: the process list. Payload: int policy. */
	public static final byte TYPE_PROCESS_LIST = 22;
	/** Phone: the process table. Payload: text. */
	public static final byte TYPE_PROCESS_LIST_RESULT = 23;
	/** Viewer: a device command. Payload: int timeout seconds, command line. */
	public static final byte TYPE_COMMAND = 24;
	/** Phone: the command's output. Payload: text. */
	public static final byte TYPE_COMMAND_RESULT = 25;
	/** Viewer: a shortcut. Payload: int id, argument. */
	public static final byte TYPE_SHORTCUT = 26;
	/** Either side: a chat line. Payload: text. */
	public static final byte TYPE_CHAT = 27;
	/** Viewer: a media stream. Payload: guid. */
	public static final byte TYPE_MEDIA = 28;
	/** Phone: data from the core module. Payload: int event code, text. */
	public static final byte TYPE_MODULE_DATA = 30;
	/** Phone: the screen status. Payload: int status. */
	public static final byte TYPE_SCREEN_STATUS = 31;

	final boolean retry;
	volatile boolean stopped;
	final List<BaseCommand> commands = Collections.synchronizedList(new ArrayList<BaseCommand>());
	final FileTransfer fileTransfer;
	final SystemCommandHandler systemCommand;

	public ControlSession(RemoteControlApp app, String systemId, ConnectionParams params, boolean retry) {
		super(app, null, systemId, params);
		this.retry = retry;
		fileTransfer = new FileTransfer(app, this, params);
		systemCommand = new SystemCommandHandler(app, this);
		commands.add(fileTransfer);
		commands.add(systemCommand);
	}

	public String getSystemId() {
		return guid;
	}

	public List<BaseCommand> getCommands() {
		return commands;
	}

	@Override
	public void run() {
		try {
			connect();
			register();
			// Registered: the link may now stay quiet for as long as the viewer is idle.
			socket.setSoTimeout(0);
			if (retry) {
				app.getHandler().obtainMessage(13, guid).sendToTarget();
				app.sendBroadcast(new Intent("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_CONNECTED"));
			} else if (!app.getSettings().isVMode()) {
				// Without the core's remote control, the viewer's link is the connected session.
				app.getHandler().post(new Runnable() {
					@Override
					public void run() {
						app.onRemoteControlConnected();
					}
				});
			}
			serve();
		} catch (IOException e) {
			AppLog.error(tag, e);
			if (!stopped) {
				app.scheduleReconnect(guid);
			}
		} finally {
			close();
			app.removeCommandSession(this);
		}
	}

	private void register() throws IOException {
		synchronized (this) {
			loadWriteBuffer();
			((Buffer) writeBuffer).position(PacketCodec.RESPONSE_HEADER_SIZE);
			writeBuffer.put(PacketCodec.encode(guid.getBytes(StandardCharsets.UTF_8)));
			flush(TYPE_REGISTER);
		}
		input.readFully(readBuffer, 0, PacketCodec.RESPONSE_HEADER_SIZE);
		ResponseHeader res = PacketCodec.parseResponseHeader(readBuffer);
		AppLog.debug(tag, "registration reply " + res);
		if (res.dataLength > 0) input.readFully(readBuffer, PacketCodec.RESPONSE_HEADER_SIZE, res.dataLength);
	}

	@Override
	protected void serve() {
		try {
			while (!stopped) {
				input.readFully(readBuffer, 0, PacketCodec.MESSAGE_HEADER_SIZE);
				MessageHeader header = PacketCodec.parseMessageHeader(readBuffer);
				if (header.dataLength > 0) input.readFully(readBuffer, PacketCodec.MESSAGE_HEADER_SIZE, header.dataLength);
				ByteBuffer payload = ByteBuffer.wrap(readBuffer, PacketCodec.MESSAGE_HEADER_SIZE, header.dataLength)
						.order(PacketCodec.orderOf(readBuffer));
				dispatch(header.type, payload);
			}
		} catch (IOException e) {
			AppLog.error(tag, e);
			if (!stopped) {
				app.scheduleReconnect(guid);
			}
		}
	}

	private void dispatch(byte type, ByteBuffer payload) throws IOException {
		AppLog.debug(tag, "viewer command " + type);
		switch (type) {
		case TYPE_FILE_TO_PHONE: {
			String transferGuid = readText(payload);
			fileTransfer.receive(transferGuid, readText(payload));
			break;
		}
		case TYPE_FILE_FROM_PHONE: {
			String transferGuid = readText(payload);
			fileTransfer.send(transferGuid, readText(payload));
			break;
		}
		case TYPE_PROCESS_LIST:
			systemCommand.sendProcessList(payload.getInt());
			break;
		case TYPE_COMMAND: {
			final int timeout = payload.getInt();
			final String commandLine = readText(payload);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						systemCommand.runCommand(commandLine, timeout);
					} catch (IOException e) {
						AppLog.error(tag, e);
					}
				}
			}).start();
			break;
		}
		case TYPE_SHORTCUT: {
			final int id = payload.getInt();
			final String arg = readText(payload);
			app.getHandler().post(new Runnable() {
				@Override
				public void run() {
					app.handleRequestAction(id, arg);
				}
			});
			break;
		}
		case TYPE_MEDIA:
			new MediaTask(app, this, readText(payload), params).start();
			break;
		case TYPE_CHAT:
			ChatActivity.receiveMessage(app, readText(payload));
			break;
		default:
			break;
		}
	}

	/** The next encode field of payload, which is left after its NUL. */
	static String readText(ByteBuffer payload) {
		int start = payload.position();
		int end = start;
		while (end < payload.limit() && payload.get(end) != 0) end++;
		String text = PacketCodec.decode(payload.array(), start, end);
		payload.position(Math.min(end + 1, payload.limit()));
		return text;
	}

	private void flush(byte type) throws IOException {
		if (output == null) {
			throw new IOException("not connected");
		}
		int length = writeBuffer.position();
		PacketCodec.writeHeader(writeBuffer, writeBuffer.array(), length, type);
		output.write(writeBuffer.array(), 0, length);
		output.flush();
	}

	synchronized void writeText(byte type, String text) throws IOException {
		byte[] data = PacketCodec.encode(text.getBytes(StandardCharsets.UTF_8));
		loadWriteBuffer();
		if (writeBuffer.capacity() < PacketCodec.MESSAGE_HEADER_SIZE + data.length) {
			// A long table or command output gets a buffer of its own size.
			writeBuffer = ByteBuffer.allocate(PacketCodec.MESSAGE_HEADER_SIZE + data.length).order(params.byteOrder);
		}
		((Buffer) writeBuffer).position(PacketCodec.MESSAGE_HEADER_SIZE);
		writeBuffer.put(data);
		flush(type);
	}

	/** Data from the core module for the viewer. */
	public synchronized void sendCommand(int type, String payload) throws IOException {
		loadWriteBuffer();
		((Buffer) writeBuffer).position(PacketCodec.MESSAGE_HEADER_SIZE);
		writeBuffer.putInt(type);
		writeBuffer.put(PacketCodec.encode(String.valueOf(payload).getBytes(StandardCharsets.UTF_8)));
		flush(TYPE_MODULE_DATA);
	}

	/** A chat line for the viewer; a failure is only logged. */
	public void sendMessage(String value) {
		try {
			writeText(TYPE_CHAT, value);
		} catch (IOException e) {
			AppLog.error(tag, e);
		}
	}

	public synchronized void writeScreenStatus(int status) throws IOException {
		loadWriteBuffer();
		((Buffer) writeBuffer).position(PacketCodec.MESSAGE_HEADER_SIZE);
		writeBuffer.putInt(status);
		flush(TYPE_SCREEN_STATUS);
	}

	/** Ends the session without a reconnect, with its transfers and pending requests. */
	public void stopSession() {
		stopped = true;
		for (BaseCommand command : commands.toArray(new BaseCommand[0])) {
			command.close();
		}
	}
}
