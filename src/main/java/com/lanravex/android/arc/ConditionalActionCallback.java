package com.lanravex.android.arc;

import com.lanravex.android.arc.ui.ConfirmCancelListener;

/**
 * coreFileReady is read at confirm time, not at construction. If it is set, the owner's
 * current coreFilePath and the stored file name go on; otherwise state (2, 1) is reported.
 */
class ConditionalActionCallback
implements ConfirmCancelListener
{
    final AcceptNumberTask owner;
    private final RemoteControlListener connection;
    private final String fileName;

    ConditionalActionCallback(final AcceptNumberTask owner, final RemoteControlListener remoteControlListener, final String fileName) {
        this.owner = owner;
        this.connection = remoteControlListener;
        this.fileName = fileName;
    }

    @Override
    public void onConfirm() {
        if (this.owner.coreFileReady) {
            this.connection.installDownloadedApk(this.owner.coreFilePath, this.fileName);
            return;
        }
        this.connection.moduleResultInstall(2, 1);
    }
}
