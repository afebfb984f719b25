package com.lanravex.android.arc.process;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import com.lanravex.android.arc.ChatActivity;
import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.service.ARCService;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.MessageUtil;

import java.io.File;

/**
 * What the viewer's shortcuts do on the phone (RemoteControlApp.handleRequestAction).
 */
public class RemoteActions {
	static final String TAG = RemoteActions.class.getSimpleName();

	/**
	 * A path with a scheme other than file (http://..., market://...) is opened as a link; anything
	 * else is a file on the phone, opened by its type.
	 */
	public static void openPath(Context context, String path) {
		AppLog.debug(TAG, "openPath >> " + path);
		Uri uri = Uri.parse(path.trim());
		RemoteControlApp app = (RemoteControlApp) context.getApplicationContext();
		if (uri.getScheme() == null || uri.getScheme().equals("file")) {
			app.openFile(new File(uri.getScheme() == null ? path.trim() : uri.getPath()));
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MessageUtil.makeToast(context, StringResources.open_file_relation_not_found, null);
		}
	}

	/**
	 * Clears this app's notices (transfers, closed notice) and leaves the two that belong to the
	 * running session.
	 */
	public static void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification sbn : nm.getActiveNotifications()) {
			if (sbn.getId() != ARCService.FOREGROUND_NOTIFICATION_ID && sbn.getId() != ARCService.FOREGROUND_NOTIFICATION_SB_ID) {
				nm.cancel(sbn.getTag(), sbn.getId());
			}
		}
	}

	public static void openChat(Context context) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Lets the activity follow the sensor and the user's setting again. */
	public static void restoreOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
