package com.lanravex.android.arc;

import com.lanravex.android.arc.ui.ConfirmCancelListener;

/**
 * guidReady is read at confirm time, not at construction. If it is set, the owner's current guid
 * and the stored text go on; otherwise state (2, 1) is reported.
 */
class ConditionalActionCallback
implements ConfirmCancelListener
{
    final AcceptNumberTask owner;
    private final RemoteControlListener connection;
    private final String text;

    ConditionalActionCallback(final AcceptNumberTask owner, final RemoteControlListener remoteControlListener, final String context) {
        this.owner = owner;
        this.connection = remoteControlListener;
        this.text = context;
    }

    @Override
    public void onConfirm() {
        if (this.owner.guidReady) {
            this.connection.onGuidReceived(this.owner.guid, this.text);
            return;
        }
        this.connection.onStateChanged(2, 1);
    }
}
