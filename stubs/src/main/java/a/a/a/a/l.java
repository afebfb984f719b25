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
        return c(savedInstanceState);
    }
}
