/*
 * Holds a per-app flag that loadIcon sets so run knows whether the icon was rendered anew or
 * defaulted.
 */
package com.lanravex.android.arc.locker.transfer;

class ScanState {

    boolean iconLoaded = false;
    final AppListLoader owner;
    
    ScanState(AppListLoader owner) {
        this.owner = owner;
    }
}
