/*
 * Dismisses the connect dialog fragment; ConnectDialogFragment.onCancel creates a new instance for
 * each cancel and calls it directly.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

class DismissCancelListener
implements DialogInterface.OnCancelListener
{
    final ConnectDialogFragment dialog;

    DismissCancelListener(final ConnectDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.dialog.dismiss();
    }
}
