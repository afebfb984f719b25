/*
 * Pairs a socket's input and output streams; Streamer.open wraps only the output.
 */
package com.lanravex.android.arc.stream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The streams a Streamer writes its frames to. They belong to the caller's socket.
 */
public class TcpConnection {
	public InputStream input;
	public OutputStream output;
}
