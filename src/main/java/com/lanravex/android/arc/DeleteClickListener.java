/*
 * Delete button handler; sendRequest("delete") skips the name and agreement checks but still asks
 * for confirmation.
 */
package com.lanravex.android.arc;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
      final RegDeviceFragment owner;
      
      DeleteClickListener(RegDeviceFragment owner_) {
        owner = owner_;
      }

      @Override
      public void onClick(View v) {
        owner.sendRequest("delete");
      }
    }
