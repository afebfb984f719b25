package com.lanravex.android.arc;

import android.webkit.JavascriptInterface;

import com.lanravex.android.arc.util.AppLog;

class WebViewBridge {
	final RegDeviceGroupFragment fragment;
	
	WebViewBridge(RegDeviceGroupFragment fragment) {
		this.fragment = fragment;
	}
	
	@JavascriptInterface
	public void close() {
		
		fragment.i().f().a("regDeviceGroup", 1);
	}
	
	@JavascriptInterface
	public void selectedKey(String key, String value) {
		AppLog.debug(RegDeviceGroupFragment.LOG_TAG, "bridge >> selectedKey " + key + "(" + value + ")");
		
		fragment.groupSelectedListener.onGroupSelected(key, value);
		fragment.i().f().a("regDeviceGroup", 1);
	}
}
