/*
 * Owns the link between the application and the core remote-control service. The constructor
 * chooses the service intent, bindCoreService starts and binds it, and CoreServiceConnection fills
 * in coreService and registers the callback handler once binding completes. Most remaining methods
 * are thin wrappers that forward one call to coreService, log or print any failure and return a
 * fallback value, so callers see no exception even before the service is connected.
 * unbindCoreService and stopCoreService unregister the callback before releasing the binding or
 * stopping the service.
 */
package com.lanravex.android.arc;

import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Build;
import android.os.RemoteException;

import com.lanravex.android.arc.core.ICore;
import com.lanravex.android.arc.core.ICoreCallback;
import com.lanravex.android.arc.core.bean.VdPermission;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.PreferenceUtil;

@SuppressWarnings("static-access")
public class CoreServiceConnector {

    final static String TAG = CoreServiceConnector.class.getSimpleName();

    RemoteControlApp app;
    /**
     * This is created during field initialization, so it exists before binding, and the same
     * instance is later registered and unregistered.
     */
    ICoreCallback callback = new CoreCallbackHandler(this);
    ICore coreService;
    Intent serviceIntent;

    public CoreServiceConnector(RemoteControlApp application) {
        app = application;

        // The intent is picked in this order: virtual display mode or an integrated build targets
        // the app's own service class. Otherwise an action string is built from the core type
        // prefix and either the separate-core package preference or the manufacturer. If the
        // keyManufacturer preference is missing outside virtual display mode, serviceIntent stays
        // null.
        if (application.isVirtualDisplay()) {
            AppLog.debug(TAG, "local core service  >>>>>> " + app.getServiceClass());
            serviceIntent = new Intent(application, app.getServiceClass());

        } else {
            String manufacturer = PreferenceUtil.getDefaultPreferences(application).getString("keyManufacturer", null);

            if (manufacturer != null) {
                if (application.getSettings().isIntegrated()) {
                    AppLog.debug(TAG, "????????????????");
                    serviceIntent = new Intent(application, app.getServiceClass());

                } else {
                    String extAppSeparateCore = PreferenceUtil.getDefaultPreferences(application).getString("keySeparateCorePacageName", null);

                    if (extAppSeparateCore != null)
                        serviceIntent = new Intent(String.format("com.lanravex.android.arc.%score.%s.CoreService", AcceptNumberTask.getCoreTypePrefix(application), extAppSeparateCore));
                    else
                        serviceIntent = new Intent(String.format("com.lanravex.android.arc.%score.%s.CoreService", AcceptNumberTask.getCoreTypePrefix(application), manufacturer));

                    // From Lollipop on, service intents must be explicit, so the implicit action
                    // is pinned to the core package.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        String packageName = AcceptNumberTask.getCorePackageName(application);
                        AppLog.info(TAG, "intent core package name >>>>>>>>>>>>>> " + packageName);

                        serviceIntent.setPackage(packageName);
                    }
                }
                AppLog.debug(TAG, "call service action >>>>>> " + serviceIntent.getAction());

                // These extras are attached only in the manufacturer branch, not to the virtual
                // display intent.
                serviceIntent.putExtra("isIntegration", application.getSettings().isIntegrated());
                serviceIntent.putExtra("callingPackageName", application.getPackageName());
                serviceIntent.putExtra("isBuildExecutable", application.getSettings().isBuildExecutable());
            }
        }
    }

    /**
     * Java runs field initializers before the constructor body, so this connection exists even
     * though it is declared after the constructor.
     */
    private ServiceConnection serviceConnection = new CoreServiceConnection(this);

    public void startRemoteControl(String[] args) {

        try {
            coreService.startRemoteControl(args);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRemoteControl() {
        try {
            coreService.stopRemoteControl();
        } catch (Exception e) {
            e.printStackTrace();
            // If stopping through the service fails, the fallback is to force the app to shut
            // down.
            app.forceShutdown();
        }
    }

    public void bindCoreService() {
        app.startService(serviceIntent);
        // Flags of 0 omit BIND_AUTO_CREATE, so the binding relies on the startService call above
        // having created the service.
        app.bindService(serviceIntent, serviceConnection, 0);
    }

    public void unbindCoreService() {

        // The callback is unregistered before unbinding so the service stops calling into this
        // process.
        try {
            coreService.unregisterCallback(callback);
        } catch (RemoteException e) {
            AppLog.error(TAG, e);
        }

        app.unbindService(serviceConnection);
    }

    public void stopCoreService(){
        try {
            // This unregisters without unbinding, and the service is then stopped by its intent.
            coreService.unregisterCallback(callback);

        } catch (Exception e) {
            e.printStackTrace();
        }

        app.stopService(serviceIntent);
    }

    public void stopCore(){
        try {
            coreService.stop();

        } catch (Exception e) {
            AppLog.debug(TAG,"closed Core Service !!!!");
        }
    }

    public boolean isRunning(){
        try {
            return coreService.isRunning();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // False is also returned when coreService is null or the call fails.
        return false;
    }

    public void setAgreementWaitFlag(boolean flag, Rect rect){
        try {
            coreService.setAgreementWaitFlag(flag, rect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void changeScreenStatusRef(int screenStatus){
        try {
            coreService.changeScreenStatusRef(screenStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changedScreenStatus(int screenStatus){

        try {
            coreService.changedScreenStatus(screenStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reConnectClients(String sessionName) {

        try {
            coreService.reConnectClients(sessionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPixelSize(int width, int height, int eachRot, int totalRot) {
        try {
            coreService.setPixelSize(width, height, eachRot, totalRot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean controlDestroy(String sid) {

        try {
            coreService.controlDestroy(sid);

            // True means only that the call returned without throwing.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void grantVdPermission(VdPermission vdPermission) {

        try {
            coreService.grantVdPermission(vdPermission);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void rotate(int totalRot) {

        try {
            coreService.rotate(totalRot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDeviceLogs(String[] pkgs, int maxCount) {

        try {
            return coreService.getDeviceLogs(pkgs, maxCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getEventMessageStatus() {

        try {
            return coreService.getEventMessageStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

}
