package com.lanravex.android.arc;

import com.lanravex.android.arc.ui.AlertDialogBuilder;

/**
 * Receives connection outcomes; the confirm callbacks in this package report through it.
 */
public interface RemoteControlListener
{
    void onCancelled();

    void onDisconnected();

    void onEventReceived(final AlertDialogBuilder builder);

    void onGuidReceived(final String guid, final String text);

    void onRetry();

    void onStateChanged(final int code, final int state);
}
