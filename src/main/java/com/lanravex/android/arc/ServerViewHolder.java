/*
 * Caches one ServerAdapter row's name, URL and check views, so recycled rows skip findViewById.
 */
package com.lanravex.android.arc;

import android.widget.ImageView;
import android.widget.TextView;

class ServerViewHolder {
	
	final ServerAdapter adapter;
	
	ImageView checkImage;
	TextView nameText;
	TextView subText;
	
	ServerViewHolder(ServerAdapter adapter) {
		this.adapter = adapter;
	}
}
