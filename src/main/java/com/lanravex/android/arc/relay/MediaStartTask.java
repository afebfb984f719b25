package com.lanravex.android.arc.relay;

/**
 * Moves startMedia onto the handler thread along with the group byte read by serve.
 */
class MediaStartTask implements Runnable {
	
	final MediaTask task;
	private final byte type;
	
	MediaStartTask(MediaTask task, byte type) {
		this.task = task;
		this.type = type;
	}
	
	@Override
	public void run() {
		this.task.startMedia(type);
	}
}
