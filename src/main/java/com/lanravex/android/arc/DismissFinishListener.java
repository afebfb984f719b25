/*
 * onDismiss fires however the dialog closes (button, cancel or a dismiss() call), so the
 * NotificationControlActivity always finishes with it.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class DismissFinishListener
implements DialogInterface.OnDismissListener
{
    final NotificationControlActivity activity;

    DismissFinishListener(final NotificationControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
