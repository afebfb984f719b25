/*
 * Dispatches numbered messages that drive the remote-control app: stopping and shutting down the
 * session, HTTP request results, reconnecting after a network loss, transfer and file-agreement
 * events, and toasts for the user. Every case works on the shared RemoteControlApp. Each toast
 * call is given the app's current toast and stores the one it returns. Message 12 re-posts itself
 * every five seconds while the network is down, until a connection returns or sixty seconds have
 * passed since the first attempt; message 13 clears that start time.
 */
package com.lanravex.android.arc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.lanravex.android.arc.model.ParcelMessage;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.MessageUtil;
import com.lanravex.android.arc.util.RemoteCommand;
import com.lanravex.android.arc.util.RequestResult;
import com.lanravex.android.arc.util.SystemInfo;

import org.json.JSONObject;

class MessageHandler
extends Handler
{
    final RemoteControlApp app;

    MessageHandler(final RemoteControlApp app)
    {
        this.app = app;
    }

    @Override
    public void handleMessage(final Message message)
    {
        // message 18 and any unknown message are ignored
        switch (message.what) {
        case 16:
            this.app.stopRemoteControl();
            break;

        case 17:
            this.app.shutdown();
            break;

        // HTTP success: only results whose action is preProcRemoteStart are acted on, and their
        // data must be a JSONObject or the cast throws.
        case 10563875:
            final RequestResult requestResult = (RequestResult)message.obj;
            if (requestResult.action == RemoteCommand.preProcRemoteStart) {
                this.app.handleControlWaitResponse((JSONObject)requestResult.data);
                break;
            }
            break;

        case 10563876:
            // HTTP failure: every failure is logged, but a toast is shown only when the failed
            // action is preProcRemoteStart.
            final RequestResult failedResult = (RequestResult)message.obj;
            if (failedResult.action == RemoteCommand.preProcRemoteStart) {
                MessageUtil.makeToast(this.app, StringResources.session_connection_failed, this.app.toast);
            }
            AppLog.error(RemoteControlApp.TAG, "# HTTP REQUEST FAILED " + failedResult.action);
            break;

        // Reconnect attempt; obj carries the session guid, which is copied onto each message that
        // is posted again.
        case 12:
            final String guid = (String)message.obj;
            // Zero means no reconnect is running, so the first attempt only records its start time
            // and skips the timeout check.
            if (this.app.lastStartMillis == 0L) {
                this.app.lastStartMillis = System.currentTimeMillis();
            }
            else {
                // Example: the first attempt is at t=0 and retries follow every 5000 ms while
                // offline. At t=60000 the gap is not more than 60000, so it retries again; at
                // t=65000 it gives up.
                if (System.currentTimeMillis() - this.app.lastStartMillis > 60000L) {
                    // Pending reconnect messages are dropped so that no later attempt runs after
                    // the timeout.
                    this.app.handler.removeMessages(12);
                    this.app.toast = MessageUtil.makeToast(this.app,
                            StringResources.connection_time_out_end,
                            this.app.toast);
                    // Outside service mode the session is stopped and then the app is force-shut
                    // down; in service mode, the event message status decides the route.
                    if (!this.app.getSettings().isServiceMode()) {
                        this.app.screenController.stopRemoteControl();
                        this.app.forceShutdown();
                    }
                    else if (this.app.screenController.getEventMessageStatus() != 0) {
                        this.app.screenStatusSender.sendCommand("DISCONNECT");
                    }
                    else {
                        this.app.stopRemoteControl();
                    }
                    return;
                }
            }
            // Shown on every attempt that has not timed out, including each retry while offline.
            this.app.toast = MessageUtil.makeToast(this.app,
                    StringResources.network_unstable_reconnecting,
                    this.app.toast);
            // getActiveNetworkInfo returns null when no network is active; both null and
            // not-connected count as offline.
            final NetworkInfo activeNetworkInfo = ((ConnectivityManager)this.app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                // A new message is needed because the current one is recycled after handleMessage
                // returns; the guid is copied onto it.
                final Message obtainMessage = this.app.handler.obtainMessage(12);
                obtainMessage.obj = guid;
                this.app.handler.sendMessageDelayed(obtainMessage, 5000L);
                return;
            }
            AppLog.error(RemoteControlApp.TAG, "# Start reConnecting..!!!! [" + activeNetworkInfo.getTypeName() + "] guid[" + guid + "]");
            // No further 12 is posted on this path, and lastStartMillis stays set until message 13
            // clears it.
            this.app.startCommandSession(guid, true);
            break;

        case 13:
            final String reconnectedGuid = (String)message.obj;
            AppLog.debug(RemoteControlApp.TAG, "reconnected.........guid:" + reconnectedGuid);
            // Resetting the start time gives the next network loss a full sixty-second window.
            this.app.lastStartMillis = 0L;
            this.app.toast = MessageUtil.makeToast(this.app,
                    Html.fromHtml(this.app.getString(StringResources.network_reconnected)).toString(),
                    this.app.toast);
            break;

        case 11:
            // Start failure: a toast, then a broadcast that any receiver can listen for, then a
            // forced shutdown of the app.
            this.app.toast = MessageUtil.makeToast(this.app, StringResources.start_remote_control_failed, this.app.toast);
            this.app.sendBroadcast(new Intent("com.lanravex.android.arc.ACTION_START_REMOTE_CONTROL_FAILED"));
            this.app.forceShutdown();
            break;

        case 3:
            // obj must be an Integer array with at least three elements, passed on in order.
            final Integer[] array = (Integer[])message.obj;
            this.app.sendFileAgreement(array[0], array[1], array[2]);
            break;

        case 1:
            // Turns off automatic screen rotation through SystemInfo.
            SystemInfo.setAutoRotationEnabled(this.app, false);
            break;

        case 10:
            this.app.resetScreenMode();
            break;

        case 8:
            // obj must be a ParcelMessage, or the cast throws.
            this.app.showTransferNotification((ParcelMessage)message.obj);
            break;

        case 14:
            // obj must be a String; it becomes the format argument of the not_run_app string.
            this.app.toast = MessageUtil.makeToast(this.app,
                    String.format(this.app.getString(StringResources.not_run_app),
                            (String)message.obj),
                    this.app.toast);
            break;

        case 15:
            // obj must be a String, which fills the format argument of uninstalled_app.
            this.app.toast = MessageUtil.makeToast(this.app,
                    String.format(this.app.getString(StringResources.uninstalled_app),
                            (String)message.obj),
                    this.app.toast);
            break;

        case 2:
            // Returns null when the package is not installed or has no launcher activity; that
            // case shows a toast instead.
            final Intent launchIntentForPackage = this.app.getPackageManager().getLaunchIntentForPackage("com.google.android.googlequicksearchbox");
            if (launchIntentForPackage == null) {
                this.app.toast = MessageUtil.makeToast(this.app,
                        StringResources.not_found_google_search_app,
                        this.app.toast);
                break;
            }
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from
            // a non-Activity context. setFlags replaces any flags the launch intent already had.
            launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.app.startActivity(launchIntentForPackage);
            break;
        }
    }
}
