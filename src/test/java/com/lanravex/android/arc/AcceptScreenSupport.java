package com.lanravex.android.arc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravex.android.arc.util.PreferenceUtil;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.web.WebServerStandIn;

/**
 * Shared set-up of the accept-screen tests: the web stand-in with its data, an "lg" device whose
 * system-signed core app (and its module folder) is installed as the data's version, and the
 * main-looper polling that the app's background requests need.
 */
final class AcceptScreenSupport {

    /** A self-signed certificate standing for the platform key (system apps and the core). */
    static final byte[] PLATFORM_CERT = Base64.decode("MIIBxzCCATCgAwIBAgIJAL1thwkaN/AhMA0GCSqGSIb3DQEBCwUAMBMxETAPBgNVBAMTCHBsYXRmb3JtMCAXDTI2MTIxNjAzNDEyN1oYDzIxMjYxMTIyMDM0MTI3WjATMREwDwYDVQQDEwhwbGF0Zm9ybTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAwP5XTEp3FtpwgOzH7FNdRwRSCqlEcQ9d4YFkgbvtQJsmbJ1E3Mk9JRMe+PQPMnDZlkExQmKq+bLr09ItklQb0SOtLhfxkjzN+tOIBh+KQ3FZIw045fGeQ3EH/P6SJqYdjVbYzOS6wCiR+6AWP0mOSYNP2ark57qIM+y3jfGo0nsCAwEAAaMhMB8wHQYDVR0OBBYEFHl6wb7MCdNmvuaW3IU7EjwvtLzfMA0GCSqGSIb3DQEBCwUAA4GBALSz81FVXqLdc+EDZEW70SxriUArkYsFJl8WH/a6J1QzFi0y2EeRy6kO4hA8l4fKDk6izsDGxlGcKK0ACsFaCfqvoT35F38uQ7jIstUWXtOxD+a/0wJ0K8zFKoAxTGoxFqISQHeCZNMewld6EI8hKa/pO+6wpCJiEBBEFEDdFXA9", Base64.DEFAULT);

    /**
     * The core package name for the default manufacturer; the unsupported-manufacturer test
     * expects the same prefix with a different suffix.
     */
    static final String CORE_PACKAGE = "com.lanravex.android.arc.core.lg";

    private AcceptScreenSupport() {
    }

    static WebServerStandIn startWeb(Context ctx) throws Exception {
        WebServerStandIn web = new WebServerStandIn();
        web.start();
        PreferenceUtil.putPreference(ctx, "webServerHostAndPort", web.getBaseUrl());
        PreferenceUtil.putPreference(ctx, "useMobileNetwork", true);
        // Every test that calls startWeb runs as this manufacturer unless it changes the
        // manufacturer afterwards.
        ShadowBuild.setManufacturer("LG");
        return web;
    }

    /**
     * Every package gets the same single signature, whatever its name. A null nativeLibraryDir
     * leaves the library path unset.
     */
    static PackageInfo installPackage(Context ctx, String name, int versionCode, int flags, File nativeLibraryDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.signatures = new Signature[] {new Signature(PLATFORM_CERT)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nativeLibraryDir = nativeLibraryDir == null ? null : nativeLibraryDir.getPath();
        shadowOf(ctx.getPackageManager()).installPackage(info);
        return info;
    }

    /** The platform package and the lg core app of the given version with its module folder. */
    static void installSignedCore(Context ctx, int versionCode) {
        installSignedCore(ctx, versionCode, CORE_PACKAGE);
    }

    static void installSignedCore(Context ctx, int versionCode, String corePackage) {
        // The platform package is installed as well, so the core and the platform carry the same
        // signature.
        installPackage(ctx, "android", 1, ApplicationInfo.FLAG_SYSTEM, null);
        // The module folder sits in the app's files dir and becomes the core's nativeLibraryDir;
        // mkdirs does no harm when the folder already exists.
        File module = new File(ctx.getFilesDir(), "core-lib");
        module.mkdirs();
        installPackage(ctx, corePackage, versionCode, ApplicationInfo.FLAG_SYSTEM, module);
    }

    /** Opens the accept screen and lets its start-up module check finish, which shows nothing. */
    static UserAcceptNumActivity openAcceptScreen() throws Exception {
        UserAcceptNumActivity activity = Robolectric.buildActivity(UserAcceptNumActivity.class).setup().get();
        // The log line that starts with "check result:" marks the end of the start-up check. Only
        // after it appears can the checks for no toast and no dialog mean anything.
        assertTrue(await(() -> ShadowLog.getLogsForTag("arc:m:AcceptNumberTask").stream()
                .anyMatch(log -> log.msg.startsWith("check result:"))));
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        return activity;
    }

    /** Presses the keypad's digit keys. */
    static void type(UserAcceptNumActivity activity, String digits) {
        // The key IDs are indexed by digit value.
        int[] keys = {ViewIds.key0, ViewIds.key1, ViewIds.key2, ViewIds.key3, ViewIds.key4,
                ViewIds.key5, ViewIds.key6, ViewIds.key7, ViewIds.key8, ViewIds.key9};
        for (char c : digits.toCharArray()) {
            // For example, '7' minus '0' gives 7 and presses key7. A character that is not a digit
            // gives an index outside 0 to 9 and throws ArrayIndexOutOfBoundsException.
            activity.findViewById(keys[c - '0']).performClick();
        }
    }

    /** Runs the main looper until the condition holds (background replies arrive there). */
    static boolean await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds. A timeout returns false instead of throwing, so callers wrap
        // the call in assertTrue.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idles before each check so that replies posted from background threads run before
            // the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The 20 ms pause gives background threads time to work, which allows roughly 500
            // rounds before the deadline.
            Thread.sleep(20);
        }
        return false;
    }

    static String toastText(Toast toast) {
        // A null toast gives null. Otherwise the text is read from the ViewIds.message view inside
        // the toast's custom view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(ViewIds.message)).getText().toString();
    }

    static String latestToastText() {
        return toastText(ShadowToast.getLatestToast());
    }
}
