/*
 * Prepares the hand-off to the Samsung main package off the UI thread. doInBackground builds an
 * intent for that package's InitActivity, with server, app name, solution and registration-flag
 * extras. An installed main version of 99 or lower yields code 3; otherwise the result is code 4
 * with the intent. For packages other than the asp one, it also serializes extension icons and
 * backgrounds to a file and passes its path. onPostExecute then either offers the Samsung APK
 * install or starts the intent and finishes.
 */
package com.lanravex.android.arc;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.lanravex.android.arc.service.regdevice.RegDeviceEndpoint;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

class SamsungIntentTask extends AsyncTask<Void, Void, InitResult> {
	
	final InitActivity activity;
	private final PackageInfo packageInfo;
	
	SamsungIntentTask(InitActivity activity, PackageInfo packageInfo) {
		this.activity = activity;
		this.packageInfo = packageInfo;
	}
	
	@Override
	protected InitResult doInBackground(Void... dummy) {
		// The start time feeds the duration logged just before launch.
		long start = System.currentTimeMillis();
								
		Intent i = new Intent();
		
		// set data. 
		// set to samsung main activity.
		i.setComponent(new ComponentName(activity.app.getSettings().getMainPackageName(), "com.lanravex.android.arc.InitActivity"));		
		
		RegDeviceEndpoint regDeviceServer = activity.app.getSettings().getRegDeviceServer(activity.context);
		// A server picked from the list wins over the configured web server host, the same order
		// the download path uses.
		i.putExtra("extWebServer", activity.selectedWebServer == null ? activity.app.getSettings().getWebServerHost(activity.context) : activity.selectedWebServer);
		// The fallback is built as host:port from the reg-device endpoint, matching
		// selectedRegDeviceServer.
		i.putExtra("extRegDeviceServer", activity.selectedRegDeviceServer == null ? (regDeviceServer.host + ":" + regDeviceServer.port) : activity.selectedRegDeviceServer);
		i.putExtra("extAppName", activity.getString(activity.app.getAppNameRes()));
		i.putExtra("extSolution", activity.app.getSettings().getSolution());
		i.putExtra("extRegDeviceEnabled", activity.getResources().getBoolean(FeatureFlagIds.reg_device_enabled));
			
		AppLog.info(InitActivity.LOG_TAG, "samsung intent >> " + i);
		
		// Both branches below assign result, so onPostExecute never receives null.
		InitResult result = null;
		
		// Version 99 yields code 3 and the install dialog; version 100 goes on to the launch.
		if (packageInfo.versionCode <= 99) {	            	   
			result = new InitResult(activity, 3);
		} else {
			// if main module
			if (activity.getPackageName().equals("com.lanravex.android.arc.asp")) {
				// The asp package sends no lazy-args path.
				AppLog.info(InitActivity.LOG_TAG, "samsung [asp main]");				
			} else {
				AppLog.info(InitActivity.LOG_TAG, "samsung [other main]");

				// "extMd5" holds the getExtMd5() value from the last successful write.
				// Resources are rebuilt only when it is missing or different.
				String extMd5 = PreferenceUtil.getDefaultPreferences(activity.context).getString("extMd5", null);
				if (extMd5 == null || !extMd5.equals(activity.app.getExtMd5())) {
					AppLog.debug(InitActivity.LOG_TAG, "load extension resource ~ [new]");
					
					byte[] extIconLauncher = activity.loadBackgroundBytes(activity.app.getExtIconLauncherRes());
					byte[] extIconConnected = activity.loadBackgroundBytes(activity.app.getExtIconConnectedRes());
					byte[] extIconDisconnected = activity.loadBackgroundBytes(activity.app.getExtIconDisconnectedRes());
					byte[] extBgPortrait = activity.loadBackgroundBytes(activity.app.getExtBgPortraitRes());
					byte[] extBgLandscape = activity.loadBackgroundBytes(activity.app.getExtBgLandscapeRes());
					
					// The object is written with ObjectOutputStream, so ExtensionIntentLazyArgs
					// and its contents must be serializable; if not, writeObject throws and the
					// catch below handles it.
					ExtensionIntentLazyArgs lazyArgs = new ExtensionIntentLazyArgs();							
					lazyArgs.setExtIconLauncher(extIconLauncher);
					lazyArgs.setExtIconConnected(extIconConnected);
					lazyArgs.setExtIconDisconnected(extIconDisconnected);
					lazyArgs.setExtBgPortrait(extBgPortrait);
					lazyArgs.setExtBgLandscape(extBgLandscape);	
		        				
					try {
						File dir = new File(AcceptNumberTask.getExternalDataDir(activity.context), "ext-lazy-args");
						// Old files are deleted first, so the directory keeps only the newest
						// file.
						if (dir.exists()) {
							File[] subFiles = dir.listFiles();
							for(File file : subFiles) {
								file.delete();
							}
						} else {
							dir.mkdirs();
						}
						
						// nanoTime names the file, so each rebuild gets a new name.
						File file = new File(dir, String.valueOf(System.nanoTime()));
		        		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
		        		oos.writeObject(lazyArgs);
		        		oos.close();
		        		
		        		// Both preferences are written only after the stream closes. If anything
		        		// above throws, the stored md5 stays stale and the next run rebuilds.
		        		PreferenceUtil.putPreference(activity.context, "extMd5", activity.app.getExtMd5());
		        		PreferenceUtil.putPreference(activity.context, "extLazyArgsFilePath", file.getPath());
		            } catch (Exception e) {
		            	AppLog.debug(InitActivity.LOG_TAG, e);
		            }							        			
				}
				
				// The path is read from preferences, so an unchanged md5 reuses the earlier file.
				// It is null if no write has ever succeeded.
				i.putExtra("extLazyArgsFilePath", PreferenceUtil.getDefaultPreferences(activity.context).getString("extLazyArgsFilePath", null));
			}
			
			i.putExtra("callingPackageName", activity.getPackageName());
			
			// go to samsung main
			AppLog.info(InitActivity.LOG_TAG, "start samsung main activity. duration:" + (System.currentTimeMillis() - start));					
	    	result = new InitResult(activity, 4, i);
		}
		
		return result;
	}
	
	@Override
	public void onPostExecute(InitResult result) {
		// Runs on the UI thread. Code 3 offers the Samsung main APK; code 4 launches the prepared
		// intent and closes this screen.
		if (result.resultCode == 3) {			
			activity.showInstallDialog(activity.getString(StringResources.install_or_update_samsung_main),
									   activity.app.getSettings().getMainPackageName(),
									   "samsung",
									   "arc_main_samsung.apk");
		} else if (result.resultCode == 4) {
			activity.startActivity(result.intent);			
			activity.finish();
		}
	}
	
}
