/*
 * Callback through which a group picker reports the chosen name and sequence.
 */
package com.lanravex.android.arc;

interface GroupSelectedListener {
    public void onGroupSelected(String selectedGroupName, String selectedGroupSeq);
  }
