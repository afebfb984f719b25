/*
 * Renders ServerItem rows for the server picker. Each row shows the server name, its URL and a
 * check mark for the selected entry, and row views are reused through a ServerViewHolder stored in
 * the view's tag.
 */
package com.lanravex.android.arc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class ServerAdapter extends ArrayAdapter {
	
	final InitActivity activity;
	private int layoutResId;

	public ServerAdapter(InitActivity activity, Context context, int layoutResourceId, ServerItem[] data) {
		super(context, layoutResourceId, data);
		this.activity = activity;
		this.layoutResId = layoutResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {			
		ServerViewHolder holder = null;
		
		// A new row is inflated and its three views are looked up once; recycled rows get them
		// back from the tag.
		if (convertView == null) {
		    convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
			
			holder = new ServerViewHolder(this);			
			holder.nameText = (TextView)convertView.findViewById(ViewIds.nameText);
			holder.subText = (TextView)convertView.findViewById(ViewIds.subText);			
			holder.checkImage = (ImageView)convertView.findViewById(ViewIds.checkImage);
			
			convertView.setTag(holder);
		} else {
			holder = (ServerViewHolder)convertView.getTag();
		}
		
		ServerItem item = (ServerItem)getItem(position);
		
		if (item != null) {
			holder.nameText.setText(item.serverInfo.getAddress().getName());
			holder.subText.setText(item.serverInfo.getAddress().toUrl());
			
			// INVISIBLE rather than GONE keeps the check image's space, so the row lays out the
			// same whether checked or not.
			if (item.selected) {
				holder.checkImage.setVisibility(View.VISIBLE);
			} else {
				holder.checkImage.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
}
