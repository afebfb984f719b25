/*
 * Click handler that runs getActivateNode() in the page loaded in the fragment's WebView and logs
 * the call under the group fragment's tag.
 */
package com.lanravex.android.arc;

import android.view.View;

import com.lanravex.android.arc.util.AppLog;

class GroupActivateClickListener implements View.OnClickListener {
    final RegDeviceGroupFragment fragment;
    
    GroupActivateClickListener(RegDeviceGroupFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
    	fragment.webView.loadUrl("javascript:getActivateNode();");
    	AppLog.debug(RegDeviceGroupFragment.LOG_TAG, "javascript:getActivateNode");
	}
}
