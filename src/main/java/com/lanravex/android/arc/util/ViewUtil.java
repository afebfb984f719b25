/*
 * Releases view and image memory. Bitmaps are recycled, drawables detached, and view trees are
 * walked recursively to clear backgrounds, images and children.
 */
package com.lanravex.android.arc.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lanravex.android.arc.locker.transfer.AppItem;

import java.util.List;

public class ViewUtil {

	@SuppressWarnings("unused")
	private static final String TAG = ViewUtil.class.getSimpleName();

	private ViewUtil() {}

	public static void recycleBitmap(Bitmap bmp) {
		if (bmp != null) bmp.recycle();
	}

	public static void recycleDrawable(Drawable drawable) {
		if (drawable != null) {
			drawable.setCallback(null);
			// After recycling, the bitmap must not be drawn again, so callers must drop every
			// reference to this drawable.
			if (drawable instanceof BitmapDrawable) ((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}

	/**
	 * Children are cleared before their parent drops them, so nested image views and backgrounds
	 * are released too.
	 */
	public static void recycleView(View view) {
		if (view != null) {
			view.setBackgroundDrawable(null);
			
			if (view instanceof ViewGroup) {
				ViewGroup g = ((ViewGroup) view);
				int count = g.getChildCount();
				for (int i = 0; i < count; i++)
					recycleView(g.getChildAt(i));
				// AdapterView does not support removeAllViews and throws, so its children are left
				// attached after being recycled.
				if (!(view instanceof AdapterView))
					try {
						g.removeAllViews();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			
			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				if (imageView != null) imageView.setImageDrawable(null);
			}
			
		}
	}

	/**
	 * AppItem 정보를 회수한다.
	 */
	public static void recycleItems(List appItems) {

		if (appItems != null) {
			// Locks the list itself, so other code that synchronizes on the same list cannot
			// change it during the loop.
			synchronized (appItems) {
				AppItem appItem = null;
				
				int lockedCount = 0;
				int unlockedCount = 0;
				
				for (int i = 0; i < appItems.size(); i++) {
					appItem = (AppItem) appItems.get(i);
					// Only unlocked items have their icon drawable recycled; locked items keep
					// theirs.
					if (!appItem.isLocked()) {
						unlockedCount++;
						recycleDrawable(appItem.getIcon());
					} else {
						lockedCount++;
					}
				}
				
			}
		}
	}
}
