/*
 * Reacts to back-stack changes after the group picker is pushed. It copies groupName into the
 * label and re-enables registering for a registered device only when groupSeq differs from
 * initialGroupSeq. Once exactly one entry remains, it restores the registration subtitle.
 */
package com.lanravex.android.arc;

import android.app.FragmentManager;

class BackStackChangedListener implements FragmentManager.OnBackStackChangedListener {
        final GroupSelectClickListener owner;
        
        BackStackChangedListener(GroupSelectClickListener owner_) {
          owner = owner_;
        }

        @Override
        public void onBackStackChanged() {
          owner.owner.groupSelectedName.setText(owner.owner.groupName);
          if (owner.owner.registered
              && !owner.owner.initialGroupSeq.equals(owner.owner.groupSeq)) {
            owner.owner.setRegisterEnabled(true);
          } else if (owner.owner.registered) {
            owner.owner.setRegisterEnabled(false);
          }
          int count = owner.owner.getActivity().getFragmentManager().getBackStackEntryCount();
          if (count == 1) {
            owner.owner.getActivity().getActionBar().setSubtitle(StringResources.device_registration);
          }
        }
      }
