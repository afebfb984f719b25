/*
 * Writes the selected rows to a private file as JSON shaped {"apps":[...]} on a background thread.
 * It then messages the activity's handler so that confirmUpload runs on the main thread. A default
 * row is written as its server sequence and label only. Any other row carries a Base64 PNG icon,
 * label, package name, version code and version name. On an exception the error is logged and no
 * message is sent.
 */
package com.lanravex.android.arc.locker.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.JsonWriter;

import com.lanravex.android.arc.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

class SelectionWriterThread extends Thread 
{
	final ApplicationListActivity activity;
	
	SelectionWriterThread(ApplicationListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		JsonWriter writer = null;
		
		try {
			// openFileOutput writes into getFilesDir, so this path names the very file written
			// below, which confirmUpload and UploadTask look for.
			this.activity.transferFile = new File(activity.getFilesDir().getPath() + File.separator + "locker_transfer.dat");
			writer = new JsonWriter(new PrintWriter(activity.openFileOutput(activity.transferFile.getName(), Context.MODE_PRIVATE)));
		
			writer.beginObject();
			
			writer.name("apps");
			writer.beginArray();
			
			for (int x = 0; x < this.activity.appItems.size(); x++) {
				AppItem item = (AppItem)this.activity.appItems.get(x);
				
				if (item.isSelected()) {
					writer.beginObject();
				
					if (item.isFromDefault()) {
						LockerDefaultEntry dentry = (LockerDefaultEntry)this.activity.defaultEntries.get(item.getPackageName());
					
						// The package must be in defaultEntries; a missing entry throws and ends
						// the whole write.
						writer.name("lockerDefaultSeq").value(dentry.sequence);
						writer.name("lockerDefaultLabel").value(dentry.label);
					} else {
						Drawable icon = item.getIcon();
						Bitmap bitmap;
						if (icon instanceof BitmapDrawable) {
							bitmap = ((BitmapDrawable)icon).getBitmap();
						} else {
							// Adaptive and other non-bitmap icons are drawn into a bitmap first.
							bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
							// A copy is drawn so the bounds of the icon shown in the list are not
							// changed.
							Drawable copy = icon.getConstantState().newDrawable();
							copy.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
							copy.draw(new Canvas(bitmap));
						}
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
					
						// PNG is lossless, so the quality value has no effect on the output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						
						// icon PNG as Base64 text
						String base64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
					
						writer.name("iconData").value(base64);
						writer.name("label").value(item.getLabel());
						writer.name("packageName").value(item.getPackageName());	
						writer.name("versionCode").value(item.getVersionCode());
						writer.name("versionName").value(item.getVersionName());
					}
					
					writer.endObject();		
				}
			}
				
			writer.endArray();
			
			writer.endObject();
			
			writer.close();
			// Cleared so the finally block does not close the writer a second time.
			writer = null;
			
			this.activity.handler.sendEmptyMessage(239293);
		} catch (Exception e) {
			AppLog.error(ApplicationListActivity.TAG, e);
		} finally {
			if (writer != null) {
				try { writer.close(); } catch (IOException e) { };
			}
		}
	}
}
