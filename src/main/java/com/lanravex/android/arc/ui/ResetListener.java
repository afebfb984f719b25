/*
 * Declares the one callback LoadingDialog.cancel invokes before it cancels itself.
 */
package com.lanravex.android.arc.ui;

/**
 * Called when a {@link LoadingDialog} is cancelled, before its cancel listener.
 */
public interface ResetListener {
    void onReset();
}
