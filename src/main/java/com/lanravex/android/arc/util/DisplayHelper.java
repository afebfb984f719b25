/*
 * Captures the default display's metrics into a DisplayMetrics at construction, alongside the
 * given context and instrumentation.
 */
package com.lanravex.android.arc.util;

import android.app.Instrumentation;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayHelper {

	private static final String TAG = DisplayHelper.class.getSimpleName();
	
	Context context;
	Instrumentation instrumentation;
	WindowManager windowManager;
	DisplayMetrics metrics;
	
	public DisplayHelper(Context context, Instrumentation instrumentation) {
		this.context = context;
		this.instrumentation = instrumentation;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    this.metrics = new DisplayMetrics();
	    this.windowManager.getDefaultDisplay().getMetrics(metrics);
	}
	
}
