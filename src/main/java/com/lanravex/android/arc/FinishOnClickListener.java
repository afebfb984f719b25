package com.lanravex.android.arc;

import android.content.DialogInterface;

/**
 * OK on the connection error dialog calls finish() on owner.getActivity().
 */
class FinishOnClickListener implements DialogInterface.OnClickListener {
    final RegDeviceFragment owner;

    FinishOnClickListener(RegDeviceFragment owner) {
      this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      owner.getActivity().finish();
    }
  }
