/*
 * Register button handler. For the samsung vendor on API 17 or later, with a start activity class
 * set, it launches that activity for result with request code 1 instead of sending. Every other
 * case calls sendRequest("regist") directly.
 */
package com.lanravex.android.arc;

import android.content.Intent;
import android.os.Build;
import android.view.View;

class RegistClickListener implements View.OnClickListener {
      final RegDeviceFragment owner;
      
      RegistClickListener(RegDeviceFragment owner_) {
        owner = owner_;
      }

      @Override
      public void onClick(View v) {
        if (owner.app.getSettings().getVendor() != null
              && owner.app.getSettings().getVendor().equals("samsung")) {
          if (owner.app.getStartActivityClass() != null && Build.VERSION.SDK_INT >= 17) {
            Intent intent = new Intent(owner.getActivity(), owner.app.getStartActivityClass());
            owner.getActivity().startActivityForResult(intent, 1);
          } else {
            owner.sendRequest("regist");
          }
        } else {
          owner.sendRequest("regist");
        }
      }
    }
