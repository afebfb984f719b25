/*
 * Closes the connect dialog when the custom layout's cancel button is tapped, and tells the host
 * activity nothing.
 */
package com.lanravex.android.arc;

import android.view.View;

class CancelButtonClickListener
implements View.OnClickListener
{
    final ConnectDialogFragment dialog;

    CancelButtonClickListener(final ConnectDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        this.dialog.dismiss();
    }
}
