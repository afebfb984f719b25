package com.lanravex.android.arc.relay;

import android.content.Intent;

import com.lanravex.android.arc.FileAgreementActivity;
import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.util.AppLog;

/**
 * The user's answer to one agreement prompt (4 file to the phone, 5 file from the phone, 7 device
 * command): await opens FileAgreementActivity and waits at most 15 s, broadcasting the elapsed
 * time each second for its countdown; set delivers the answer (1 accept, 2 refuse).
 */
public class Agreement {

	public static final String ACTION_AGREEMENT_TIMER = "com.lanravex.android.arc.ACTION_AGREEMENT_TIMER";
	public static final long TIMEOUT_MILLIS = 15000L;

	private int answer;

	public synchronized void set(int answer) {
		this.answer = answer;
		notifyAll();
	}

	/**
	 * True only for an accept; a refusal or no answer within 15 s counts as refused.
	 */
	public synchronized boolean await(RemoteControlApp app, int hash, int type, String name) {
		answer = 0;
		Intent intent = new Intent(app, FileAgreementActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("agreementType", type);
		intent.putExtra("requestHash", hash);
		intent.putExtra("name", name);
		app.startActivity(intent);

		long start = System.currentTimeMillis();
		long elapsed = 0;
		try {
			while (answer == 0 && elapsed < TIMEOUT_MILLIS) {
				wait(Math.min(1000L, TIMEOUT_MILLIS - elapsed));
				elapsed = System.currentTimeMillis() - start;
				Intent tick = new Intent(ACTION_AGREEMENT_TIMER);
				tick.putExtra("processingTime", elapsed);
				app.sendBroadcast(tick);
			}
		} catch (InterruptedException e) {
			AppLog.error("Agreement", e);
		}
		AppLog.debug("Agreement", "type " + type + " hash " + hash + " answer " + answer);
		return answer == 1;
	}
}
