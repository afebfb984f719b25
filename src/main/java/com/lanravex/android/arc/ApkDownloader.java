/*
 * The transfer runs on its own thread, and every progress step and the final hand-off are posted
 * back to the main looper, so the dialog and the host are touched only on the main thread. cancel
 * may come from any thread: it sets a flag that the copy loop checks, and it disconnects the live
 * connection to break a blocked read.
 */
package com.lanravex.android.arc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanravex.android.arc.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into savePath on a background thread, showing its progress in the given
 * dialog, then hands (savePath, fileName) to its host's install: InitActivity.installDownloadedApk
 * or RemoteControlListener.installDownloadedApk. A failed or cancelled download leaves no file
 * behind.
 */
class ApkDownloader {

	static final String TAG = ApkDownloader.class.getSimpleName();

	private final Context context;
	private final ProgressDialog progressDialog;
	private final String savePath;
	/**
	 * Used only in the debug log line.
	 */
	private final String installPath;
	private final String fileName;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	/**
	 * Published by the download thread and cleared in its finally, so cancel sees either the live
	 * connection or null.
	 */
	private volatile HttpURLConnection connection;

	ApkDownloader(Context context, ProgressDialog progressDialog, String savePath, String installPath, String fileName) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.savePath = savePath;
		this.installPath = installPath;
		this.fileName = fileName;
	}

	void execute(final String url) {
		AppLog.debug(TAG, "download " + url + " >> " + savePath + " (install " + installPath + ")");
		progressDialog.setProgress(0);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finished(ok);
					}
				});
			}
		}, TAG).start();
	}

	void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private boolean download(String url) {
		File file = new File(savePath);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any status but 200 counts as a failure; finished then deletes savePath.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				AppLog.error(TAG, "download failed: HTTP " + conn.getResponseCode());
				return false;
			}
			// This is -1 when the server sends no length, and the progress then stays at 0.
			final int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int read;
				int done = 0;
				while (!cancelled && (read = in.read(buf)) != -1) {
					out.write(buf, 0, read);
					done += read;
					if (total > 0) {
						// Example: 4096 of 16384 bytes gives 25. The long multiply keeps done *
						// 100 from overflowing an int once more than about 21 million bytes have
						// been read.
						final int percent = (int) (done * 100L / total);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(percent);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			// A cancel that ends the loop early, or an empty body, counts as a failure.
			return !cancelled && file.length() > 0;
		} catch (IOException e) {
			// A disconnect from cancel surfaces here as an IOException and is not logged.
			if (!cancelled) {
				AppLog.error(TAG, e);
			}
			return false;
		} finally {
			connection = null;
		}
	}

	/**
	 * Runs on the main thread. Any failure deletes the partial file, and a cancelled download
	 * stops here without telling the host.
	 */
	private void finished(boolean ok) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (!ok) {
			new File(savePath).delete();
			if (cancelled) {
				return;
			}
		}
		// A failed download still reaches the host, which finds no file and says so.
		if (context instanceof InitActivity) {
			((InitActivity) context).installDownloadedApk(savePath, fileName);
		} else if (context instanceof RemoteControlListener) {
			((RemoteControlListener) context).installDownloadedApk(savePath, fileName);
		}
	}
}
