/*
 * Ends the owning NotificationControlActivity when the attached dialog is cancelled, so the
 * activity is never left behind without its dialog.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class CancelFinishListener
implements DialogInterface.OnCancelListener
{
    final NotificationControlActivity activity;

    CancelFinishListener(final NotificationControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
