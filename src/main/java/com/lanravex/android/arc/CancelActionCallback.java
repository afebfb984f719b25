/*
 * Sends the result of a confirmation made in an AcceptNumberTask dialog to the
 * RemoteControlListener supplied when the callback is built.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.ui.ConfirmCancelListener;

/**
 * Confirm handler for an AcceptNumberTask dialog; confirming always reports moduleResultFinish.
 */
class CancelActionCallback
implements ConfirmCancelListener
{
    final AcceptNumberTask owner;
    /**
     * Final, so each confirmation reaches the same listener for the callback's whole life; a null
     * listener throws only at confirm time.
     */
    private final RemoteControlListener connection;

    CancelActionCallback(final AcceptNumberTask owner, final RemoteControlListener remoteControlListener) {
        this.owner = owner;
        this.connection = remoteControlListener;
    }

    @Override
    public void onConfirm() {
        this.connection.moduleResultFinish();
    }
}
