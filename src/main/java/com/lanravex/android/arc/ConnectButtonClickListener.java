package com.lanravex.android.arc;

import android.view.View;
import android.widget.EditText;

/**
 * Trims both inputs, which may leave empty strings, and passes them on. The object getActivity() returns
 * must implement RemoteConnectListener, or the cast throws ClassCastException.
 */
class ConnectButtonClickListener
implements View.OnClickListener
{
    final ConnectDialogFragment dialog;
    private final EditText nameInput;
    private final EditText phoneInput;

    ConnectButtonClickListener(final ConnectDialogFragment dialog, final EditText nameInput, final EditText phoneInput) {
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.phoneInput = phoneInput;
    }

    @Override
    public void onClick(final View view) {
        final String name = this.nameInput.getText().toString().trim();
        final String phone = this.phoneInput.getText().toString().trim();
        ((RemoteConnectListener)this.dialog.getActivity()).onConnectRequested(name, phone);
        this.dialog.dismiss();
    }
}
