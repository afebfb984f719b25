/*
 * Runs one Streamer on a thread of its own. start sets running and launches the thread, and run
 * opens the streamer and pumps until running turns false or an exception ends the loop. The
 * streamer is always released on that same thread.
 */
package com.lanravex.android.arc.stream;

import com.lanravex.android.arc.util.AppLog;

/**
 * Runs one Streamer on its own thread until stop() or until a write fails (the peer closed).
 */
public class StreamSession implements Runnable {
	static final String TAG = StreamSession.class.getSimpleName();

	final Streamer streamer;
	private Thread thread;
	private volatile boolean running;

	public StreamSession(Streamer streamer) {
		this.streamer = streamer;
	}

	public synchronized void start() {
		// Set before the thread starts, so the loop cannot see a stale false on its first check.
		running = true;
		thread = new Thread(this, TAG);
		thread.start();
	}

	public synchronized void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
		}
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		try {
			// The buffer is sized by the value open returns and reused for every pump call.
			byte[] pcm = new byte[streamer.open()];
			while (running) {
				streamer.pump(pcm);
			}
		} catch (Exception e) {
			AppLog.error(TAG, "stream ended: " + e, e);
		} finally {
			// Cleared here too, so isRunning reports false after a failure as well as after stop.
			running = false;
			streamer.release();
		}
	}
}
