/*
 * Starts an APK download when the install dialog's button is pressed. It builds a temporary save
 * path, a final install path and a horizontal progress dialog, then runs an ApkDownloader tied to
 * both paths against the chosen server's binary URL.
 */
package com.lanravex.android.arc;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.UUID;

class DownloadClickListener implements DialogInterface.OnClickListener {
	
	final InitActivity activity;
	private final String fileName;
	private final String category;

	DownloadClickListener(InitActivity activity, String fileName, String category) {
		this.activity = activity;
		this.fileName = fileName;
		this.category = category;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {			
		try {
			// A random UUID without hyphens (32 hex characters) prefixes the saved name, so
			// repeated downloads of the same file never share a path.
			String tmpFileId = UUID.randomUUID().toString().replaceAll("-", "");
			String savePath = activity.getFilesDir().getPath() + File.separator + tmpFileId + "_" + fileName;
			String installPath = AcceptNumberTask.getExternalDataDir(activity.context) + File.separator + fileName;
			
			ProgressDialog dialog = new ProgressDialog(activity.context);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    dialog.setMessage(activity.getString(StringResources.application_download));
		    dialog.setIndeterminate(false);
		    		    
			ApkDownloader downloadTask = new ApkDownloader(activity.context, dialog, savePath, installPath, fileName);
			dialog.setOnCancelListener(new DownloadCancelListener(this, downloadTask));
			
			// A server picked from the server list wins over the configured host.
			String serverHost = activity.selectedWebServer == null ? activity.app.getSettings().getWebServerHost(activity.context) : activity.selectedWebServer;
			// Host H, category public and file arc_main.apk give
			// H/download/mobile_binary/android/public/arc_main.apk.
			String downloadPath = String.format("%s/download/mobile_binary/android/%s/%s", serverHost, category, fileName);				
			
			downloadTask.execute(downloadPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
