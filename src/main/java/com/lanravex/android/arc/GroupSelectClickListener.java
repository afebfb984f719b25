/*
 * Opens the group picker. It resolves cpCode the same way sendRequest does, then pushes a
 * RegDeviceGroupFragment over the content with deviceType 1, the current groupSeq as activeSeq and
 * that cpCode. The picker gets a GroupSelectedAdapter, which only stores the choice on the
 * fragment. A fresh BackStackChangedListener then shows that choice when the stack changes.
 */
package com.lanravex.android.arc;

import android.os.Bundle;
import android.view.View;

import com.lanravex.android.arc.util.MessageUtil;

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
            MessageUtil.showDialog(owner.getActivity(), owner.getString(
                StringResources.reg_deivce_input_cpcode));
            return;
          }
        }

        RegDeviceGroupFragment f = new RegDeviceGroupFragment(new GroupSelectedAdapter(this));
        f.setArguments(new Bundle());
        f.getArguments().putInt("deviceType", 1);
        f.getArguments().putString("activeSeq", owner.groupSeq);
        f.getArguments().putString("cpCode", cpCodeValue);
        owner.getActivity().getFragmentManager().beginTransaction().add(android.R.id.content, f, "fragment")
            .addToBackStack("regDeviceGroup").commit();
        
        // Removing the previous listener first keeps a single one registered, so repeated clicks
        // do not pile up handlers that each rewrite the label.
        if (owner.backStackListener != null) {
          owner.getActivity().getFragmentManager().removeOnBackStackChangedListener(owner.backStackListener);
          owner.backStackListener = null;
        }
        owner.getActivity().getFragmentManager().addOnBackStackChangedListener(owner.backStackListener = new BackStackChangedListener(this));
      }

    }
