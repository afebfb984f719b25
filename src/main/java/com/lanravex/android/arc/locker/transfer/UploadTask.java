/*
 * Posts cpCode and the selection file as a multipart request in the background and reports the
 * server's result string. doInBackground keeps the HttpPost on the activity so a cancel can abort
 * it, and sets the dialog's maximum on the UI thread before sending. One message carries the
 * result, or "failed" on any exception, to the handler in every case. The transfer file is deleted
 * after every attempt. Progress from ProgressMultipartEntity reaches onProgressUpdate through
 * UploadProgressForwarder and reportProgress.
 */
package com.lanravex.android.arc.locker.transfer;

import android.os.AsyncTask;
import android.os.Message;
import android.text.format.Formatter;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.HttpUtils;

import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class UploadTask extends AsyncTask 
{
	final ApplicationListActivity activity;
	
	UploadTask(ApplicationListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) 
	{
		AppLog.debug(ApplicationListActivity.TAG, "# doInBackground");
		
		activity.uploading = true;
		Message msg = null;
		
		String url = (String)params[0];
		String charset = (String)params[1];
		
		// Obtained before the try so the finally block can always send it.
		msg = activity.handler.obtainMessage(239292);
		
		try {
			HttpClient client = HttpUtils.createHttpClient(url);
			HttpParams ps = client.getParams();
		    
			// Both connecting and waiting for data time out after 30 seconds.
			HttpConnectionParams.setConnectionTimeout(ps, 30000);
			HttpConnectionParams.setSoTimeout(ps, 30000);
		    
			this.activity.uploadRequest = new HttpPost(url);
			
			ProgressMultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(charset), new UploadProgressForwarder(UploadTask.this));
			
			entity.addPart("cpCode", new StringBody(this.activity.cpCode));
			entity.addPart("file", new FileBody(this.activity.transferFile));
			
			this.activity.uploadSize = entity.getContentLength();
		
			// The dialog is set on the main thread, ahead of the progress updates posted there.
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					activity.uploadDialog.setIndeterminate(false);
					activity.uploadDialog.setMax((int)activity.uploadSize);
				}
			});
			
			this.activity.uploadRequest.setEntity(entity);
			
			HttpResponse response = client.execute(this.activity.uploadRequest);
			HttpEntity resEntity = response.getEntity();
			
			// The reply must be JSON with a result string; anything else lands in the catch and
			// reports "failed".
			String json = EntityUtils.toString(resEntity).trim();
			JSONObject jentity = new JSONObject(json);
			String result = jentity.getString("result");
			
			msg.obj = result;
		} catch (Exception e) {
			this.activity.uploadRequest.abort();
			AppLog.error(ApplicationListActivity.TAG, e);
			
			msg.obj = "failed";
			return null;
		} finally {
			// Runs on both paths after msg.obj is set, so dispatchMessage always gets a result and
			// dismisses the upload dialog.
			msg.sendToTarget();
			
			if (this.activity.transferFile.exists())
				this.activity.transferFile.delete();
		}
		return null;
	}
	
	// lets the progress listener publish progress from outside the task
	void reportProgress(int progress)
	{
		publishProgress(progress);
	}
	
	@Override
	protected void onPostExecute(Object result) 
	{
		// Runs on the main thread once doInBackground has returned.
		this.activity.uploading = false;
	}
	
	// A cancelled task ends here instead of onPostExecute.
	@Override
	protected void onCancelled(Object result) 
	{
		this.activity.uploading = false;
	}
	
	@Override
	protected void onProgressUpdate(Object... progress) 
	{
		// The value passed to reportProgress is shown as sent so far against uploadSize in the
		// dialog text.
		int progressSize = (Integer)progress[0];
		
		this.activity.uploadDialog.setProgressNumberFormat(Formatter.formatFileSize(activity.getBaseContext(), progressSize) + " / " + Formatter.formatFileSize(activity.getBaseContext(), this.activity.uploadSize));
		this.activity.uploadDialog.incrementProgressBy((Integer)progress[0]);
		// Because setProgress runs after the increment, the bar ends at exactly this value.
		this.activity.uploadDialog.setProgress((Integer)progress[0]);
	}
}
