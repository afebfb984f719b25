/*
 * Plain mutable flags for one stream, which the streamer reads; toString gives one log line such
 * as "video:true audio:false verbose:false keepAlive:true".
 */
package com.lanravex.android.arc.stream;

/**
 * Settings of one Streamer, set by MediaTask before the stream starts; the streamer logs them when
 * it opens.
 */
public class Options {
	public boolean videoEnabled;
	public boolean audioEnabled;
	/** Logs the size of every frame written. */
	public boolean verbose;
	public boolean keepAlive;

	@Override
	public String toString() {
		return "video:" + videoEnabled + " audio:" + audioEnabled + " verbose:" + verbose + " keepAlive:" + keepAlive;
	}
}
