/*
 * Static entry points returning new, unshown AlertDialogBuilder and LoadingDialog objects; each
 * call creates a fresh instance.
 */
package com.lanravex.android.arc.ui;

import android.content.Context;

/**
 * Creates the app's dialogs.
 */
public class DialogFactory {

    public static AlertDialogBuilder createAlertDialog(Context ctx) {
        return new AlertDialogBuilder(ctx);
    }

    public static LoadingDialog createLoadingDialog(Context ctx) {
        return new LoadingDialog(ctx);
    }
}
