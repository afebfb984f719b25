/*
 * Starts remote control for the given name through app.screenController once both it and its
 * coreService exist; otherwise it sends empty message 11 to app.handler instead.
 */
package com.lanravex.android.arc;

class DelayedConnectRunnable implements Runnable {
    final RemoteControlApp app;
    
    DelayedConnectRunnable(RemoteControlApp app, String name) {
      this.app = app;
      this.name = name;
    }

    private final String name;

    @Override
    public void run() {
      if (app.screenController != null
          && app.screenController.coreService != null) {

        app.screenController.startRemoteControl(app.buildCommandArgs(name));

      } else {
        app.handler.sendEmptyMessage(11);
      }
    }

  }
