/*
 * Startup screen that decides how the app launches. onCreate records the start time and checks the
 * enabled setting, then either shows a server list or asks the web server for a mobile binary.
 * Results come back through listener and callback classes, and through the messages posted here to
 * InitHandler. On Samsung devices the launch extras are copied into preferences, the main package
 * is offered for install, or it is handed to SamsungIntentTask. Every other path ends in
 * startNormalMode, which starts the registration service and schedules message 1.
 * pendingPackageName carries an install request over to onResume.
 */
package com.lanravex.android.arc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanravex.android.arc.service.regdevice.RegDeviceHelper;
import com.lanravex.android.arc.service.regdevice.RegDeviceEndpoint;
import com.lanravex.android.arc.service.regdevice.RegDeviceService;
import com.lanravex.android.arc.core.request.RequestSender;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.DisplayUtils;
import com.lanravex.android.arc.util.FileUtils;
import com.lanravex.android.arc.util.HttpUtils;
import com.lanravex.android.arc.util.PackageUtil;
import com.lanravex.android.arc.util.PreferenceUtil;
import com.lanravex.android.arc.util.RemoteCommand;
import com.lanravex.android.arc.util.ResponseType;
import com.lanravex.android.arc.util.ServerHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 초기 화면.
 */
public class InitActivity extends Activity {
	static final String LOG_TAG = InitActivity.class.getSimpleName();

	RemoteControlApp app;
	LinearLayout layout;
	ProgressBar progressBar;
	Context context;

	/**
	 * Set once startNormalMode runs; onConfigurationChanged uses it to reapply the background
	 * after the layout is rebuilt.
	 */
	boolean isGoingNormal;
	Handler handler;
	/**
	 * Taken in onCreate; startNormalMode subtracts it from the current time to keep the screen up
	 * for at least one second.
	 */
	long startTimeMillis;
	/**
	 * Main package name awaited after an install started by installDownloadedApk; onResume checks
	 * it and clears it only once a suitable version is found.
	 */
	String pendingPackageName;

	String selectedWebServer, selectedRegDeviceServer;

	private void startPackageTask(PackageInfo packageInfo) {
		new SamsungIntentTask(this, packageInfo).execute();
	}

	/**
	 * 모바일 바이너리를 요청한다.
	 * 
	 * @param serverUrl 요청 서버 경로
	 */
	final void requestMobileBinary(String serverUrl) {
		boolean update = true;

		PackageInfo packageInfo = null;

		// When running as the main package there is no server request and message 3 is posted at
		// once; otherwise this package's own PackageInfo goes to UpdateCheckCallback along with
		// the reply.
		if (getPackageName().equals(app.getSettings().getMainPackageName())) {
			update = false;
		} else {
			packageInfo = PackageUtil.getPackageInfo(this, getPackageName());

		}

		if (update) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("os", "android"));
			// The "integration" parameter carries the SSL setting as "true" or "false"; the rest
			// are fixed values or device properties.
			params.add(new BasicNameValuePair("integration", String.valueOf(app.getSettings().isSsl())));
			params.add(new BasicNameValuePair("model", "core"));
			params.add(new BasicNameValuePair("version", String.valueOf(Build.VERSION.SDK_INT)));
			params.add(new BasicNameValuePair("deviceModel", Build.MODEL));
			params.add(new BasicNameValuePair("manufacturers", "lg"));
			params.add(new BasicNameValuePair("mainManufacturer", app.getSettings().getMainManufacturer()));

			for (NameValuePair param : params) {
				AppLog.debug(LOG_TAG, "[http parameter >> k:[" + param.getName() + "] v:[" + param.getValue() + "]");
			}

			// Sends to serverUrl plus the fixed path with a 30000 ms timeout and UTF-8, expecting
			// JSON back.
			HttpUtils.sendRequestWithTimeout(null, RemoteCommand.getMobleBinaryCore, ResponseType.JSON,
					serverUrl + "/external/getMobileBinary.do", params, true, 30000, "utf-8",
					new UpdateCheckCallback(this, packageInfo), null);
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	final void showInstallDialog(String message, final String packageName, String category,
			final String fileName) {
		AppLog.info(LOG_TAG, "install main >>>>>>>>>>>>> " + packageName);

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
				.setNegativeButton(android.R.string.cancel, new InitCloseListener(this));

		// Install type 2 offers the store page for packageName; any other value offers a direct
		// download of fileName under the given category.
		if (app.getSettings().getInstallType() == 2) {
			builder.setPositiveButton(StringResources.google_play_install,
					new MarketClickListener(this, packageName));
		} else {
			builder.setPositiveButton(StringResources.manual_install,
					new DownloadClickListener(this, fileName, category));
		}
		builder.create().show();
	}

