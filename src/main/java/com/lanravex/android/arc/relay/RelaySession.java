/*
 * Runs one relay connection per thread. run connects using the host, port and timeout in params,
 * hands the open streams to the subclass's serve, and always closes the socket afterwards, even
 * when connect or serve throws an IOException. Subclasses share the socket streams and the
 * reusable read and write buffers. The Agreement lets another thread answer a prompt that
 * waitForAgreement blocks on.
 */
package com.lanravex.android.arc.relay;

import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.util.AppLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * One connection to the relay on its own thread: it connects, serves, then closes. Subclasses
 * register with their guid in serve and exchange packets framed by PacketCodec.
 */
public abstract class RelaySession extends Thread {

	/**
	 * Size in bytes of both readBuffer and writeBuffer: 64 * 1024 = 65536.
	 */
	static final int BUFFER_SIZE = 64 * 1024;

	protected final RemoteControlApp app;
	protected final String guid;
	protected final ConnectionParams params;
	protected final String tag;

	protected Socket socket;
	protected DataInputStream input;
	protected OutputStream output;
	protected byte[] readBuffer = new byte[BUFFER_SIZE];
	/**
	 * Null until the first loadWriteBuffer call, which allocates it once and reuses it on every
	 * later call.
	 */
	protected ByteBuffer writeBuffer;

	private final Agreement agreement = new Agreement();

	public RelaySession(RemoteControlApp app, RelaySession parent, String guid, ConnectionParams params) {
		this.app = app;
		this.guid = guid;
		this.params = params;
		this.tag = getClass().getSimpleName();
	}

	/**
	 * A cleared write buffer in the byte order of the params.
	 */
	protected void loadWriteBuffer() {
		if (writeBuffer == null) {
			writeBuffer = ByteBuffer.allocate(BUFFER_SIZE).order(params.byteOrder);
		}
		writeBuffer.clear();
	}

	protected void connect() throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(params.host, params.port), params.timeoutMillis);
		// The same timeout also bounds each read, so a relay that stays silent makes a read throw
		// SocketTimeoutException; that is an IOException, and it ends run.
		socket.setSoTimeout(params.timeoutMillis);
		input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		output = socket.getOutputStream();
	}

	protected abstract void serve();

	@Override
	public void run() {
		try {
			connect();
			serve();
		} catch (IOException e) {
			AppLog.error(tag, e);
		} finally {
			// Runs on every path, so the socket is closed after serve returns or after any
			// exception; close also copes with a socket that was never created.
			close();
		}
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			AppLog.error(tag, e);
		}
	}

	/**
	 * Asks the user (FileAgreementActivity) and waits for the answer; see Agreement.
	 */
	public boolean waitForAgreement(int hash, int type, String name) {
		return agreement.await(app, hash, type, name);
	}

	public void setAgreement(int answer) {
		agreement.set(answer);
	}
}
