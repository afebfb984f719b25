/*
 * Activity that shows a non-cancelable agreement dialog for a request and passes the user's answer
 * to the app's main handler. onCreate reads type, hash and name from the intent, picks message and
 * image by type, registers an AgreementTimerReceiver for Agreement.ACTION_AGREEMENT_TIMER, then
 * builds and shows the dialog. messageView is kept as a field so the countdown text can change
 * after onCreate, and onDestroy unregisters the receiver before dismissing the dialog.
 */
package com.lanravex.android.arc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravex.android.arc.relay.Agreement;
import com.lanravex.android.arc.util.AppLog;

/**
 * 파일 전송 동의 창. Opened by RelaySession.waitForAgreement with "agreementType" (4 a file to the
 * phone, 5 a file from the phone, 7 a device command), "requestHash" and "name". Accept answers 1
 * and Refuse 2 (main message 3); the countdown text follows the waiter's timer broadcast.
 */
public class FileAgreementActivity extends Activity {
	static final String TAG = FileAgreementActivity.class.getSimpleName();

	RemoteControlApp app;
	TextView messageView;
	int agreementType;
	int requestHash;
	AgreementTimerReceiver timerReceiver;
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (RemoteControlApp) getApplicationContext();

		// Missing extras read as 0; type 0 goes to the else branch and shows the general
		// information message.
		agreementType = getIntent().getIntExtra("agreementType", 0);
		requestHash = getIntent().getIntExtra("requestHash", 0);
		String name = getIntent().getStringExtra("name");
		AppLog.debug(TAG, "agreement type:" + agreementType + " hash:" + requestHash + " name:" + name);

		int msgRes;
		int imageRes;
		// Type 4 pairs the download message with the receive image and 5 the upload message with
		// the send image; every other type, 7 included, uses the information message with the send
		// image.
		if (agreementType == 4) {
			msgRes = StringResources.file_agreement_download_confirm_msg;
			imageRes = DrawableResourceIds.image_file_transfer_receive;
		} else if (agreementType == 5) {
			msgRes = StringResources.file_agreement_upload_confirm_msg;
			imageRes = DrawableResourceIds.image_file_transfer_send;
		} else {
			msgRes = StringResources.remote_control_infomation_msg;
			imageRes = DrawableResourceIds.image_file_transfer_send;
		}

		@SuppressLint("InflateParams")
		View view = LayoutInflater.from(this).inflate(LayoutIds.dialog_basic_image_text2, null);
		((ImageView) view.findViewById(ViewIds.imageView)).setImageResource(imageRes);
		((TextView) view.findViewById(ViewIds.textView)).setText(Html.fromHtml(String.format(getString(msgRes), name)));
		messageView = (TextView) view.findViewById(ViewIds.textView2);
		// First countdown text, with 15 in both placeholders, shown until the first timer
		// broadcast comes in.
		messageView.setText(String.format(getString(StringResources.agree_remaining_time), 15, 15));

		timerReceiver = new AgreementTimerReceiver(this);
		// Paired with the unregisterReceiver call in onDestroy; the receiver stays registered for
		// the whole life of the activity.
		registerReceiver(timerReceiver, new IntentFilter(Agreement.ACTION_AGREEMENT_TIMER));

		dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleResources.AppTheme))
				.setTitle(StringResources.file_agreement_transfer)
				.setView(view)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new FileAgreementAcceptListener(this))
				.setNegativeButton(android.R.string.cancel, new FileAgreementRejectListener(this))
				.create();
		if (!isFinishing()) {
			dialog.show();
			Button accept = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			accept.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonLayoutListener(this, accept));
		}
	}

	/**
	 * Hands the answer to RemoteControlApp.sendFileAgreement on the main handler (message 3).
	 */
	void sendAgreement(int type, int hash, int answer) {
		// The three values go as one Integer array in the message obj in the order type, hash,
		// answer, and the handler side must read them in that same order.
		app.getHandler().obtainMessage(3, new Integer[] { type, hash, answer }).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops any further timer broadcast from reaching this activity once
		// it is being destroyed.
		unregisterReceiver(timerReceiver);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
