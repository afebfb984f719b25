/*
 * Runnable that carries one VdPermission and, when run, passes it to grantVdPermission on the
 * app's screenController.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.core.bean.VdPermission;

/**
 * screenController may be null when this runs; the permission event is then dropped.
 */
class GrantVdPermissionRunnable
implements Runnable
{
    final RemoteControlApp app;
    /**
     * Fixed at construction, so each runnable delivers exactly one permission event.
     */
    private final VdPermission event;

    GrantVdPermissionRunnable(final RemoteControlApp app, final VdPermission event) {
        this.app = app;
        this.event = event;
    }

    @Override
    public void run() {
        if (this.app.screenController != null) {
            this.app.screenController.grantVdPermission(this.event);
        }
    }
}
