/*
 * Handles the agreement dialog's confirm button: it clears the app's screen-blocked flag, logs the
 * block state and rectangle that result, and finishes the owning activity. The button that was
 * pressed is not examined.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

import com.lanravex.android.arc.util.AppLog;

class AgreementOkListener implements DialogInterface.OnClickListener {

    final DirectScreenBlockUnblockActivity activity;

    AgreementOkListener(DirectScreenBlockUnblockActivity directScreenBlockUnblockActivity) {
        activity = directScreenBlockUnblockActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.app.setScreenBlocked(false);

        AppLog.debug(DirectScreenBlockUnblockActivity.TAG, "1 isAgreementWaitFlag:" + activity.app.isScreenBlocked() + " agreementWaitComponentRect:" + activity.app.getBlockRect());
        activity.finish();
    }
}
