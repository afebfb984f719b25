/*
 * Passes confirmation from an AcceptNumberTask dialog to the RemoteControlListener that was
 * supplied at construction.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.ui.ConfirmCancelListener;

/**
 * Confirming always reports moduleResultFinish to the listener; nothing else happens.
 */
class RetryActionCallback
implements ConfirmCancelListener
{
    final AcceptNumberTask owner;
    /**
     * Assigned once in the constructor; if it is null, the error shows up only at confirm time.
     */
    private final RemoteControlListener connection;

    RetryActionCallback(final AcceptNumberTask owner, final RemoteControlListener remoteControlListener) {
        this.owner = owner;
        this.connection = remoteControlListener;
    }

    @Override
    public void onConfirm() {
        this.connection.moduleResultFinish();
    }
}
