/*
 * Converts dp to whole pixels with TypedValue and the context's display metrics.
 */
package com.lanravex.android.arc.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent sizes to pixels for views built in code.
 */
public class DimensionHelper {

	/**
	 * Returns dp in pixels for the context's display, rounded to the nearest pixel.
	 */
	public static int dpToPx(Context context, float dp) {
		// Example: 10 dp at density 2.625 gives 26.25, which rounds to 26; 0.4 px would round to
		// 0.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}
}
