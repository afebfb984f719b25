/*
 * Methods the group tree page calls through the "bridge" JavaScript object: close pops the
 * "regDeviceGroup" back stack entry inclusively, and selectedKey hands key and value to the
 * fragment's listener before popping the same entry.
 */
package com.lanravex.android.arc;

import android.app.FragmentManager;
import android.webkit.JavascriptInterface;

import com.lanravex.android.arc.util.AppLog;

class WebViewBridge {
	final RegDeviceGroupFragment fragment;
	
	WebViewBridge(RegDeviceGroupFragment fragment) {
		this.fragment = fragment;
	}
	
	@JavascriptInterface
	public void close() {
		
		fragment.getActivity().getFragmentManager().popBackStack("regDeviceGroup", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	@JavascriptInterface
	public void selectedKey(String key, String value) {
		AppLog.debug(RegDeviceGroupFragment.LOG_TAG, "bridge >> selectedKey " + key + "(" + value + ")");
		
		fragment.groupSelectedListener.onGroupSelected(key, value);
		fragment.getActivity().getFragmentManager().popBackStack("regDeviceGroup", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
