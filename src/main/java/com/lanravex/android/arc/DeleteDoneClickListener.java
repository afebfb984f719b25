/*
 * Dialog button listener holding a RegDeviceFragment; whichever button it is set on, a click
 * finishes the fragment's host activity.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

/**
 * After a successful delete, OK finishes getActivity().
 */
class DeleteDoneClickListener implements DialogInterface.OnClickListener {
    final RegDeviceFragment owner;
    
    DeleteDoneClickListener(RegDeviceFragment owner) {
      this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      owner.getActivity().finish();
    }
  }
