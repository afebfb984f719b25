/*
 * Shows a small clickable view over other apps in the top right corner, with its text chosen by
 * type. The attached flag records whether the view is in the WindowManager, so updateVisibility
 * adds it at most once and dismiss removes it only when it was added. Clicks go to the service
 * through the handler as a message rather than being acted on here.
 */
package com.lanravex.android.arc.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.ViewIds;
import com.lanravex.android.arc.util.AppLog;

/**
 * The session's status overlay over other apps: type 1 while the screen is shown to the viewer,
 * type 2 while it is blocked. Tapping the blocked overlay posts service message 5, which asks the
 * user whether to unblock.
 */
class StatusOverlay implements View.OnClickListener {

	private final Handler handler;
	private final int type;
	private final WindowManager windowManager;
	private final View view;
	private boolean attached;

	@SuppressWarnings("deprecation")
	StatusOverlay(Context context, Handler handler, int layout, int type) {
		this.handler = handler;
		this.type = type;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view = LayoutInflater.from(context).inflate(layout, null);
		TextView info = (TextView) view.findViewById(ViewIds.btn_info);
		info.setText(type == 2 ? StringResources.remote_control_text_view_block : StringResources.remote_control_text_view_normal);
		info.setOnClickListener(this);
	}

	int getType() {
		return type;
	}

	/**
	 * Puts the overlay on screen once; without the permission to draw over other apps it stays
	 * off screen and only a log line tells it.
	 */
	@SuppressWarnings("deprecation")
	void updateVisibility() {
		if (attached) {
			return;
		}
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		try {
			windowManager.addView(view, lp);
			// Set only after addView succeeds, so a failed add can be retried by a later
			// updateVisibility.
			attached = true;
		} catch (RuntimeException e) {
			AppLog.error(ARCService.tag, e);
		}
	}

	void dismiss() {
		// WindowManager.removeView throws for a view that was never added, hence the check.
		if (attached) {
			windowManager.removeView(view);
			attached = false;
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the type 1 overlay do nothing.
		if (type == 2) {
			handler.sendEmptyMessage(ARCService.HANDLE_OVERLAY_SHOW_BLOCK_OFF_DIALOG);
		}
	}
}
