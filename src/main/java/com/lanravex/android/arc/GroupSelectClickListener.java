package com.lanravex.android.arc;

import android.os.Bundle;
import android.view.View;

import com.lanravex.android.arc.util.MessageUtil;

/**
 * Opens RegDeviceGroupFragment with device type 1, the current groupSeq as the active entry, and
 * the cpCode. A cpCode is required first, by the same rule as sendRequest.
 */
class GroupSelectClickListener implements View.OnClickListener {
      final RegDeviceFragment owner;
      
      GroupSelectClickListener(RegDeviceFragment owner_) {
        owner = owner_;
      }

      @Override
      public void onClick(View v) {

        String cpCodeValue = null;
        if (owner.registered) {
          cpCodeValue = owner.cpCode;
        } else {
          cpCodeValue = owner.cpCodeEdit.getText().toString();
          if (cpCodeValue.isEmpty()) {
            MessageUtil.showDialog(owner.i(), owner.a(
                StringResources.reg_deivce_input_cpcode));
            return;
          }
        }

        RegDeviceGroupFragment f = new RegDeviceGroupFragment(new GroupSelectedAdapter(this));
        f.g(new Bundle());
        f.h().putInt("deviceType", 1);
        f.h().putString("activeSeq", owner.groupSeq);
        f.h().putString("cpCode", cpCodeValue);
        owner.i().f().a().a(android.R.id.content, f, "fragment")
            .a("regDeviceGroup").a();
        
        // The old listener is removed first, so repeated clicks leave only one listener
        // registered.
        if (owner.backStackListener != null) {
          owner.i().f().b(owner.backStackListener);
          owner.backStackListener = null;
        }
        owner.i().f().a(owner.backStackListener = new BackStackChangedListener(this));
      }

    }
