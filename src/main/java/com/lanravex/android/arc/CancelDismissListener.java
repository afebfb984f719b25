/*
 * Finishes the NotificationControlActivity when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class CancelDismissListener
implements DialogInterface.OnCancelListener
{
    final NotificationControlActivity activity;

    CancelDismissListener(final NotificationControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
