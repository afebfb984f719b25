package com.lanravex.android.arc;

import android.content.DialogInterface;

import java.util.List;

/**
 * Confirm button: switches to Loading and sends the params captured when the dialog was built.
 */
class SendRequestClickListener implements DialogInterface.OnClickListener {
      final RegDeviceFragment owner;
      
      SendRequestClickListener(RegDeviceFragment owner_, List params1) {
        owner = owner_;
        params = params1;
      }

      private final List params;
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
        owner.updateViewState(ViewState.Loading);
        owner.sendRegistration(params);
      }
    }
