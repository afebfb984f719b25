/*
 * Activity without its own layout that turns the intent's int "type" extra into one dialog or
 * screen: 1 file transfer info, 2 end of session, 3 chat, 4 confirm closing remote control, 5
 * reconnect progress. onNewIntent swaps in the new intent and dispatches again, so a reused
 * instance shows the latest event. The connected-broadcast receiver exists only for the reconnect
 * case and is unregistered in onStop.
 */
package com.lanravex.android.arc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravex.android.arc.model.ParcelMessage;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.TimeUtils;

/**
 * 원격제어 종료 메시지, 채팅 메시지 , 전송한 파일 정보, 수신한 파일 정보 등 각종 정보를 보여주는
 * 무화면 Activity
 */
public class NotificationControlActivity extends Activity {
	private static final String LOG_TAG = NotificationControlActivity.class.getSimpleName(); 
	
	RemoteControlApp app;

	/**
	 * Registered only by showReconnectDialog and nulled in onStop; null means not registered.
	 */
	BroadcastReceiver connectedReceiver;

	/**
	 * Kept across events so repeated type 5 intents reuse one dialog.
	 */
	ProgressDialog reconnectDialog;
	
	private void showFileReceivedDialog() {
		// Expects a ParcelMessage under "bean"; its body is rendered as HTML.
		ParcelMessage parcelMessage = getIntent().getParcelableExtra("bean");
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				StyleResources.AppTheme));
		builder.setTitle(StringResources.file_infomation);
		@SuppressLint("InflateParams")
		View view = LayoutInflater.from(this)
				.inflate(LayoutIds.dialog_basic_image_text, null);
		ImageView imageView = (ImageView) view.findViewById(ViewIds.imageView);
		TextView textView = (TextView) view.findViewById(ViewIds.textView);
		textView.setText(Html.fromHtml(parcelMessage.getBody()));
		
		int imageId = 0;
		// A non-null peer name marks a received file, which also gets an open button; a sent file
		// gets only OK.
		if(parcelMessage.getPeerName() != null) { //수신 파일 다이얼로그  
			builder.setPositiveButton(StringResources.open_file,
					new OpenFileClickListener(this, parcelMessage));
			builder.setNeutralButton(android.R.string.ok, new CloseClickListener(this));
			imageId = DrawableResourceIds.image_file_transfer_receive;
		} else { // 전송 파일 다이얼로그 
			builder.setPositiveButton(android.R.string.ok, new DismissClickListener(this));
			imageId = DrawableResourceIds.image_file_transfer_send;
		}
		imageView.setImageResource(imageId);
		builder.setView(view);
		builder.setOnCancelListener(new CancelFinishListener(this));
		AlertDialog dialog = builder.create();
		// Skipped while finishing, because showing a dialog on a finishing activity's window can
		// fail.
		if(!isFinishing()) dialog.show();
	}
	
	private void showRemoteControlClosedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				this, StyleResources.AppTheme));
		builder.setTitle(getString(StringResources.remote_control_closed_short_msg));
		@SuppressLint("InflateParams")
		View view = LayoutInflater.from(this).inflate(
				LayoutIds.dialog_basic_image_text, null);
		ImageView imageView = (ImageView) view.findViewById(ViewIds.imageView);
		TextView textView = (TextView) view.findViewById(ViewIds.textView);
		imageView
				.setImageResource(DrawableResourceIds.image_remote_control_end);
		textView.setText(Html.fromHtml(getString(StringResources.remote_control_close_confirm_msg)));
		builder.setView(view);
		// Yes goes to DisconnectClickListener; no and cancel go to the exit listeners.
		builder.setPositiveButton(android.R.string.yes, new DisconnectClickListener(this));
		builder.setNegativeButton(android.R.string.no, new ExitClickListener(this));
		builder.setOnCancelListener(new CancelExitListener(this));
		AlertDialog dialog = builder.create();
		if(!isFinishing()) dialog.show();
	}

	private void openChatActivity() {
		startActivity(new Intent(this, ChatActivity.class));
		finish();
	}
	
	private void showUsageTimeDialog() {
		// Missing time extras default to 0; TimeUtils.formatElapsed's result fills the message
		// format.
		String time = TimeUtils.formatElapsed(getIntent()
				.getLongExtra("startTimeMillis", 0), getIntent()
				.getLongExtra("endTimeMillis", 0));

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				StyleResources.AppTheme));
		builder.setTitle(StringResources.remote_control_closed_short_msg);
		@SuppressLint("InflateParams")
		View view = LayoutInflater.from(this)
				.inflate(LayoutIds.dialog_basic_image_text, null);
		ImageView imageView = (ImageView) view.findViewById(ViewIds.imageView);
		TextView textView = (TextView) view.findViewById(ViewIds.textView);
		imageView.setImageResource(DrawableResourceIds.image_remote_control_end);
		textView.setText(Html.fromHtml(String.format(
				getString(StringResources.remote_control_closed_use_time_msg), time)));
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, new ExitOnClickListener(this));
		builder.setOnCancelListener(new CancelDismissListener(this));

		AlertDialog dialog = builder.create();
		if(!isFinishing()) dialog.show();
	}

	private void showReconnectDialog() {
		// Registered at most once until onStop, so a second reconnect event reuses the receiver
		// instead of registering it twice.
		if (connectedReceiver == null) {
			connectedReceiver = new ConnectedReceiver(this);

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_CONNECTED");

			registerReceiver(connectedReceiver, filter);
		}

		if (reconnectDialog == null) {
			reconnectDialog = new ProgressDialog(new ContextThemeWrapper(this,
					StyleResources.AppTheme));
		}

		reconnectDialog.setMessage(Html
				.fromHtml(getString(StringResources.broken_pipe_re_connecting)));
		if(!isFinishing()) {
			// The dismiss listener is set again before every show.
			reconnectDialog.setOnDismissListener(new DismissFinishListener(this));
			reconnectDialog.show();
		}
	}

	private void handleIntentType() {
		// A missing type defaults to 0, which falls through to the default branch and shows
		// nothing.
		int type = getIntent().getIntExtra("type", 0);

		AppLog.debug(LOG_TAG, "type ==> " + type);
		
		switch (type) {
		case 1: //파일 수신 
			showFileReceivedDialog();
			break;
		case 2: //원격제어 종료. 사용시간 정보
			// A session whose reply asked for the survey gets it; it shows the time used too.
			if (app.satisfactionEnabled) {
				new SatisfactionDialog().show(getFragmentManager(), "satisfaction");
			} else {
				showUsageTimeDialog();
			}
			break;
		case 3: //채팅 
			openChatActivity();
			break;
		case 4:
			showRemoteControlClosedDialog();
			break;
		case 5:
			showReconnectDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so the dialog builders read the new extras rather than the launch
		// intent.
		setIntent(intent);
		handleIntentType();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (RemoteControlApp)getApplicationContext();

		handleIntentType();
	}

	@Override
	public void onStop() {
		// Pairs with the registration in showReconnectDialog; nulling it lets the next reconnect
		// register again.
		if (connectedReceiver != null) {
			unregisterReceiver(connectedReceiver);
			connectedReceiver = null;
		}

		super.onStop();
	}

}
