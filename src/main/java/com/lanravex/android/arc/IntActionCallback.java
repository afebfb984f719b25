package com.lanravex.android.arc;

import com.lanravex.android.arc.ui.ConfirmCancelListener;

/**
 * Confirming reports moduleResultInstall with the app type fixed at construction and store type 2.
 */
class IntActionCallback
implements ConfirmCancelListener
{
    final AcceptNumberTask owner;
    private final RemoteControlListener connection;
    private final int code;

    IntActionCallback(final AcceptNumberTask owner, final RemoteControlListener remoteControlListener, final int code) {
        this.owner = owner;
        this.connection = remoteControlListener;
        this.code = code;
    }

    @Override
    public void onConfirm() {
        this.connection.moduleResultInstall(this.code, 2);
    }
}
