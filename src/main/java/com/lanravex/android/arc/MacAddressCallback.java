/*
 * Receives the result of the WifiMacFetcher started in loadDeviceId. A failure goes straight to
 * the Failed state. A MAC address is saved before registerDeviceId runs, and the ID is then read
 * back. Finish is shown only when that read-back yields a value.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.service.regdevice.RegDeviceHelper;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.MacCallback;

/**
 * Ends the Loading state started by loadDeviceId. Both callbacks return early once getActivity() is gone or
 * finishing, so no views are touched after the screen closes.
 */
class MacAddressCallback implements MacCallback {
    final RegDeviceFragment owner;
    
    MacAddressCallback(RegDeviceFragment owner_) {
      owner = owner_;
    }

    @Override
    public void onFailure() {
      if (owner.getActivity() == null || owner.getActivity().isFinishing()) {
        return;
      }

      AppLog.debug(RegDeviceFragment.logTag, "mac address failed");

      owner.updateViewState(ViewState.Failed);
    }

    @Override
    public void onMacAddress(String macAddress) {
      if (owner.getActivity() == null || owner.getActivity().isFinishing()) {
        return;
      }

      AppLog.debug(RegDeviceFragment.logTag, "mac address >> " + macAddress);
      RegDeviceHelper.saveWifiMacAddress(owner.context, macAddress);
      RegDeviceHelper.registerDeviceId(owner.context);
      // A null read-back is treated like a fetch failure and leads to the error dialog whose OK
      // finishes the activity.
      owner.deviceId = RegDeviceHelper.getRegisteredDeviceId(owner.context);
      if (owner.deviceId == null) {
        owner.updateViewState(ViewState.Failed);
      } else {
        owner.deviceIdText.setText(owner.deviceId);
        owner.updateViewState(ViewState.Finish);
      }
    }
  }
