/*
 * Builds the pre-connect dialog, which asks for a name and a phone number and shows agreement text
 * taken from the fragment arguments. If the app settings provide a custom pre-connect layout, a
 * plain Dialog with no title hosts it, and the layout's own buttons use ConnectButtonClickListener
 * and CancelButtonClickListener. Otherwise a stock AlertDialog is built around the bundled layout,
 * with ConnectDialogPositiveListener and DeclineClickListener. The arguments must be set before
 * the dialog is created, and confirming casts the host activity to RemoteConnectListener.
 */
package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ConnectDialogFragment
extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        // The application context must be a RemoteControlApp, or this cast throws
        // ClassCastException.
        final RemoteControlApp app = (RemoteControlApp)this.getActivity().getApplicationContext();
        Dialog dialog;
        // Both checks are needed: a custom UI that has no preConnectDialog still falls back to the
        // stock layout.
        if (app.getSettings().getCustomUi() != null && app.getSettings().getCustomUi().preConnectDialog != null) {
            dialog = new Dialog(this.getActivity());
            // It must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The custom layout must contain every id looked up below; findViewById returns null
            // for a missing button or agreement view, and the next call on that view throws.
            final View view = LayoutInflater.from(this.getActivity()).inflate(app.getSettings().getCustomUi().preConnectDialog.layoutId, null);
            final EditText nameInput = (EditText)view.findViewById(ViewIds.requestNameInput);
            final EditText phoneInput = (EditText)view.findViewById(ViewIds.requestPhoneInput);
            final TextView agreementText = (TextView)view.findViewById(ViewIds.agreementText);
            final Button positiveButton = (Button)view.findViewById(ViewIds.positiveBtn);
            final Button cancelButton = (Button)view.findViewById(ViewIds.cancelBtn);
            positiveButton.setOnClickListener(new ConnectButtonClickListener(this, nameInput, phoneInput));
            cancelButton.setOnClickListener(new CancelButtonClickListener(this));
            agreementText.setText(this.getArguments().getString("agreementString"));
            dialog.setContentView(view);
        }
        else {
            // The AlertDialog supplies its own buttons here, so only the input fields and the
            // agreement view are looked up in the bundled layout.
            final View view = LayoutInflater.from(this.getActivity()).inflate(LayoutIds.pre_connect, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(StringResources.remote_control_connect);
            this.getArguments().getBoolean("isRequiredRequestInfo");
            final EditText nameInput = (EditText)view.findViewById(ViewIds.requestNameInput);
            final EditText phoneInput = (EditText)view.findViewById(ViewIds.requestPhoneInput);
            ((TextView)view.findViewById(ViewIds.agreementText)).setText(this.getArguments().getString("agreementString"));
            // getLine1Number may return null or an empty string when the number is unknown.
            final TelephonyManager telephonyManager = (TelephonyManager)this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.getLine1Number();
            final String line1Number = telephonyManager.getLine1Number();
            // A null number leaves the field empty, and the check below then keeps it editable so
            // the user can type a number.
            phoneInput.setText(line1Number);
            // a known device number is prefilled and locked
            if (line1Number != null && line1Number.length() > 0) {
                phoneInput.setEnabled(false);
            }
            builder.setView(view);
            // The name and phone are read only when this button is pressed, so whatever is typed
            // until then is sent.
            builder.setPositiveButton(StringResources.use_service_agreement_connect_btn, new ConnectDialogPositiveListener(this, nameInput, phoneInput));
            // The negative label is the platform's android.R.string.no, not one of the app's own
            // strings.
            builder.setNegativeButton(android.R.string.no, new DeclineClickListener(this));
            dialog = builder.create();
        }
        // The fragment shows and dismisses this dialog, so callers show the fragment instead of
        // calling show() on the dialog.
        return dialog;
    }

    // The fragment takes the dialog's cancel listener over, so a cancel comes here.
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        new DismissCancelListener(this).onCancel(dialogInterface);
    }
}
