/*
 * Receives callbacks from the core service and forwards each one to the application held by the
 * connector, mostly as direct calls. The permission result is handled differently: it is
 * rebroadcast locally to any receiver of the virtual display result action. After that, the
 * handler unbinds from the core service and drops the app's screen controller.
 */
package com.lanravex.android.arc;

import android.support.v4.content.LocalBroadcastManager;

import android.content.Intent;
import android.os.Bundle;

import com.lanravex.android.arc.core.CoreCallbackStub;
import com.lanravex.android.arc.core.bean.VdPermission;
import com.lanravex.android.arc.util.AppLog;

class CoreCallbackHandler extends CoreCallbackStub {

    final CoreServiceConnector manager;

    CoreCallbackHandler(CoreServiceConnector coreServiceConnector) {
        manager = coreServiceConnector;
    }

    /**
     * Pixel size changes are accepted and ignored.
     */
    @Override
    public void changedPixelSize(int width, int height, int baseWidth, int baseHeight) {

    }

    @Override
    public void remoteControlConnected() {
        manager.app.onRemoteControlConnected();
    }

    @Override
    public void rotate() {
        manager.app.sendCurrentRotation();
    }

    @Override
    public void shutdown() {
        manager.app.shutdown();
    }

    @Override
    public void resultVdPermission(boolean resultSuccess, VdPermission vdPermission) {

        AppLog.info(CoreServiceConnector.TAG, "resultVdPermission >> success:" + resultSuccess);

        Intent intent = new Intent("com.lanravex.android.arc.ACTION_LOCAL_VD_RESULT");
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", resultSuccess);
        bundle.putParcelable("bean", vdPermission);
        intent.putExtras(bundle);

        // The broadcast is sent before unbinding, so listeners still get the result even though
        // this connection is then torn down. Clearing screenController afterwards means later
        // checks on it see null.
        LocalBroadcastManager.getInstance(manager.app).sendBroadcast(intent);

        manager.unbindCoreService();
        manager.app.screenController = null;
    }

    @Override
    public void sendCreateModuleData(int evtCode, String type, String desc) {
        manager.app.dispatchCommand(evtCode, type, desc);
    }

    @Override
    public void shortCutMessage(int messageId) {

        // shortcuts are ignored while the screen is blocked
        if(!manager.app.isScreenBlocked()){
            manager.app.dispatchCommandId(messageId);
        }
    }

    @Override
    public void shortCutUrlMessage(int messageId, String url) {
        // Unlike shortCutMessage, URL shortcuts are not gated by the screen-block flag, and the
        // URL is wrapped as a one-element argument array.
        manager.app.handleRequestAction(messageId, new String[]{ url });
    }

    @Override
    public void startDirectScreenBlockUnblock(boolean isBlock) {
        manager.app.startScreenBlockActivity(isBlock);
    }

    @Override
    public void stopRemoteControl() {
        manager.app.onStopRemoteControl();
    }

}
