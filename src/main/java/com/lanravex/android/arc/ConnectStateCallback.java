package com.lanravex.android.arc;

import com.lanravex.android.arc.ui.ConfirmCancelListener;

/**
 * Confirming always reports moduleResultInstall with app type 2 and store type 2, whatever the owner's state.
 */
class ConnectStateCallback
implements ConfirmCancelListener
{
    final AcceptNumberTask owner;
    private final RemoteControlListener connection;

    ConnectStateCallback(final AcceptNumberTask owner, final RemoteControlListener remoteControlListener) {
        this.owner = owner;
        this.connection = remoteControlListener;
    }

    @Override
    public void onConfirm() {
        this.connection.moduleResultInstall(2, 2);
    }
}
