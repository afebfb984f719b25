/*
 * Extends ProgressDialog as an indeterminate spinner and hooks cancel so that a ResetListener runs
 * before the dialog's normal cancel handling.
 */
package com.lanravex.android.arc.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog with a message. Cancelling it runs the reset listener first, then the cancel
 * listener.
 */
public class LoadingDialog extends ProgressDialog {

    private ResetListener resetListener;

    public LoadingDialog(Context ctx) {
        super(ctx);
        setIndeterminate(true);
    }

    public void setResetListener(ResetListener listener) {
        this.resetListener = listener;
    }

    @Override
    public void cancel() {
        // Read into a local once, so the listener that was null-checked is the one that gets
        // called.
        ResetListener listener = resetListener;
        if (listener != null) {
            listener.onReset();
        }
        // Runs last, so the cancel listener fires after onReset returns; if onReset throws, the
        // dialog is not cancelled.
        super.cancel();
    }
}
