package com.lanravex.android.arc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.MessageUtil;

public class RegDeviceActivity extends a.a.a.a.p {
	private static final String LOG_TAG = RegDeviceActivity.class.getSimpleName();
	
	RemoteControlApp app;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		AppLog.debug(LOG_TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

		switch(requestCode) {
			case 1:
				if(resultCode == Activity.RESULT_OK) {
					if(intent.getBooleanExtra("result", false)) {
						a.a.a.a.m fragment = this.f().a("fragment");
						
						if(fragment instanceof RegDeviceFragment) {
							((RegDeviceFragment)fragment).sendRequest("regist");
						}
					} else{
						MessageUtil.showDialog(this, intent.getStringExtra("message"));
					}
				}
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		a.a.a.a.m fragment = this.f().a("fragment");
		
		AppLog.debug(LOG_TAG, "currentFragment:" + fragment);
		
		if(fragment instanceof RegDeviceFragment) {
			finish();
		} else if(fragment instanceof RegDeviceGroupFragment) {
			this.f().a("regDeviceGroup", 1);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(LayoutIds.reg_device_main);
		
		app = ((RemoteControlApp)getApplicationContext());
		
		if(app.getLazyArgs() == null) {
			app.loadLastLazyArgs(this);
		}
		
		final RegDeviceFragment fragment = new RegDeviceFragment();
		
		this.f().a().b(android.R.id.content, fragment, "fragment").a("regDevice").a();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
		}
		
		return result;
	}
}
