package a.a.a.a;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Stand-in for the support library's DialogFragment (obfuscated name a.a.a.a.l): c(Bundle) is
 * onCreateDialog and a() is dismiss(), on the framework's DialogFragment.
 */
public class l extends m {

    /** onCreateDialog */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** dismiss() */
    public void a() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = c(savedInstanceState);
        // The support library's DialogFragment takes the dialog's cancel and dismiss listeners
        // over; the framework's refuses a dialog that has them, so they are cleared first.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        return dialog;
    }
}
