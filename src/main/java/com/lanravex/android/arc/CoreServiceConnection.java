/*
 * Links the core service's binder to the connector. On connect, it wraps the binder as the core
 * interface, stores it on the connector and registers the connector's callback. On disconnect, it
 * clears the stored interface.
 */
package com.lanravex.android.arc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanravex.android.arc.core.CoreStub;
import com.lanravex.android.arc.util.AppLog;

class CoreServiceConnection implements ServiceConnection {

    final CoreServiceConnector manager;

    CoreServiceConnection(CoreServiceConnector coreServiceConnector) {
        manager = coreServiceConnector;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        manager.coreService = CoreStub.asInterface(service);

        try {
            manager.coreService.registerCallback(manager.callback);
        } catch (RemoteException e) {
            AppLog.error(CoreServiceConnector.TAG, e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // With coreService null, the connector's wrapper calls fail and fall into their catch
        // blocks.
        manager.coreService = null;
    }

}
