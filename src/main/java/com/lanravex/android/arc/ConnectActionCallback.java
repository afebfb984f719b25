/*
 * Forwards confirmation from an AcceptNumberTask dialog to the RemoteControlListener, which is set
 * once in the constructor.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.ui.ConfirmCancelListener;

/**
 * Confirm handler for an AcceptNumberTask dialog; confirming always reports moduleResultFinish.
 */
class ConnectActionCallback
implements ConfirmCancelListener
{
    final AcceptNumberTask owner;
    /**
     * Final and assigned once; with a null listener, nothing fails until the user confirms.
     */
    private final RemoteControlListener connection;

    ConnectActionCallback(final AcceptNumberTask owner, final RemoteControlListener remoteControlListener) {
        this.owner = owner;
        this.connection = remoteControlListener;
    }

    @Override
    public void onConfirm() {
        this.connection.moduleResultFinish();
    }
}
