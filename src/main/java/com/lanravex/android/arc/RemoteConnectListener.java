/*
 * Implemented by the activity hosting ConnectDialogFragment; the dialog's button listeners cast
 * getActivity() to it.
 */
package com.lanravex.android.arc;

public interface RemoteConnectListener
{
    void onConnectRequested(final String name, final String phone);

    void onDeclined();
}
