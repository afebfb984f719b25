/*
 * Stores the picked group name and sequence on the RegDeviceFragment without touching views;
 * BackStackChangedListener later shows groupName and compares groupSeq.
 */
package com.lanravex.android.arc;

class GroupSelectedAdapter implements GroupSelectedListener {
        final GroupSelectClickListener owner;
        
        GroupSelectedAdapter(GroupSelectClickListener owner_) {
          owner = owner_;
        }

        @Override
        public void onGroupSelected(String selectedGroupName,
            String selectedGroupSeq) {
          owner.owner.groupName = selectedGroupName;
          owner.owner.groupSeq = selectedGroupSeq;          
        }
      }
