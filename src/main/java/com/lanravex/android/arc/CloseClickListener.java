/*
 * Finishes the NotificationControlActivity when any dialog button is pressed; which button it was,
 * passed as n, is not checked.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class CloseClickListener
implements DialogInterface.OnClickListener
{
    final NotificationControlActivity activity;

    CloseClickListener(final NotificationControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.finish();
    }
}
