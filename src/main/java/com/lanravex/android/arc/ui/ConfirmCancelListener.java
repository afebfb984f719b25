/*
 * Declares the single callback that AlertDialogBuilder runs on a button click.
 */
package com.lanravex.android.arc.ui;

/**
 * Button action of an {@link AlertDialogBuilder} dialog.
 */
public interface ConfirmCancelListener {
    void onConfirm();
}
