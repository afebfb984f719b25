package com.lanravex.android.arc;

import android.app.AlertDialog;

/**
 * The dialog cannot be cancelled, so OK, which finishes getActivity(), is the only way out. It is skipped
 * when getActivity() is null or finishing.
 */
class ErrorDialogRunnable implements Runnable {
    final RegDeviceFragment owner;
    
    ErrorDialogRunnable(RegDeviceFragment owner_) {
      owner = owner_;
    }

    @Override
    public void run() {
      AlertDialog dialog = 
          new AlertDialog.Builder(owner.context).setMessage(StringResources.mobule_check_error)
          .setPositiveButton(android.R.string.ok, new ErrorDialogClickListener(this)).setCancelable(false)
          .create();
      if (!(owner.getActivity() == null || owner.getActivity().isFinishing())) {
        dialog.show();
      }
    }
  }
