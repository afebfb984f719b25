package com.lanravex.android.arc;

import android.content.DialogInterface;

/**
 * OK on the device-ID error dialog finishes owner.getActivity(), leaving a screen that has no usable ID.
 */
class ErrorDialogClickListener implements DialogInterface.OnClickListener {
      final ErrorDialogRunnable owner;
      
      ErrorDialogClickListener(ErrorDialogRunnable owner_) {
        owner = owner_;                
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
        owner.owner.getActivity().finish();
      }
    }
