/*
 * Runs the chat screen of a remote-control session. The static current field links incoming lines
 * to the open screen: receiveMessage posts them as message 4, or starts the screen with the line
 * as its "message" extra. handleMessage takes 1 as a timer tick, 2 to show the session running, 3
 * to refresh the screen status and 4 as an incoming line. A "closed" extra marks the session
 * ended, disables input and skips the ISRUNNING queries.
 */
package com.lanravex.android.arc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravex.android.arc.core.request.RequestSender;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.TimeUtils;

import java.util.Date;
import java.util.Timer;

/**
 * 원격지 상담원과의 대화창.
 * Lines typed here go to the viewer through every control session (sendToAllSessions); the
 * viewer's lines arrive through receiveMessage. The block button switches the screen block
 * (status 3 / 4), and its icon follows ACTION_CHANGE_SCREEN_STATUS.
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	static final String TAG = ChatActivity.class.getSimpleName();

	/** The open chat screen, if any; receiveMessage posts to its handler. */
	private static ChatActivity current;

	RemoteControlApp app;
	Handler handler;
	ListView listView;
	ImageButton scBtn;
	EditText inputText;
	View sendBtn;
	TextView timeText;

	/**
	 * The text of the next own line and of the next received line; ChatMessage.setMine takes its
	 * text from one of them.
	 */
	String sentText;
	String receivedText;

	ArrayAdapter<ChatMessage> adapter;
	ChatRemoteControlReceiver receiver;
	Timer timer;
	Toast toast;

	/**
	 * Shows a line from the viewer: in the open chat screen, or opens the chat with it.
	 */
	public static void receiveMessage(Context context, String text) {
		ChatActivity activity = current;
		if (activity != null) {
			// The text rides as the Message's obj, and addMessage runs when the handler delivers
			// message 4.
			activity.handler.obtainMessage(4, text).sendToTarget();
		} else {
			Intent intent = new Intent(context, ChatActivity.class);
			// NEW_TASK is required because context need not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("message", text);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (RemoteControlApp) getApplicationContext();
		handler = new ChatMessageHandler(this);

		setContentView(LayoutIds.chat);
		listView = (ListView) findViewById(ViewIds.listView);
		scBtn = (ImageButton) findViewById(ViewIds.scBtn);
		inputText = (EditText) findViewById(ViewIds.inputText);
		sendBtn = findViewById(ViewIds.sendBtn);
		timeText = (TextView) findViewById(ViewIds.timeText);

		adapter = new ChatListAdapter(this);
		adapter.registerDataSetObserver(new ChatListObserver(this));
		listView.setAdapter(adapter);

		sendBtn.setOnClickListener(this);
		scBtn.setOnClickListener(this);
		findViewById(ViewIds.closeBtn).setOnClickListener(new ChatCloseClickListener(this));
		// Set before the receiver is registered, so the icon shows the status at the moment the
		// screen opens.
		showScreenStatus(app.getScreenStatus());

		receiver = new ChatRemoteControlReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_CONNECTED");
		filter.addAction("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_DISCONNECTED");
		filter.addAction("com.lanravex.android.arc.ACTION_CHANGE_SCREEN_STATUS");
		registerReceiver(receiver, filter);

		// From here on receiveMessage posts to this screen instead of starting a new one.
		current = this;
		handleIntent(getIntent());

		// The session is only shown as running once the core answers RUNNING (message 2).
		if (!getIntent().getBooleanExtra("closed", false)) {
			RequestSender.send("ISRUNNING", new ChatStatusCallback(this));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps the newest intent so that onResume's closed test sees it.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String text = intent.getStringExtra("message");
		if (text != null) {
			addMessage(false, text);
		}
		// A closed intent still has its last line added first, then input is disabled.
		if (intent.getBooleanExtra("closed", false)) {
			endRemoteControl();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!getIntent().getBooleanExtra("closed", false)) {
			// Asked again on every resume, with ChatRunningCallback rather than the start-up
			// ChatStatusCallback.
			RequestSender.send("ISRUNNING", new ChatRunningCallback(this));
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if this is still the current screen, so a newer chat screen stays
		// reachable.
		if (current == this) {
			current = null;
		}
		stopTimer();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	void handleBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == sendBtn) {
			// Blank or whitespace-only input sends nothing.
			String text = inputText.getText().toString().trim();
			if (text.length() == 0) {
				return;
			}
			final String line = text;
			// The sessions write to their sockets, which the main thread may not do.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// false when no session took the line; the line is still shown locally.
					if (!app.sendToAllSessions(line)) {
						AppLog.warn(TAG, "no session for chat");
					}
				}
			}, TAG).start();
			addMessage(true, text);
			inputText.setText(null);
		} else if (v == scBtn) {
			// 3 (not blocked) asks to block, 4 asks to release.
			app.startScreenBlockActivity(app.getScreenStatus() != 4);
		}
	}

	void addMessage(boolean mine, String text) {
		if (mine) {
			// The text is kept in sentText or receivedText before the ChatMessage is built,
			// because the constructor takes only the date, the side and the sender.
			sentText = text;
		} else {
			receivedText = text;
		}
		// Own lines carry the chat_user_name sender; received lines get null, which the adapter
		// hides.
		adapter.add(new ChatMessage(this, new Date(), mine, mine ? getString(StringResources.chat_user_name) : null));
		listView.setSelection(adapter.getCount() - 1);
	}

	void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// timer tick: the session's running time
			timeText.setText(TimeUtils.formatElapsed(app.getSessionStartMillis(), System.currentTimeMillis()));
			break;
		case 2:
			startRemoteControl();
			break;
		case 3:
			showScreenStatus(app.getScreenStatus());
			break;
		case 4:
			addMessage(false, (String) msg.obj);
			break;
		default:
			break;
		}
	}

	void startRemoteControl() {
		AppLog.debug(TAG, "startRemoteControl");
		inputText.setEnabled(true);
		sendBtn.setEnabled(true);
		scBtn.setEnabled(true);
		showScreenStatus(app.getScreenStatus());
		// Only one timer runs: a repeated message 2 keeps the existing one. It fires at once and
		// then every 1000 ms.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new ChatTimerTask(this), 0, 1000);
		}
	}

	void endRemoteControl() {
		AppLog.debug(TAG, "endRemoteControl");
		stopTimer();
		inputText.setEnabled(false);
		sendBtn.setEnabled(false);
		scBtn.setEnabled(false);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			// Set to null because a cancelled Timer cannot be scheduled again, so
			// startRemoteControl must create a new one.
			timer = null;
		}
	}

	private void showScreenStatus(int status) {
		// Only status 4 counts as blocked; any other status shows the unblocked icon and the block
		// hint.
		boolean blocked = status == 4;
		scBtn.setImageResource(blocked ? DrawableResourceIds.ic_block : DrawableResourceIds.ic_none_block);
		setLongClickHandler(scBtn, getString(blocked ? StringResources.sc_block_release : StringResources.sc_block));
	}

	/** A long press shows the button's hint as a toast. */
	void setLongClickHandler(View view, final String hint) {
		// Replaced on each status change so that the hint matches the icon.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The previous toast is cancelled so that quick presses do not queue up toasts.
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(ChatActivity.this, hint, Toast.LENGTH_SHORT);
				toast.show();
				return true;
			}
		});
	}

	/** One chat_list_item per line: sender, text and time. */
	static class ChatListAdapter extends ArrayAdapter<ChatMessage> {
		ChatListAdapter(ChatActivity activity) {
			super(activity, LayoutIds.chat_list_item, ViewIds.messageText);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView fills messageText with the item's toString, which is then overwritten
			// with getText.
			View view = super.getView(position, convertView, parent);
			ChatMessage item = getItem(position);
			((TextView) view.findViewById(ViewIds.messageText)).setText(item.getText());
			TextView name = (TextView) view.findViewById(ViewIds.nameText);
			name.setText(item.sender);
			// A null sender (a received line) hides the name view.
			name.setVisibility(item.sender == null ? View.GONE : View.VISIBLE);
			((TextView) view.findViewById(ViewIds.timeText)).setText(TimeUtils.formatDate("HH:mm", item.getDate()));
			return view;
		}
	}
}
