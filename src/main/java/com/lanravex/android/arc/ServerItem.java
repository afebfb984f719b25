/*
 * Row model for the server picker: one server entry plus whether it shows as selected.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.util.ServerHolder;

class ServerItem {
	
	final InitActivity activity;

	public ServerHolder serverInfo;
	public boolean selected;
	
	ServerItem(InitActivity activity) {
		this.activity = activity;
	}
	
}
