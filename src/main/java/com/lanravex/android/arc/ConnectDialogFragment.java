package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Builds the pre-connect dialog with name and phone inputs plus the agreementString text. The
 * custom layout is used when settings provide one, otherwise the default.
 */
public class ConnectDialogFragment
extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        final RemoteControlApp app = (RemoteControlApp)this.getActivity().getApplicationContext();
        Dialog o;
        // The custom layout must contain every view id looked up below. Otherwise findViewById
        // returns null and the calls on it throw.
        if (app.getSettings().getCustomUi() != null && app.getSettings().getCustomUi().preConnectDialog != null) {
            o = new Dialog(this.getActivity());
            // 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
            o.requestWindowFeature(1);
            final View inflate = LayoutInflater.from(this.getActivity()).inflate(app.getSettings().getCustomUi().preConnectDialog.layoutId, null);
            final EditText text = (EditText)inflate.findViewById(ViewIds.requestNameInput);
            final EditText text2 = (EditText)inflate.findViewById(ViewIds.requestPhoneInput);
            final TextView text3 = (TextView)inflate.findViewById(ViewIds.agreementText);
            final Button button = (Button)inflate.findViewById(ViewIds.positiveBtn);
            final Button button2 = (Button)inflate.findViewById(ViewIds.cancelBtn);
            button.setOnClickListener(new ConnectButtonClickListener(this, text, text2));
            button2.setOnClickListener(new CancelButtonClickListener(this));
            text3.setText(this.getArguments().getString("agreementString"));
            o.setContentView(inflate);
        }
        else {
            final View inflate2 = LayoutInflater.from(this.getActivity()).inflate(LayoutIds.pre_connect, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(StringResources.remote_control_connect);
            this.getArguments().getBoolean("isRequiredRequestInfo");
            final EditText text4 = (EditText)inflate2.findViewById(ViewIds.requestNameInput);
            final EditText text5 = (EditText)inflate2.findViewById(ViewIds.requestPhoneInput);
            ((TextView)inflate2.findViewById(ViewIds.agreementText)).setText(this.getArguments().getString("agreementString"));
            // "phone" is Context.TELEPHONY_SERVICE; getLine1Number may return null or an empty
            // string when the number is unknown.
            final TelephonyManager telephonyManager = (TelephonyManager)this.getActivity().getSystemService("phone");
            telephonyManager.getLine1Number();
            final String line1Number = telephonyManager.getLine1Number();
            text5.setText(line1Number);
            // a known device number is prefilled and locked
            if (line1Number != null && line1Number.length() > 0) {
                text5.setEnabled(false);
            }
            builder.setView(inflate2);
            // Positive sends the trimmed name and phone to the host as a RemoteConnectListener;
            // negative reports onDeclined.
            builder.setPositiveButton(StringResources.use_service_agreement_connect_btn, new ConnectDialogPositiveListener(this, text4, text5));
            builder.setNegativeButton(android.R.string.no, new DeclineClickListener(this));
            o = builder.create();
        }
        return o;
    }

    // The fragment takes the dialog's cancel listener over, so a cancel comes here.
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        new DismissCancelListener(this).onCancel(dialogInterface);
    }
}
