/*
 * Ends a remote-control session when the user confirms in the notification activity. How it ends
 * depends on the mode, and the activity is finished in every case.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class DisconnectClickListener
implements DialogInterface.OnClickListener
{
    final NotificationControlActivity activity;

    DisconnectClickListener(final NotificationControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // Outside service mode, a connected session is stopped through screenController; if there
        // is no connection, the app is force-shut down instead.
        if (!this.activity.app.getSettings().isServiceMode()) {
            if (this.activity.app.connected) {
                this.activity.app.screenController.stopRemoteControl();
            }
            else {
                this.activity.app.forceShutdown();
            }
        }
        else if (this.activity.app.screenController.getEventMessageStatus() != 0) {
            // In service mode with a nonzero event message status, a DISCONNECT command is sent
            // rather than stopping the session here.
            this.activity.app.screenStatusSender.sendCommand("DISCONNECT");
        }
        else {
            this.activity.app.stopRemoteControl();
        }
        this.activity.finish();
    }
}
