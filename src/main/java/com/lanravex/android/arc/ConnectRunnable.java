package com.lanravex.android.arc;

import com.lanravex.android.arc.core.bean.VdPermission;

/**
 * screenController may be null when this runs; the permission event is then dropped.
 */
class ConnectRunnable
implements Runnable
{
    final RemoteControlApp activity;
    private final VdPermission event;

    ConnectRunnable(final RemoteControlApp activity, final VdPermission event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void run() {
        if (this.activity.screenController != null) {
            this.activity.screenController.grantVdPermission(this.event);
        }
    }
}
