/*
 * Binds AppItem entries to AppItemView rows. A view is created only when the list offers none to
 * recycle. Each row gets its label, icon, checkbox state and activity sub-lines. Selected items
 * take a resource colour and others are black; the colour is applied to the label and the
 * sub-lines alike. Each newly created row's icon view is tracked through a weak reference, so
 * clear() can recycle those views after the items are removed.
 */
package com.lanravex.android.arc.locker.transfer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanravex.android.arc.ColorResourceIds;
import com.lanravex.android.arc.util.DimensionHelper;
import com.lanravex.android.arc.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppListAdapter extends ArrayAdapter{
    
    Context context;
    int layoutResId;
    /**
     * Weak references to the icon view of each row created by getView. They are emptied in
     * clear().
     */
    List viewRefs;
    
    /**
     * These 42 defaults are replaced in the constructor by 30dp converted to pixels.
     */
    int iconWidth = 42;
    int iconHeight = 42;
    
    public AppListAdapter(Context context, int layoutResId, ArrayList items) {
        super(context, layoutResId, items);
        this.context = context;
        this.layoutResId = layoutResId;
        this.viewRefs = new ArrayList();
        
        iconWidth = DimensionHelper.dpToPx(context, 30);
        iconHeight = DimensionHelper.dpToPx(context, 30);
    }
    
    @Override
    public void clear() {
        super.clear();
        // A referent can be null once its view has been garbage-collected; it is passed on as is.
        Iterator iterator = this.viewRefs.iterator();
        while(iterator.hasNext()) {
            WeakReference wr = (WeakReference) iterator.next();
            ViewUtil.recycleView((View) wr.get());
        }
        this.viewRefs.clear();
    }

    @Override
    public View getView(int index, View oldView, ViewGroup parent) {
        AppItemView itemView = null;
        // Only newly built rows are tracked, so each row view is registered once however often it
        // is recycled.
        if (oldView == null) {
            // The constructor's item only reflects the first index this view serves. All visible
            // fields are rebound below on every call.
            itemView = new AppItemView(context, layoutResId, (AppItem) getItem(index));
            viewRefs.add(new WeakReference(itemView.iconView));
        } else {
            itemView = (AppItemView) oldView;
        }
        
        AppItem item = (AppItem) getItem(index);
        
        itemView.setNameText(item.getLabel());
        itemView.setImage(item.getIcon());
        
        int textColor = 0;
        if (item.isSelected()) {
            textColor = context.getResources().getColor(ColorResourceIds.default_list_item_selected_color);
        } else {
            textColor = context.getResources().getColor(android.R.color.black);
        }
        
        // Clearing first is required because addReferenceIcons skips a non-empty container.
        // Without it, a recycled row would keep the previous item's sub-lines.
        itemView.clearReferenceIcons();
        itemView.addReferenceIcons(textColor, item.getActivities(), iconWidth, iconHeight);
        
        itemView.setChecked(item.isSelected());
        itemView.setTextColor(textColor);

        return itemView;
    }
}
