/*
 * Wraps AlertDialog.Builder so that each setter returns this and button actions are passed as
 * ConfirmCancelListener objects, which wrap converts into the platform's click listener. Calls
 * chain title, message, view and buttons, then show builds and displays the dialog in one step.
 */
package com.lanravex.android.arc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Fluent alert dialog whose buttons run a {@link ConfirmCancelListener}; a null listener only
 * closes the dialog.
 */
public class AlertDialogBuilder {

    private final AlertDialog.Builder builder;

    public AlertDialogBuilder(Context ctx) {
        builder = new AlertDialog.Builder(ctx);
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        builder.setView(view);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, ConfirmCancelListener listener) {
        builder.setPositiveButton(text, wrap(listener));
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, ConfirmCancelListener listener) {
        builder.setNegativeButton(text, wrap(listener));
        return this;
    }

    /**
     * Returns the dialog it has just shown, so the caller can dismiss it later.
     */
    public AlertDialog show() {
        return builder.show();
    }

    /**
     * The positive and negative buttons both get this same adapter. It ignores which button was
     * pressed and always calls onConfirm, and the platform closes the dialog after the click.
     */
    private static DialogInterface.OnClickListener wrap(final ConfirmCancelListener listener) {
        if (listener == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        };
    }
}
