/*
 * Dialog button listener bound to one NotificationControlActivity and one ParcelMessage; on click
 * it builds a File from the message's peer name, passes it to the app's openFile and finishes the
 * activity.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

import com.lanravex.android.arc.model.ParcelMessage;

import java.io.File;

/**
 * The click opens the file whose path is stored as the item's peer name, then finishes the
 * activity.
 */
class OpenFileClickListener
implements DialogInterface.OnClickListener
{
    final NotificationControlActivity activity;
    private final ParcelMessage item;

    OpenFileClickListener(final NotificationControlActivity activity, final ParcelMessage item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.app.openFile(new File(item.getPeerName()));
        // finish runs only after openFile has returned.
        this.activity.finish();
    }
}
