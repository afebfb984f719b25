/*
 * Toggles the tapped row's selected flag and keeps selectedCount in step, adding 1 on select and
 * subtracting 1 on deselect. It then redraws the title and the list.
 */
package com.lanravex.android.arc.locker.transfer;

import android.view.View;
import android.widget.AdapterView;

class AppItemClickListener implements AdapterView.OnItemClickListener 
{
	final ApplicationListActivity activity;
	
	AppItemClickListener(ApplicationListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Position indexes appItems, the list the adapter was built on in onCreate.
		AppItem item = (AppItem) this.activity.appItems.get(position);
		
		if (item.isSelected()) {
			item.setSelected(false);
			activity.selectedCount--;
		} else {
			item.setSelected(true);
			activity.selectedCount++;
		}
		
		// updateTitle clamps a negative count back to 0.
		this.activity.updateTitle();
		this.activity.adapter.notifyDataSetChanged();		
	}
}
