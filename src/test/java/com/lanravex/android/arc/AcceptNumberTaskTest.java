package com.lanravex.android.arc;

import static com.lanravex.android.arc.AcceptScreenSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanravex.android.arc.util.PreferenceUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import stubs.web.WebServerStandIn;

/**
 * J3: the core module check that runs when the accept screen opens and before each submit.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptNumberTaskTest {

    private Application app;
    private WebServerStandIn web;
    private UserAcceptNumActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        web = AcceptScreenSupport.startWeb(app);
        // Only the platform package is installed here; a test that needs the core adds it itself
        // through installSignedCore.
        AcceptScreenSupport.installPackage(app, "android", 1, android.content.pm.ApplicationInfo.FLAG_SYSTEM, null);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /** Opens the screen and returns the dialog its start-up module check ends in. */
    private AlertDialog openAndAwaitDialog() throws Exception {
        // setup takes the activity through create, start and resume, and that sequence starts the
        // module check.
        activity = Robolectric.buildActivity(UserAcceptNumActivity.class).setup().get();
        return awaitDialog();
    }

    private AlertDialog awaitDialog() throws Exception {
        // Skips the activity's updateDialog, so the wait ends only when some other dialog is
        // showing. It fails after await's 10-second limit.
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != activity.updateDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void missingCoreIsDownloadedFromTheServerAndInstalled() throws Exception {
        // No core is installed here, yet the start-up check shows nothing; the missing-core dialog
        // appears only after connect is pressed.
        activity = AcceptScreenSupport.openAcceptScreen();
        activity.findViewById(ViewIds.connectBtn).performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals(activity.getString(StringResources.not_installed_core_app), String.valueOf(shadowOf(dialog).getMessage()));
        SharedPreferences pref = PreferenceUtil.getDefaultPreferences(app);
        // The check stores the lower-cased form of the manufacturer that startWeb set, and stores
        // no separate core package name.
        assertEquals("lg", pref.getString("keyManufacturer", null));
        assertNull(pref.getString("keySeparateCorePacageName", null));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Accepting downloads the core and finishes the screen; the next started activity is the
        // package-install intent with the APK MIME type.
        assertTrue(await(() -> activity.isFinishing()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File installed = new File(install.getData().getPath());
        assertEquals("arc_core_lg.apk", installed.getName());
        assertArrayEquals(Files.readAllBytes(new File(web.getDataDir(), "mobile_binary/android/lg/arc_core_lg.apk").toPath()),
                Files.readAllBytes(installed.toPath()));
        assertTrue(pref.getBoolean("installedMonitorCorePackage", false));
    }

    @Test
    public void olderCoreAsksForTheUpdateAndDecliningCloses() throws Exception {
        // The core is installed at version 1, which counts as older, so the screen asks for a
        // reinstall as soon as it opens.
        AcceptScreenSupport.installSignedCore(app, 1);
        AlertDialog dialog = openAndAwaitDialog();
        assertEquals(activity.getString(StringResources.re_install_core_message), String.valueOf(shadowOf(dialog).getMessage()));

        // Declining the reinstall only closes the screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertTrue(await(() -> activity.isFinishing()));
    }

    @Test
    public void unlistedManufacturerIsNotSupported() throws Exception {
        // The manufacturer is set after startWeb to a name the check does not list. Both the
        // message argument and the core package suffix come out as its lower-cased form.
        ShadowBuild.setManufacturer("Acme");
        AlertDialog dialog = openAndAwaitDialog();

        assertEquals(String.format(activity.getString(StringResources.not_support_manufacturers), "acme"),
                String.valueOf(shadowOf(dialog).getMessage()));
        assertEquals("com.lanravex.android.arc.core.acme", AcceptNumberTask.getCorePackageName(app));
    }
}
