/*
 * When the dialog button is pressed, flips the app's screen status between 3 and 4, then updates
 * and broadcasts the new value; any other status is left unchanged. In every case it clears the
 * screen-blocked flag and finishes the activity.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class OrientationDialogListener implements DialogInterface.OnClickListener {

    final DirectScreenBlockUnblockActivity activity;

    OrientationDialogListener(DirectScreenBlockUnblockActivity directScreenBlockUnblockActivity) {
        activity = directScreenBlockUnblockActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(activity.app.screenStatus == 3){
            activity.app.setScreenStatus(4);
            activity.app.broadcastScreenStatus(4);

        }else if(activity.app.screenStatus == 4){
            activity.app.setScreenStatus(3);
            activity.app.broadcastScreenStatus(3);
        }

        activity.app.setScreenBlocked(false);

        activity.finish();
    }
}
