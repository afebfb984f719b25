/*
 * Timer task that, on every tick, sends an empty message with code 1 to the chat activity's
 * handler.
 */
package com.lanravex.android.arc;

import java.util.TimerTask;

class ChatTimerTask extends TimerTask {

    final ChatActivity activity;

    ChatTimerTask(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(1);
    }
}
