/*
 * When the agreement dialog is cancelled, this clears the app's screen-blocked flag through the
 * owning activity and then finishes that activity.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class AgreementCancelListener implements DialogInterface.OnCancelListener {

    final DirectScreenBlockUnblockActivity activity;

    AgreementCancelListener(DirectScreenBlockUnblockActivity directScreenBlockUnblockActivity) {
        activity = directScreenBlockUnblockActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.app.setScreenBlocked(false);
        activity.finish();
    }
}
