/*
 * Shows user messages. makeToast inflates a custom layout with the application's icon and
 * HTML-rendered text, cancels the toast passed in and shows a new long, centred toast. It returns
 * that toast so the caller can pass it back next time. showDialog builds an HTML alert with an OK
 * button.
 */
package com.lanravex.android.arc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravex.android.arc.LayoutIds;
import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.ViewIds;

public class MessageUtil {

	public static Toast makeToast(Context context, int message, Toast curToast) {
		return makeToast(context, context.getString(message), curToast);
	}
	
	public static Toast makeToast(Context context, String message, Toast curToast) {
		
		// The application context must be a RemoteControlApp, or this cast throws
		// ClassCastException.
		RemoteControlApp application = (RemoteControlApp) context.getApplicationContext();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View toastLayout = inflater.inflate(LayoutIds.default_t_message, null);
	    ImageView toastIcon = (ImageView) toastLayout.findViewById(ViewIds.imageView);
        // The icon resource id is the value returned by getToastIconRes.
        toastIcon.setImageResource(application.getToastIconRes());
        
        TextView toastText = (TextView) toastLayout.findViewById(ViewIds.message);
        // The text is interpreted as HTML, so markup in the message renders and a literal "<" must
        // be escaped.
        toastText.setText(Html.fromHtml(message));
        
		// Cancelling the caller's previous toast keeps messages from queueing behind one another.
		if (curToast != null) curToast.cancel();
		
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0); // center 
        toast.setView(toastLayout);
        toast.show();
        
        return toast;
        
	}
	
	
	public static void showDialog(Activity activity, String message) {
		showDialog(activity, null, message);
	}
	
	public static void showDialog(Activity activity, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(Html.fromHtml(message));
		// A null listener means OK just dismisses the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		// Showing a dialog for a finishing activity is skipped, so messages sent during teardown
		// are silently dropped.
		if (!activity.isFinishing())
			dialog.show();
	}

}
