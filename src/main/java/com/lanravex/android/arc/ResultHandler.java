/*
 * Handler that forwards every message to the fragment's dispatchMessage, which decodes the request
 * results.
 */
package com.lanravex.android.arc;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {
    final RegDeviceFragment owner;
    
    ResultHandler(RegDeviceFragment owner_) {
      owner = owner_;
    }

    @Override
    public void handleMessage(Message msg) {
      owner.dispatchMessage(msg);
    }
  }
