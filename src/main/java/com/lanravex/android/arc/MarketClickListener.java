/*
 * Sends the user to the store page of a package, then shows a toast asking them to install the
 * update.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanravex.android.arc.util.AppLog;

class MarketClickListener implements DialogInterface.OnClickListener {
	
	final InitActivity activity;
	private final String packageName;

	MarketClickListener(InitActivity activity, String packageName) {
		this.activity = activity;
		this.packageName = packageName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the main package is recorded in pendingPackageName; other packages leave it
		// untouched.
		if (packageName.equals(activity.app.getSettings().getMainPackageName())) {
			activity.pendingPackageName = packageName;
		}
		
		String marketUrl = String.format("market://details?id=%s", packageName);
		
		final Uri marketUri = Uri.parse(marketUrl);
		AppLog.info(InitActivity.LOG_TAG, "get play sotre => " + marketUri.getQuery());
		
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		activity.startActivity(marketIntent);
		
		String msg = activity.getString(StringResources.install_update_message);
		UserAcceptNumActivity.showToast(activity.context, msg, null).show();
		
		// Only the default package closes the activity; for others the init screen stays open.
		if (packageName.equals(activity.app.getSettings().getDefaultPackageName())) {
			activity.finish();
		}
	}
	
}
