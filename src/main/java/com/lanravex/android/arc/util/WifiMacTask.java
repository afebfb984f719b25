/*
 * Polls WifiManager about once per second, switching Wi-Fi on if it is off. It stops when it gets
 * non-null connection info, when the owner's timeout passes, or when keepWaiting is cleared. The
 * address is stored on the owner and handed to the callback from onPostExecute on the main thread.
 */
package com.lanravex.android.arc.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

/**
 * wifimanager 를 사용하여 Mac Address 를 알아낸다.
 */
class WifiMacTask extends AsyncTask<Void, Void, Boolean> {
    final WifiMacFetcher owner;
    
    WifiMacTask(WifiMacFetcher owner) {
        this.owner = owner;
    }
    
	@Override
	protected Boolean doInBackground(Void... params) {
		return queryMac(params);
	}

    protected Boolean queryMac(Void... params) {
		WifiManager wifiManager = (WifiManager) owner.context.getSystemService(Context.WIFI_SERVICE);

		AppLog.debug(WifiMacFetcher.TAG, "wifiManager >> " + wifiManager);
		
		if (wifiManager != null)
		{
			// Records the starting Wi-Fi state so the finally block can switch Wi-Fi back off if
			// this task turned it on.
			owner.wifiWasEnabled = wifiManager.isWifiEnabled();
			
			int totalWaitMillis = 0;
			
			try {
				// Each pass either enables Wi-Fi or reads connection info, then sleeps 1000 ms.
				// With the 30,000 ms default, the timeout fires once the count reaches 31,000,
				// after 31 sleeps.
				while (owner.keepWaiting) {
					// 타임아웃 걸린다.
					if (totalWaitMillis > owner.timeoutMillis) {
						return false;
					}
					
					if (false == wifiManager.isWifiEnabled())
						wifiManager.setWifiEnabled(true);		
					else {
						WifiInfo info = wifiManager.getConnectionInfo();
						AppLog.debug(WifiMacFetcher.TAG, "wifi connect info >> " + info);
						if (info != null) {
							// success
							owner.macAddress = info.getMacAddress();
							return true;
						}
					}
					
					AppLog.debug(WifiMacFetcher.TAG, "[wifi catcher] wait...");
					Thread.sleep(1000);
					totalWaitMillis += 1000;
				}
			} catch (Exception e) {
				AppLog.error(WifiMacFetcher.TAG, e);
			} finally {
				// Runs on success, timeout and stop alike. Because keepWaiting stays false
				// afterwards, calling startFetch again on the same owner skips the loop and
				// reports failure.
				owner.keepWaiting = false;
				// reset wifi state, whether the fetch succeeded, timed out or was stopped
				if (false == owner.wifiWasEnabled)
					wifiManager.setWifiEnabled(false);
			}
		}
		
		return false;
    }  
    
    /**
     * True calls onMacAddress with the stored address; false calls onFailure.
     */
    protected void deliverResult(Boolean result) {
    	if (result)
    		owner.callback.onMacAddress(owner.macAddress);
    	else
    		owner.callback.onFailure();
    }

    @Override
    protected void onPostExecute(Boolean result) {
    	deliverResult(result);
    }	
    
}