	final byte[] loadBackgroundBytes(int loadId) {
		// Decodes the resource, logs its size for the current density and re-encodes it as PNG;
		// PNG is lossless, so the quality value 100 has no effect.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), loadId);

		AppLog.info(LOG_TAG,
				"load background[" + DisplayUtils.getDensityName(this) + "] : " + bitmap.getWidth() + "x" + bitmap.getHeight());

		ByteArrayOutputStream baOutStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baOutStream);

		byte[] bytes = baOutStream.toByteArray();

		try {
			baOutStream.close();
		} catch (IOException e) {
		}

		return bytes;
	}

	private void initViews() {
		// Rebinds the view fields to a freshly inflated layout; onConfigurationChanged calls it
		// again, so the fields always point at the current layout.
		setContentView(LayoutIds.init);

		layout = (LinearLayout) findViewById(ViewIds.mainLayout);

		progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
	}

	private void showBackground() {
		progressBar.setVisibility(View.GONE);
		layout.setBackgroundResource(app.getInitBackgroundRes());
	}

	final void startMainActivity() {
		Class<?> cls = app.getControlActivityClass();

		// An updated, logged-in state goes to UserSelectActivity instead of the app's control
		// activity.
		if (app.getSettings().isUpdated() && app.getSettings().isLoggedIn()) {
			cls = UserSelectActivity.class;
		}

		AppLog.info(LOG_TAG, "starting... main activity : " + cls);

		startActivity(new Intent(this, cls));

		finish();
		// Placed right after startActivity and finish so the fade replaces the default transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	final boolean isSamsungDevice() {
		// Case-insensitive substring test, so any manufacturer string containing "samsung" counts.
		String manufacturer = Build.MANUFACTURER.toLowerCase();

		return manufacturer.contains("samsung");
	}

	private void chooseServer() {
		// With no configured servers (null or empty) the binary request goes straight to the
		// configured web server; otherwise the user picks a server first.
		if (app.getSettings().getServers(this) == null || app.getSettings().getServers(this).length == 0) {
			requestMobileBinary(app.getSettings().getWebServerHost(context));
		} else {
			showServerListDialog();
		}
	}

	private void showServerListDialog() {
		ServerHolder[] serverHolders = app.getSettings().getServers(this);
		// The stored URI pre-selects only the item whose address URL matches it exactly; with no
		// stored URI nothing is pre-selected.
		String uri = PreferenceUtil.getDefaultPreferences(this).getString("lastForceExtWebServerUri", null);

		ServerItem[] servers = new ServerItem[serverHolders.length];

		for (int i = 0; i < serverHolders.length; i++) {
			ServerHolder server = serverHolders[i];

			servers[i] = new ServerItem(this);
			servers[i].serverInfo = server;

			if (uri != null && server.getAddress().toUrl().equals(uri)) {
				servers[i].selected = true;
			}
		}

		ServerAdapter adapter = new ServerAdapter(this, this, LayoutIds.webservers_list_row, servers);

		new AlertDialog.Builder(this).setCancelable(false).setTitle(StringResources.select_connected_servers)
				.setNegativeButton(android.R.string.cancel, new InitDismissListener(this))
				.setAdapter(adapter, new ServerSelectListener(this, adapter)).create().show();
	}

	/**
	 * Three outcomes. Samsung launched as the main package imports the caller's settings and goes
	 * normal. Samsung launched as another package needs the main package installed first. Any
	 * other device goes normal directly.
	 */
	final void handleSamsungFlow() {
		if (isSamsungDevice()) {

			AppLog.info(LOG_TAG, "samsung device.");

			boolean ssl = false;

			if (getPackageName().equals(app.getSettings().getMainPackageName())) // 삼성폰에서 메인 apk로 실행된 경우
			{
				final String caller = getIntent().getStringExtra("callingPackageName");
				final String extWebServer = getIntent().getStringExtra("extWebServer");

				final boolean extRegDeviceEnabled = getIntent().getBooleanExtra("extRegDeviceEnabled", false);
				final String extRegDeviceServer = getIntent().getStringExtra("extRegDeviceServer");
				final boolean extSolution = getIntent().getBooleanExtra("extSolution", false);

				AppLog.info(LOG_TAG, "samsung main apk has been executed. caller[" + caller + "]");
				AppLog.info(LOG_TAG, "extWebServer:[" + extWebServer + "] extRegDeviceServer:"
						+ extRegDeviceServer + " / " + extRegDeviceEnabled);

				// Stored inverted: a missing extRegDeviceEnabled extra defaults to false, so
				// extRegDeviceDisabled becomes true.
				PreferenceUtil.putPreference(this, "extRegDeviceDisabled", !extRegDeviceEnabled);
				PreferenceUtil.putPreference(this, "extLastCallingPackageName", caller);
				PreferenceUtil.putPreference(this, "extSolution", extSolution);

				// reset extAppName
				if (getIntent().hasExtra("extAppName")) {
					PreferenceUtil.putPreference(this, "extAppName", getIntent().getStringExtra("extAppName"));
					AppLog.debug(LOG_TAG, "ext app name: " + getIntent().getStringExtra("extAppName"));
				} else {
					// Removing the key when the extra is absent stops a name from an earlier
					// launch carrying over.
					PreferenceUtil.getDefaultPreferences(this).edit().remove("extAppName").commit();
				}

				// ext lazyArgs
				if (getIntent().hasExtra("extLazyArgsFilePath")) {
					File lazyArgsFile = new File(getIntent().getStringExtra("extLazyArgsFilePath"));

					// A path whose file fails to load leaves lazy args null, the same as having no
					// path at all.
					if (!app.loadLazyArgsFile(lazyArgsFile)) {
						app.setLazyArgs(null);
					}
				} else {
					app.setLazyArgs(null);
				}
				Uri uri = Uri.parse(extWebServer);

				ssl = uri.getScheme().startsWith("https");

				final String port = (uri.getPort() != -1 ? "" + uri.getPort() : (ssl ? "443" : "80"));

				PreferenceUtil.putPreference(this, "settingsWebServerSsl", ssl);
				PreferenceUtil.putPreference(this, "settingsWebServerHost", uri.getHost());
				PreferenceUtil.putPreference(this, "settingsWebServerPort", port);

				// The raw extra is kept whole beside the parsed host, port and SSL flag.
				PreferenceUtil.putPreference(this, "webServerHostAndPort", extWebServer);

				PreferenceUtil.putPreference(this, "settingsRegDeviceServerHostAndPort", extRegDeviceServer);

				startNormalMode();
			} else // 삼성폰이지만 메인으로 실행된 경우가 아닐때.
			{
				// A missing main package brings up the install dialog with the Samsung file name;
				// an installed one, whatever its version, goes to SamsungIntentTask.
				PackageInfo main_info = PackageUtil.getPackageInfo(this, app.getSettings().getMainPackageName());
				if (main_info == null) {
					showInstallDialog(getString(StringResources.install_or_update_samsung_main),
							app.getSettings().getMainPackageName(), "samsung", "arc_main_samsung.apk");
				} else {
					AppLog.info(LOG_TAG, "samsung main apk is installed. [v=" + main_info.versionCode + "]");
					startPackageTask(main_info);
				}
			}
		} else {
			// Off Samsung devices extSolution simply mirrors the debug setting.
			PreferenceUtil.putPreference(this, "extSolution", app.getSettings().isDebug());
			AppLog.info(LOG_TAG, "not samsung device.");

			startNormalMode();
		}
	}

	private void startNormalMode() {
		AppLog.info(LOG_TAG, "go normal.");

		isGoingNormal = true;

		showBackground();

		boolean removedRegDevice = false;

		// run reg device service for mobile device.
		if (RegDeviceHelper.isRegistered(this)) {
			// The stored endpoint is compared with the current one only when running as the main
			// package with the service already up.
			if (getPackageName().equals(app.getSettings().getMainPackageName()) &&
					PackageUtil.isServiceRunning(this, RegDeviceService.class.getName())) {
				String lastRegDeviceHostAndPort = PreferenceUtil.getDefaultPreferences(this)
						.getString("lastRegDeviceHostAndPort", null);
				RegDeviceEndpoint endpoint = app.getSettings().getRegDeviceServer(this);
				String regDeviceHostAndPort = endpoint.host + ":" + endpoint.port;

				AppLog.info(LOG_TAG, "check reg device host and port >> " + regDeviceHostAndPort + " = "
						+ lastRegDeviceHostAndPort);

				// Only a stored endpoint that differs sends a remove request in place of a plain
				// start. Stored "a:80" against current "b:80" removes; no stored value, or an
				// equal one, falls through to the normal start.
				if (lastRegDeviceHostAndPort != null &&
						!regDeviceHostAndPort.equals(lastRegDeviceHostAndPort)) {

					Intent intent = new Intent(this, RegDeviceService.class);
					intent.putExtra("remove", true);

					startService(intent);

					removedRegDevice = true;
				}
			}

			if (!removedRegDevice) {
				startService(new Intent(this, RegDeviceService.class));
			}
		}

		// keep the init screen for at least one second
		long delay = 1000 - (System.currentTimeMillis() - startTimeMillis);

		AppLog.debug(LOG_TAG, "delay : " + delay);

		// Started 400 ms ago gives delay 600, so message 1 is posted after 600 ms; started 1500 ms
		// ago gives -500, so it is posted at once.
		if (delay > 0) {
			handler.sendEmptyMessageDelayed(1, delay);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	public void installDownloadedApk(String savePath, String fileName) {
		AppLog.debug(LOG_TAG, "path:" + savePath + " fileName:" + fileName);

		// Any file other than arc_main.apk marks the main package as pending, so onResume checks
		// whether it was installed.
		if (!fileName.equals("arc_main.apk")) {
			pendingPackageName = app.getSettings().getMainPackageName();
		}

		Toast toast = UserAcceptNumActivity.showToast(this, getString(StringResources.install_update_message), null);

		File file = null;

		try {
			// Any file already at the target is deleted first so the copy starts from nothing.
			file = new File(AcceptNumberTask.getExternalDataDir(this) + File.separator + fileName);
			
			if(file.exists()) {
				file.delete();
			}
			
			// The source is opened by file name alone from app-private storage, so savePath must
			// name a file there.
			FileUtils.copyStream(openFileInput(new File(savePath).getName()), new FileOutputStream(file));
		} catch (Exception e) {
			e.printStackTrace();
			// A failed or partial copy installs nothing.
			file = null;
		}

		// A missing or zero-length target counts as failure: the progress toast is cancelled, the
		// failure toast shown and the screen closed.
		if (file == null || !file.exists() || file.length() == 0L)
		{
			if (toast != null) {
				toast.cancel();
			}

			UserAcceptNumActivity.showToast(this, getString(StringResources.manual_direct_install_failed), toast);

			finish();
		} else {
			AcceptNumberTask.installFile(this, file);

			// For arc_main.apk the screen closes once install starts; otherwise it stays open and
			// installedMonitorCorePackage is set to true.
			if (!fileName.equals("arc_main.apk")) {
				PreferenceUtil.putPreference(this, "installedMonitorCorePackage", true);
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.debug(LOG_TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
	}

	/**
	 * The body is empty and super is never called, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The rebuilt layout starts with the spinner shown; the background comes back only if
		// normal mode has already started.
		initViews();

		if (isGoingNormal) {
			showBackground();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = ((RemoteControlApp) getApplicationContext());
		context = this;
		startTimeMillis = System.currentTimeMillis();

		// Cleared on every launch; installDownloadedApk sets it true again.
		PreferenceUtil.putPreference(this, "installedMonitorCorePackage", false);

		// Created before any path below that can post messages to it.
		handler = new InitHandler(this);

		// With settings disabled, a running screen controller redirects to ChatActivity and
		// returns before any view is built; otherwise forceShutdown runs and startup still
		// continues below.
		if (!app.getSettings().isEnabled()) {
			if (app.screenController != null && app.screenController.isRunning()) {

				startActivity(new Intent(this, ChatActivity.class));

				finish();

				return;
			}

			app.forceShutdown();
		} else {
			// The running-state answer arrives later through RunningStateListener while startup
			// goes on.
			RequestSender.send("ISRUNNING", new RunningStateListener(this));
		}

		initViews();

		chooseServer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Acts only while a main-package install is pending. A missing package or a versionCode
		// below 100 keeps it pending and shows a dialog with InitFinishListener on OK.
		if (pendingPackageName != null && pendingPackageName.equals(app.getSettings().getMainPackageName())) {
			PackageInfo packageInfo = PackageUtil.getPackageInfo(this, pendingPackageName);

			if (packageInfo == null || packageInfo.versionCode < 100) {
				new AlertDialog.Builder(this).setCancelable(false)
						.setMessage(getString(StringResources.update_not_installed_samsung_main))
						.setPositiveButton(android.R.string.ok, new InitFinishListener(this)).create().show();
			} else {
				// Cleared before the Samsung flow runs again so later resumes don't repeat it.
				pendingPackageName = null;
				handleSamsungFlow();
			}
		}
	}
}
