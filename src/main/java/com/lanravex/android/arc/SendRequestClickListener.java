/*
 * Yes button of the confirmation dialog: shows the wait layout, then posts the prepared parameters
 * through sendRegistration; handleRegistResult deals with the reply.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;

import java.util.List;

class SendRequestClickListener implements DialogInterface.OnClickListener {
      final RegDeviceFragment owner;
      
      SendRequestClickListener(RegDeviceFragment owner_, List params) {
        owner = owner_;
        this.params = params;
      }

      private final List params;
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
        owner.updateViewState(ViewState.Loading);
        owner.sendRegistration(params);
      }
    }
