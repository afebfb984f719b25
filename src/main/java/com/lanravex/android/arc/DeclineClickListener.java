/*
 * Serves as the negative button of the stock AlertDialog in ConnectDialogFragment; the custom
 * layout's cancel button uses a listener that reports nothing.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

/**
 * Reports onDeclined before dismiss() runs; the host must implement RemoteConnectListener.
 */
class DeclineClickListener
implements DialogInterface.OnClickListener
{
    final ConnectDialogFragment dialog;

    DeclineClickListener(final ConnectDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        ((RemoteConnectListener)this.dialog.getActivity()).onDeclined();
        this.dialog.dismiss();
    }
}
