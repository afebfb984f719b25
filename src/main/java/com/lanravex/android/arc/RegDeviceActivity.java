/*
 * Hosts the device-registration fragments. onCreate loads the last lazy args if none are set, then
 * puts RegDeviceFragment under tag "fragment" on back stack entry "regDevice". A request code 1
 * result triggers that fragment's "regist" request or shows the returned message.
 */
package com.lanravex.android.arc;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.MessageUtil;

public class RegDeviceActivity extends Activity {
	private static final String LOG_TAG = RegDeviceActivity.class.getSimpleName();
	
	RemoteControlApp app;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		AppLog.debug(LOG_TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

		switch(requestCode) {
			case 1:
				if(resultCode == Activity.RESULT_OK) {
					// Only RESULT_OK is handled; an OK result without "result" true shows its
					// "message" extra in a dialog.
					if(intent.getBooleanExtra("result", false)) {
						Fragment fragment = getFragmentManager().findFragmentByTag("fragment");
						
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
		Fragment fragment = getFragmentManager().findFragmentByTag("fragment");
		
		AppLog.debug(LOG_TAG, "currentFragment:" + fragment);
		
		if(fragment instanceof RegDeviceFragment) {
			finish();
		} else if(fragment instanceof RegDeviceGroupFragment) {
			getFragmentManager().popBackStack("regDeviceGroup", FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
		
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "fragment").addToBackStack("regDevice").commit();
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
