/*
 * On every text change, disables the register button while the name is under two characters or
 * equals the name loaded from the server, and enables it otherwise.
 */
package com.lanravex.android.arc;

import android.text.Editable;
import android.text.TextWatcher;

class DeviceNameWatcher implements TextWatcher {
    final RegDeviceFragment owner;
    
    DeviceNameWatcher(RegDeviceFragment owner, String originalName) {
      this.owner = owner;
      this.originalName = originalName;
    }

    private final String originalName;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

      // A one-letter name such as "A" disables the button just like an empty field, matching
      // sendRequest's minimum length check.
      if (s.toString().length() <= 1) {
        owner.setRegisterEnabled(false);
      } else if (s.toString().equals(originalName)) {
        owner.setRegisterEnabled(false);
      } else {
        owner.setRegisterEnabled(true);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  }
