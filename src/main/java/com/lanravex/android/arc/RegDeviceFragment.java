/*
 * Device registration screen. On first view creation it reads the stored device ID or fetches a
 * MAC address to create one, loads server details when the ID is marked registered, and fills the
 * form. The register and delete buttons validate input, confirm in a dialog and then post the
 * request. Replies come through ResultHandler into dispatchMessage, which routes them by
 * RequestResult.action to showDeviceInfo or handleRegistResult. The fields deviceId, registered,
 * cpCode, groupSeq and groupName are shared with the listener classes, and the views exist only
 * after setupViews has run.
 */
package com.lanravex.android.arc;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravex.android.arc.service.regdevice.RegDeviceHelper;
import com.lanravex.android.arc.service.regdevice.RegDeviceService;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.HttpUtils;
import com.lanravex.android.arc.util.MessageUtil;
import com.lanravex.android.arc.util.PackageUtil;
import com.lanravex.android.arc.util.PreferenceUtil;
import com.lanravex.android.arc.util.RemoteCommand;
import com.lanravex.android.arc.util.RequestResult;
import com.lanravex.android.arc.util.ResponseType;
import com.lanravex.android.arc.util.StorageInfo;
import com.lanravex.android.arc.util.StorageUtils;
import com.lanravex.android.arc.util.SystemInfo;
import com.lanravex.android.arc.util.TimeUtils;
import com.lanravex.android.arc.util.WifiMacFetcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegDeviceFragment extends Fragment {
	static final String logTag = RegDeviceFragment.class.getSimpleName();

	/**
	 * Stays null until a stored ID is found or MacAddressCallback registers one; sendRequest
	 * refuses to run while it is null.
	 */
	String deviceId;
	/**
	 * The server's cpCode for a registered device, used instead of the edit field once registered
	 * is true.
	 */
	String cpCode;
	/**
	 * The current group; it is set from server data or by GroupSelectedAdapter and is sent as
	 * groupSeq with every request, even while still null for a new device.
	 */
	String groupSeq;
	String groupName;
	JSONObject deviceInfo;
	/**
	 * Becomes true only when showDeviceInfo sees a success result; it switches where cpCode comes
	 * from and how the confirmation dialog is worded.
	 */
	boolean registered;
	/**
	 * Kept so onDestroy can tell the fetch to stop waiting.
	 */
	WifiMacFetcher macAddressTask;

	RemoteControlApp app;
	Handler handler;
	Context context;
	TextView deviceIdText;
	TextView agreementText;
	TextView registDateText;
	EditText cpCodeEdit;
	EditText nameEdit;
	CheckBox agreementCheck;
	Button groupSelectBtn;
	TextView groupSelectedName;
	LinearLayout waitLayout;
	LinearLayout contentLayout;

	/**
	 * onCreateView can run more than once on the same instance; this flag makes loading start only
	 * the first time.
	 */
	private boolean loadStarted;

	Button registBtn;
	Button deleteBtn;
	/**
	 * Starts empty rather than null so the equals() call in BackStackChangedListener always has a
	 * receiver.
	 */
	String initialGroupSeq = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AppLog.debug(logTag, "onCreateView");

		context = getActivity();
		app = (RemoteControlApp) getActivity().getApplicationContext();
		View rootView = inflater.inflate(LayoutIds.reg_device, container, false);

		// Created in onCreateView, so the messages it handles run on that thread; every request is
		// handed this handler to report back on.
		handler = new ResultHandler(this);

		// setupViews must come before loadDeviceId, because loading immediately toggles waitLayout
		// and contentLayout through updateViewState.
		setupViews(rootView);
		if (!loadStarted) {
			loadDeviceId();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		getActivity().getActionBar().setSubtitle(StringResources.device_registration);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// MacAddressCallback also checks getActivity(), in case a result still arrives after this.
		if (macAddressTask != null) {
			macAddressTask.setKeepWaiting(false);
		}
	}

	/* package */void dispatchMessage(Message msg) {
		// Code 10563875 carries a RequestResult whose action picks the handler; results for other
		// actions are dropped.
		if (msg.what == 10563875) {
			RequestResult result = (RequestResult) msg.obj;

			if (result.action == RemoteCommand.getRegistDeviceInfo) {
				showDeviceInfo((JSONObject) result.data);
			} else if (result.action == RemoteCommand.registDeivce) {
				handleRegistResult((JSONObject) result.data);
			}
		} else if (msg.what == 10563876) {
			// The other code is the failure path: a failed request of any action ends in a dialog
			// whose OK finishes the activity.
			RequestResult result = (RequestResult) msg.obj;
			AppLog.error(logTag, "# HTTP REQUEST FAILED " + result.action);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(StringResources.reg_device_error_title);
			builder.setMessage(StringResources.reg_device_not_connected_message);
			builder.setPositiveButton(android.R.string.ok, new FinishOnClickListener(this));
			AlertDialog dialog = builder.create();
			// The dialog is shown only while getActivity() exists and is not finishing.
			if (!(getActivity() == null || getActivity().isFinishing())) {
				dialog.show();
			}
		}

	}

	private void setupViews(View rootView) {

		// A stored extAppName and icon bytes from the lazy args replace the action bar title and
		// icon; when they are absent, the defaults stay.
		SharedPreferences pref = PreferenceUtil.getDefaultPreferences(getActivity());
		String extAppName = pref.getString("extAppName", null);
		if (extAppName != null) {
			getActivity().getActionBar().setTitle(extAppName);
		}

		if (app.getLazyArgs() != null && app.getLazyArgs().getExtIconLauncher() != null) {
			getActivity().getActionBar()
					.setIcon(
							new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(app.getLazyArgs().getExtIconLauncher(), 0,
									app.getLazyArgs().getExtIconLauncher().length)));
		}

		waitLayout = (LinearLayout) rootView.findViewById(ViewIds.waitLayout);
		contentLayout = (LinearLayout) rootView.findViewById(ViewIds.contentLayout);
		deviceIdText = (TextView) rootView.findViewById(ViewIds.deviceIdText);
		agreementText = (TextView) rootView.findViewById(ViewIds.agreementText);
		registDateText = (TextView) rootView.findViewById(ViewIds.registDateText);
		cpCodeEdit = (EditText) rootView.findViewById(ViewIds.cpCodeEdit);
		
		// nspro에 한해서 cpCode를 화면에 표시하지 않고 "nspro" 값으로 넘긴다.
		if (app.getSettings().isCpCodeHidden(getActivity())) {
			cpCodeEdit.setVisibility(View.GONE);
			cpCodeEdit.setText("nspro");
		}
		nameEdit = (EditText) rootView.findViewById(ViewIds.nameEdit);
		agreementCheck = (CheckBox) rootView.findViewById(ViewIds.agreementCheck);

		registBtn = (Button) rootView.findViewById(ViewIds.registBtn);
		registBtn.setOnClickListener(new RegistClickListener(this));

		deleteBtn = (Button) rootView.findViewById(ViewIds.deleteBtn);
		deleteBtn.setOnClickListener(new DeleteClickListener(this));

		// Shows whatever ID is already stored, possibly null, before loading finishes.
		deviceIdText.setText(RegDeviceHelper.getRegisteredDeviceId(context));

		String agreement = getString(StringResources.regist_device_agreement);
		// CRLF line breaks become <br> so that Html.fromHtml, which ignores plain newlines, keeps
		// them.
		agreementText.setText(Html.fromHtml(agreement.replaceAll("\r\n", "<br>")));

		groupSelectedName = (TextView) rootView.findViewById(ViewIds.groupSelectedName);
		groupSelectBtn = (Button) rootView.findViewById(ViewIds.groupSelectBtn);

		// Below API 17 the picker button is hidden, so groupSeq then comes only from server data.
		if (Build.VERSION.SDK_INT < 17) {
			groupSelectBtn.setVisibility(View.GONE);
		}

		groupSelectBtn.setOnClickListener(new GroupSelectClickListener(this));
	}

	/**
	 * The checks run in order: deviceId, then cpCode unless registered, then for non-delete
	 * commands a non-empty name, at least two characters and the agreement box. The first failure
	 * shows a dialog and returns. Nothing is sent until the user answers yes in the confirmation
	 * dialog.
	 */
	public void sendRequest(String command) {
		if (deviceId == null) {
			MessageUtil.showDialog(getActivity(), getString(StringResources.reg_deivce_not_found_deviceid));
			return;
		}

		String cpCodeValue = null;
		if (registered) {
			cpCodeValue = cpCode;
		} else {
			cpCodeValue = cpCodeEdit.getText().toString();
			if (cpCodeValue.isEmpty()) {
				MessageUtil.showDialog(getActivity(), getString(StringResources.reg_deivce_input_cpcode));
				return;
			}
		}

		String name = null;
		if (!command.equals("delete")) {
			name = nameEdit.getText().toString();
			if (name.isEmpty()) {
				MessageUtil.showDialog(getActivity(), getString(StringResources.reg_deivce_input_devicename));
				return;
			}
			// A name such as "A" stops here; "AB" passes.
			if (name.length() <= 1) {
				MessageUtil.showDialog(getActivity(), getString(StringResources.reg_deivce_input_min_length_device_name));
				return;
			}
			if (!agreementCheck.isChecked()) {
				MessageUtil.showDialog(getActivity(), getString(StringResources.reg_deivce_input_agree));
				return;
			}
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", command));
		params.add(new BasicNameValuePair("deviceId", deviceId));
		params.add(new BasicNameValuePair("cpCode", cpCodeValue));
		params.add(new BasicNameValuePair("groupSeq", groupSeq));
		// Hardware details go with every regist, whether it is a first registration or a
		// modification.
		if (command.equals("regist")) {
			long totalMemory = SystemInfo.getMemoryStatus(context).totalMemory;
			long storageSize = 0;
			List<StorageInfo> storages = StorageUtils.listStorages(app);
			// Only storage flagged primary counts; if several are flagged the last one wins, and
			// if none is, the size stays 0.
			for (StorageInfo storage : storages) {
				if (storage.primary) {
					storageSize = storage.size;
				}
			}
			DisplayMetrics metrics = SystemInfo.getRealScreenMetrics(context);
			params.add(new BasicNameValuePair("deviceType", String.valueOf(1)));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("os", "Android " + Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("cpu", Build.CPU_ABI));
			params.add(new BasicNameValuePair("model", Build.MODEL));
			params.add(new BasicNameValuePair("ram", Formatter.formatFileSize(context, totalMemory)));
			params.add(new BasicNameValuePair("storage", Formatter.formatFileSize(context, storageSize)));
			// Sent as text such as "1080 x 1920".
			params.add(new BasicNameValuePair("display", metrics.widthPixels + " x " + metrics.heightPixels));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The wording depends on command and registered: regist reads as registration on a new
		// device and as modification on a registered one, and delete has its own text.
		if (command.equals("regist") && !registered) {
			builder.setTitle(StringResources.device_registration);
			builder.setMessage(StringResources.reg_deivce_reg_message);
		} else if (command.equals("regist") && registered) {
			builder.setTitle(StringResources.reg_deivce_modify);
			builder.setMessage(StringResources.reg_deivce_modify_message);
		} else if (command.equals("delete")) {
			builder.setTitle(StringResources.reg_deivce_delete);
			builder.setMessage(StringResources.reg_deivce_delete_message);
		}
		// params is handed to the yes listener so the request is built now but sent only on
		// confirmation; no just closes the dialog.
		builder.setPositiveButton(android.R.string.yes, new SendRequestClickListener(this, params));
		builder.setNegativeButton(android.R.string.no, null);

		AlertDialog dialog = builder.create();
		if (!getActivity().isFinishing()) {
			dialog.show();
		}
	}

	/* package */void updateViewState(ViewState state) {
		if (state == ViewState.Loading) {
			waitLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else if (state == ViewState.Finish) {
			waitLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		} else if (state == ViewState.Failed) {
			handler.post(new ErrorDialogRunnable(this));
		}
	}

	/* package */void sendRegistration(List<NameValuePair> params) {
		// Both regist and delete go to regDevice.do under the registDeivce action, which is why
		// delete replies also reach handleRegistResult.
		HttpUtils.sendRequest(handler, RemoteCommand.registDeivce, ResponseType.JSON,
				(app.getSettings().getWebServerHost(context) + "/external/regdevice/regDevice.do"), params, true);
	}

	/**
	 * Sends only the device ID; the reply reaches showDeviceInfo through dispatchMessage.
	 */
	private void requestDeviceInfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceId", deviceId));

		AppLog.debug(logTag, "deviceId:" + deviceId);

		HttpUtils.sendRequest(handler, RemoteCommand.getRegistDeviceInfo, ResponseType.JSON,
				(app.getSettings().getWebServerHost(context) + "/external/regdevice/getDeviceInfo.do"), params, false);
	}

	/**
	 * A success result switches the screen to modify mode and fills it from data. Other results
	 * leave the form unchanged. A missing key is caught and logged. Finish runs after the try, so
	 * even a malformed reply removes the wait layout.
	 */
	private void showDeviceInfo(JSONObject object) {
		deviceInfo = object;

		try {
			AppLog.debug(logTag, "response >> " + object.toString());

			String result = object.getString("result");
			if (result.equals("success")) {
				registered = true;
				cpCodeEdit.setVisibility(View.GONE);
				registBtn.setText(StringResources.reg_deivce_modify_btn);
				JSONObject data = object.getJSONObject("data");
				cpCode = data.getString("cpCode");
				groupName = data.getString("groupName");
				// The number arrives as a long and is kept as a string, for example 42 becomes
				// "42", so it compares with the picker's value.
				groupSeq = String.valueOf(data.getLong("groupSeq"));
				// Baseline that BackStackChangedListener compares against to detect a changed
				// group.
				initialGroupSeq = groupSeq;

				nameEdit.setText(data.getString("name"));
				// The loaded name is the baseline, so the button starts disabled until the name or
				// group changes.
				watchDeviceName(nameEdit.getText().toString());
				deleteBtn.setVisibility(View.VISIBLE);
				// The label becomes cpCode, " / ", then regDate.time (milliseconds) formatted as
				// shown.
				registDateText.setText(cpCode

				+ " / "
				// 형식 yyyy-MM-dd HH:mm, 등록일(regDate json)
						+ TimeUtils.formatDate("yyyy-MM-dd HH:mm",
								new Date(data.getJSONObject("regDate").getLong("time"))));
				registDateText.setVisibility(View.VISIBLE);
				groupSelectedName.setText(groupName);
				getActivity().getActionBar().setSubtitle(StringResources.reg_deivce_modify);
			} else if (result.equals("empty")) {

			} else if (result.equals("failed")) {

			}
		} catch (Exception e) {
			AppLog.error(logTag, e);
		}

		updateViewState(ViewState.Finish);
	}

	/**
	 * Besides blocking clicks, drops the background alpha to 50 of 255 so the disabled state is
	 * visible.
	 */
	void setRegisterEnabled(boolean enabled) {
		if (enabled) {
			registBtn.setEnabled(true);
			registBtn.getBackground().setAlpha(255);
		} else {
			registBtn.setEnabled(false);
			registBtn.getBackground().setAlpha(50);
		}
	}

	/**
	 * Loading is shown first on every path. With no stored ID, a MAC fetch starts and its callback
	 * ends the state. A stored ID with no registered flag shows the form at once. A registered ID
	 * asks the server for details.
	 */
	private void loadDeviceId() {
		// Set first so that a later onCreateView does not start a second load.
		loadStarted = true;
		updateViewState(ViewState.Loading);
		deviceId = RegDeviceHelper.getRegisteredDeviceId(context);
		if (deviceId == null) {

			macAddressTask = new WifiMacFetcher(context, new MacAddressCallback(this));
			macAddressTask.startFetch();

		} else {
			// 등록되지 않은 디바이스 아이디는 정보를 조회하지 않는다.
			if (!RegDeviceHelper.isRegistered(context)) {
				AppLog.info(logTag, "registed? false.");
				updateViewState(ViewState.Finish);
			} else {
				requestDeviceInfo();
			}
		}
	}

	/**
	 * Sets the button from the current text right away, because the watcher reacts only to later
	 * edits.
	 */
	private void watchDeviceName(String originalName) {
		if (nameEdit.getText().toString().equals(originalName)) {
			setRegisterEnabled(false);
		} else {
			setRegisterEnabled(true);
		}

		nameEdit.addTextChangedListener(new DeviceNameWatcher(this, originalName));
	}

	/**
	 * Turns the server result of a regist or delete request into one dialog, shown only while getActivity()
	 * is not finishing.
	 */
	private void handleRegistResult(JSONObject response) {
		try {
			AppLog.debug(logTag, "response >> " + response.toString());

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			String result = response.getString("result");
			if (result.equals("success")) {
				String type = response.getString("type");
				// Marks the device registered and starts RegDeviceService, adding reLogin when the
				// service is already running. The Loading state set on confirmation stays until
				// the reloaded details reach showDeviceInfo.
				if (type.equals("insert")) {
					RegDeviceHelper.saveRegistered(context, true);
					RegDeviceHelper.registerDeviceId(context);
					Intent intent = new Intent(context, RegDeviceService.class);
					if (PackageUtil.isServiceRunning(context, RegDeviceService.class.getName())) {
						intent.putExtra("reLogin", true);
					}
					context.startService(intent);
					builder.setMessage(StringResources.reg_deivce_completed_reg_message);
					builder.setPositiveButton(android.R.string.ok, null);
					// The name the server echoes back becomes the baseline, so the button stays
					// disabled until the user edits again.
					watchDeviceName(response.getString("name"));
					requestDeviceInfo();
				} else if (type.equals("update")) {
					RegDeviceHelper.saveRegistered(context, true);
					RegDeviceHelper.registerDeviceId(context);
					Intent intent = new Intent(context, RegDeviceService.class);
					context.startService(intent);
					builder.setMessage(StringResources.reg_deivce_completed_modify_message);
					builder.setPositiveButton(android.R.string.ok, null);
					requestDeviceInfo();
				} else if (type.equals("delete")) {
					// Clears the local registration and broadcasts the private finish action; OK
					// goes to DeleteDoneClickListener.
					RegDeviceHelper.unregister(context);
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.lanravex.android.arc.service.regdevic.ACTION_PRIVATE_FINISH"));
					builder.setMessage(StringResources.reg_deivce_completed_delete_message);
					builder.setPositiveButton(android.R.string.ok, new DeleteDoneClickListener(this));
				}
			} else if (result.equals("invalidCpCode")) {
				// Each error result restores the content layout so the user can correct input and
				// retry.
				builder.setMessage(StringResources.reg_deivce_alert_invalid_cpcode);
				builder.setPositiveButton(android.R.string.ok, null);
				updateViewState(ViewState.Finish);
			} else if (result.equals("invalidGroupSeq")) {
				builder.setMessage(StringResources.reg_deivce_alert_invalid_groupseq);
				builder.setPositiveButton(android.R.string.ok, null);
				updateViewState(ViewState.Finish);
			}
			// 디바이스 등록 시 라이센스가 만료되었으면 만료 메세지 제공
			else if (result.equals("isLicenseExpire")) {
				// A resultExt of deviceQuantityLimitExceeded gets the same text as the top-level
				// result of that name; a null resultExt means an expired license.
				if (!response.isNull("resultExt")) {
					String resultExt = response.getString("resultExt");
					if (resultExt.equals("deviceQuantityLimitExceeded")) {
						builder.setTitle(StringResources.reg_device_error_title);
						builder.setMessage(Html.fromHtml(getString(StringResources.reg_deivce_quantity_limit_exceeded)));
						builder.setPositiveButton(android.R.string.ok, null);
						updateViewState(ViewState.Finish);
					}
				} else {
					builder.setTitle(getString(StringResources.expire_license));
					builder.setMessage(getString(StringResources.expire_license_msg));
					builder.setPositiveButton(android.R.string.ok, null);
					updateViewState(ViewState.Finish);
				}
			} else if (result.equals("regDeviceDisabled")) {
				builder.setTitle(StringResources.reg_device_error_title);
				builder.setMessage(Html.fromHtml(getString(StringResources.reg_deivce_alert_disabled_function)));
				builder.setPositiveButton(android.R.string.ok, null);
				updateViewState(ViewState.Finish);
			} else if (result.equals("deviceQuantityLimitExceeded")) {
				builder.setTitle(StringResources.reg_device_error_title);
				builder.setMessage(Html.fromHtml(getString(StringResources.reg_deivce_quantity_limit_exceeded)));
				builder.setPositiveButton(android.R.string.ok, null);
				updateViewState(ViewState.Finish);
			} else if (result.equals("failed")) {
				builder.setMessage(StringResources.reg_deivce_alert_failed_error);
				builder.setPositiveButton(android.R.string.ok, null);
				updateViewState(ViewState.Finish);
			}
			// One dialog is built and shown for whichever branch matched.
			AlertDialog dialog = builder.create();
			if (!getActivity().isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
			AppLog.error(logTag, e);
		}
	}

	/**
	 * The single listener GroupSelectClickListener keeps registered, held here so the next click
	 * can remove it first.
	 */
	FragmentManager.OnBackStackChangedListener backStackListener;

}
