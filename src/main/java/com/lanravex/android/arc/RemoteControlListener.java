package com.lanravex.android.arc;

import com.lanravex.android.arc.ui.AlertDialogBuilder;

/**
 * Receives the outcomes of the core module check; the confirm callbacks in this package report
 * through it.
 */
public interface RemoteControlListener
{
    void moduleResultNormal();

    void moduleResultFinish();

    void moduleResultShowAlertMessage(final AlertDialogBuilder builder);

    void installDownloadedApk(final String path, final String fileName);

    void prepareUpdateCheck();

    void moduleResultInstall(final int appType, final int storeType);
}
