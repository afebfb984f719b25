/*
 * When the stock connect dialog's positive button is pressed, reads the name and phone fields and
 * trims surrounding whitespace. It passes both to the host activity's onConnectRequested and then
 * dismisses the fragment. The host must implement RemoteConnectListener.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;
import android.widget.EditText;

class ConnectDialogPositiveListener
implements DialogInterface.OnClickListener
{
    final ConnectDialogFragment dialog;
    private final EditText nameInput;
    private final EditText phoneInput;

    ConnectDialogPositiveListener(final ConnectDialogFragment dialog, final EditText nameInput, final EditText phoneInput) {
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.phoneInput = phoneInput;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        final String name = this.nameInput.getText().toString().trim();
        // A blank field gives an empty string, not null, so the receiver must handle "" itself.
        final String phone = this.phoneInput.getText().toString().trim();
        ((RemoteConnectListener)this.dialog.getActivity()).onConnectRequested(name, phone);
        this.dialog.dismiss();
    }
}
