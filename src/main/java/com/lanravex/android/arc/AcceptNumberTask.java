/*
 * Decides, before a number is submitted, whether the device's core app is usable. runCheck first
 * refreshes the local picture: the installed core, its native library directory, and whether the
 * server's core file already sits downloaded with a matching MD5. It then asks the web server
 * about this manufacturer's core, and check stores the reply's naming keys in the default
 * preferences and refreshes again so getCorePackageName follows them. Results leave only through
 * post as handler message 103, so the screen's thread must pass them to handleCheckResult. stop
 * marks the task stopped so that a late reply posts nothing.
 */
package com.lanravex.android.arc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.lanravex.android.arc.ui.AlertDialogBuilder;
import com.lanravex.android.arc.ui.DialogFactory;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.ByteUtils;
import com.lanravex.android.arc.util.HttpUtils;
import com.lanravex.android.arc.util.PackageUtil;
import com.lanravex.android.arc.util.PreferenceUtil;
import com.lanravex.android.arc.util.RemoteCommand;
import com.lanravex.android.arc.util.RequestListener;
import com.lanravex.android.arc.util.RequestResult;
import com.lanravex.android.arc.util.ResponseType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Core module check before a submit. It finds the core app (package
 * "com.lanravex.android.arc.&lt;prefix&gt;core.&lt;kind&gt;", kind = the separate core or the
 * manufacturer) and its module (the core's native library dir), asks the web server's
 * getMobileBinary.do (model "module") what core this manufacturer takes, and writes the names
 * CoreServiceConnector binds by (keyManufacturer, keySeparateCorePacageName, keyCoreTypePrefix).
 * The outcome goes to the handler as message 103 and back through {@link #handleCheckResult}
 * to the RemoteControlListener: from execute, prepareUpdateCheck while checking and
 * moduleResultNormal (go on) when nothing is to be done; a dialog (moduleResultShowAlertMessage)
 * to update, install or give up.
 */
public class AcceptNumberTask {

    static final String TAG = AcceptNumberTask.class.getSimpleName();

    /**
     * These are the result codes carried in message 103. handleCheckResult treats any code other
     * than OK, UPDATE, SAMSUNG_MAIN and NOT_SUPPORTED as it treats RESULT_FAILED.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_UPDATE = 1;
    static final int RESULT_NOT_SUPPORTED = 2;
    static final int RESULT_FAILED = 3;
    static final int RESULT_SAMSUNG_MAIN = 4;

    final RemoteControlApp app;
    final RemoteControlListener listener;
    final Handler handler;

    /**
     * Filled by refresh. coreApp is null when no package named by getCorePackageName is installed,
     * and coreModuleFile is null when that package has no native library directory on disk.
     */
    PackageInfo coreApp;
    File coreModuleFile;
    /**
     * The reply's mainBean from the last successful check; it stays null until then, so refresh
     * skips the download test and cancel takes the ConnectStateCallback branch.
     */
    JSONObject moduleInfo;
    boolean coreFileReady;
    String coreFilePath;

    /**
     * volatile because stop may run on another thread than the request's callbacks, which read it
     * through post.
     */
    private volatile boolean stopped;
    private HttpRequestBase request;
    /**
     * Set by start (false) or execute (true) before runCheck. It decides only whether a RESULT_OK
     * goes on to moduleResultNormal.
     */
    private boolean submit;

    public AcceptNumberTask(RemoteControlApp app, RemoteControlListener listener, Handler handler) {
        this.app = app;
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * The check as the screen opens: shows what the check asks for, submits nothing.
     */
    public void start() {
        submit = false;
        runCheck();
    }

    /**
     * Setting stopped makes post drop any result that still arrives, and aborting the request ends
     * the wait early. runCheck clears the flag, so the task can be started again.
     */
    public void stop() {
        stopped = true;
        if (request != null) {
            request.abort();
        }
    }

    /**
     * Looks up the core app and its module, and whether the server's core file was already
     * downloaded intact (coreFileReady, coreFilePath = its path).
     */
    public void refresh() {
        try {
            // The package name depends on the preferences that check writes, so a refresh after
            // check can find a different package than the one before it.
            coreApp = app.getPackageManager().getPackageInfo(getCorePackageName(app), 0);
        } catch (PackageManager.NameNotFoundException e) {
            coreApp = null;
        }
        coreModuleFile = findModuleFile(coreApp);

        // Reset first so that, without moduleInfo, no path from an earlier check survives.
        coreFileReady = false;
        coreFilePath = null;
        if (moduleInfo != null) {
            // The local copy is named "<md5>_<fileName>" in the app's files dir, for example md5
            // "ab12" and fileName "c.apk" give "ab12_c.apk". It counts as ready only when its
            // digest matches md5 ignoring case; a failed digest (null) never matches.
            File file = new File(app.getFilesDir(), moduleInfo.optString("md5") + "_" + moduleInfo.optString("fileName"));
            coreFilePath = file.getPath();
            coreFileReady = file.exists() && moduleInfo.optString("md5").equalsIgnoreCase(md5(file));
        }
        AppLog.debug(TAG, "core app:" + (coreApp == null ? null : coreApp.packageName) + " module:" + coreModuleFile
                + " downloaded:" + coreFileReady);
    }

    /**
     * The check that goes on (moduleResultNormal) when the core is in order: Connect submits the
     * number, the user list loads its list.
     */
    public void execute() {
        submit = true;
        // The listener hears of the check before any result can be posted.
        listener.prepareUpdateCheck();
        runCheck();
    }

    private void runCheck() {
        // Cleared here so that a task stopped earlier can run again. refresh runs before the
        // request so that coreApp and coreFilePath describe the device even if the reply fails.
        stopped = false;
        refresh();

        // In virtual-display mode no server check runs, and the result is an immediate RESULT_OK.
        if (app.isVirtualDisplay()) {
            post(RESULT_OK);
            return;
        }

        // Captured once so the callback compares the reply against the same lowercased
        // manufacturer that was sent.
        final String manufacturer = getManufacturer();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("os", "android"));
        params.add(new BasicNameValuePair("model", "module"));
        params.add(new BasicNameValuePair("version", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair("deviceModel", Build.MODEL));
        params.add(new BasicNameValuePair("manufacturers", manufacturer));

        // The request is kept so stop can abort it. Both outcomes end in post.
        request = HttpUtils.sendRequestWithTimeout(null, RemoteCommand.getMobleBinaryCore, ResponseType.JSON,
                app.getSettings().getWebServerHost(app) + "/external/getMobileBinary.do", params, true, 30000, "utf-8",
                new RequestListener() {
                    @Override
                    public void onSuccess(RequestResult result) {
                        // check runs inside the callback, so its preference writes and refresh
                        // finish before the code is posted.
                        post(check((JSONObject) result.data, manufacturer));
                    }

                    @Override
                    public void onError(RequestResult result) {
                        post(RESULT_FAILED);
                    }
                }, null);
    }

    /**
     * Behind the Install button of the "core not installed" dialog: installs the core file
     * already downloaded, else downloads it, or, when the server names no file, opens the store.
     */
    public void cancel() {
        // The pending check is stopped first so that its result cannot open a second dialog. A
        // non-empty fileName in the server's reply selects ConditionalActionCallback with that
        // name. An empty fileName, or no reply yet, selects ConnectStateCallback.
        stop();
        if (moduleInfo != null && moduleInfo.optString("fileName").length() > 0) {
            new ConditionalActionCallback(this, listener, moduleInfo.optString("fileName")).onConfirm();
        } else {
            new ConnectStateCallback(this, listener).onConfirm();
        }
    }

    /**
     * Maps the server reply to a result code. notSupportManufacturers is tested before success, so
     * that reply is not reported as a failure. A missing reply, a missing mainBean or any other
     * status gives RESULT_FAILED without touching the preferences.
     */
    private int check(JSONObject json, String manufacturer) {
        if (json == null) {
            return RESULT_FAILED;
        }
        String status = json.optString("result");
        if (status.equals("notSupportManufacturers")) {
            return RESULT_NOT_SUPPORTED;
        }
        JSONObject bean = json.optJSONObject("mainBean");
        if (!status.equals("success") || bean == null) {
            return RESULT_FAILED;
        }
        moduleInfo = bean;

        // The core for this manufacturer may be another kind's (a separate core package).
        String kind = bean.optString("manufacturers", manufacturer);
        // Example: manufacturer "x" with mainBean manufacturers "x" removes
        // keySeparateCorePacageName, so getCorePackageName falls back to keyManufacturer. A value
        // "y" is stored instead and takes precedence.
        SharedPreferences.Editor editor = PreferenceUtil.getDefaultPreferences(app).edit();
        editor.putString("keyManufacturer", manufacturer);
        if (kind.equals(manufacturer)) {
            editor.remove("keySeparateCorePacageName");
        } else {
            editor.putString("keySeparateCorePacageName", kind);
        }
        // An absent coreType stores "", which gives the unprefixed name
        // "com.lanravex.android.arc.core.<kind>".
        editor.putString("keyCoreTypePrefix", bean.optString("coreType", ""));
        editor.commit();
        // Looks the core up again under the names just written, so coreApp and coreFileReady match
        // this reply before the version test.
        refresh();

        // Only in integrated mode, for manufacturer "samsung" with no main package installed; this
        // ends the check before the version test.
        if (app.getSettings().isIntegrated() && manufacturer.equals("samsung")
                && PackageUtil.getApplicationInfo(app, app.getSettings().getMainPackageName()) == null) {
            return RESULT_SAMSUNG_MAIN;
        }
        // Only an installed core whose versionCode is below appVersionCode asks for an update. A
        // missing appVersionCode counts as 0, which no version is below.
        if (coreApp != null && coreApp.versionCode < bean.optInt("appVersionCode", 0)) {
            return RESULT_UPDATE;
        }
        return RESULT_OK;
    }

    /**
     * Nothing is sent once stop has run, so a closing screen gets no dialog. The code travels
     * boxed as the message's obj with what 103.
     */
    private void post(int code) {
        if (!stopped) {
            handler.obtainMessage(103, Integer.valueOf(code)).sendToTarget();
        }
    }

    /**
     * Message 103's code, on the screen's thread.
     */
    public void handleCheckResult(RemoteControlListener listener, int code) {
        AppLog.debug(TAG, "check result:" + code);
        if (code == RESULT_OK) {
            if (submit) {
                listener.moduleResultNormal();
            }
            return;
        }

        // The listener doubles as the Context the dialog is built on, so it must be a Context.
        Context ctx = (Context) listener;
        AlertDialogBuilder builder = DialogFactory.createAlertDialog(ctx);
        // Not cancelable, so the dialog ends only through one of its buttons.
        builder.setCancelable(false);
        if (code == RESULT_UPDATE) {
            builder.setTitle(ctx.getString(StringResources.re_install_core_title));
            builder.setMessage(ctx.getString(StringResources.re_install_core_message));
            builder.setPositiveButton(ctx.getString(StringResources.install),
                    new ConditionalActionCallback(this, listener, moduleInfo.optString("fileName")));
            builder.setNegativeButton(ctx.getString(android.R.string.cancel), new CancelActionCallback(this, listener));
        } else if (code == RESULT_SAMSUNG_MAIN) {
            builder.setMessage(ctx.getString(StringResources.install_or_update_samsung_main));
            builder.setPositiveButton(ctx.getString(StringResources.install), new IntActionCallback(this, listener, 4));
            builder.setNegativeButton(ctx.getString(android.R.string.cancel), new ResetActionCallback(this, listener));
        } else if (code == RESULT_NOT_SUPPORTED) {
            builder.setMessage(String.format(ctx.getString(StringResources.not_support_manufacturers), getManufacturer()));
            builder.setPositiveButton(ctx.getString(android.R.string.ok), new CloseActionCallback(this, listener));
        } else {
            builder.setMessage(ctx.getString(StringResources.mobule_check_error));
            builder.setPositiveButton(ctx.getString(android.R.string.ok), new RetryActionCallback(this, listener));
        }
        listener.moduleResultShowAlertMessage(builder);
    }

    /**
     * Locale.ROOT keeps the lowercasing the same whatever the user's language is.
     */
    static String getManufacturer() {
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    /**
     * The module is the core's nativeLibraryDir, and only when it exists as a directory. Any
     * missing link in the chain gives null.
     */
    private static File findModuleFile(PackageInfo core) {
        if (core == null || core.applicationInfo == null || core.applicationInfo.nativeLibraryDir == null) {
            return null;
        }
        File dir = new File(core.applicationInfo.nativeLibraryDir);
        return dir.isDirectory() ? dir : null;
    }

    /**
     * Hashes in 8192-byte blocks, so large core files are never read whole. Any failure is logged
     * and returns null, which refresh treats as a mismatch.
     */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) != -1) {
                md.update(buf, 0, read);
            }
            return ByteUtils.toHexString(md.digest());
        } catch (Exception e) {
            AppLog.error(TAG, e);
            return null;
        }
    }

    public static String getCoreTypePrefix(Context ctx) {
        return PreferenceUtil.getDefaultPreferences(ctx).getString("keyCoreTypePrefix", "");
    }

    /**
     * Example: no separate core, keyManufacturer "x" and prefix "" give
     * "com.lanravex.android.arc.core.x". Prefix "v" with separate core "y" gives
     * "com.lanravex.android.arc.vcore.y". Before any check has run, the device's own manufacturer
     * is used.
     */
    public static String getCorePackageName(Context ctx) {
        SharedPreferences pref = PreferenceUtil.getDefaultPreferences(ctx);
        String kind = pref.getString("keySeparateCorePacageName", null);
        if (kind == null) {
            kind = pref.getString("keyManufacturer", getManufacturer());
        }
        return String.format("com.lanravex.android.arc.%score.%s", getCoreTypePrefix(ctx), kind);
    }

    /**
     * The package's folder on external storage (Android/data/&lt;pkg&gt;/files), created when
     * missing.
     */
    public static File getPackageDir(Context ctx, String packageName) {
        // The path is built on the external storage root rather than the Context's own dirs, so it
        // can name another package's folder. It is returned whether or not mkdirs succeeded.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/files");
        dir.mkdirs();
        return dir;
    }

    public static File getExternalDataDir(Context ctx) {
        return getPackageDir(ctx, ctx.getPackageName());
    }

    public static void installFile(Context ctx, File file) {
        PackageUtil.installPackage(ctx, Uri.fromFile(file));
    }

    /**
     * The module path goes to the core as its "-n" argument.
     */
    public static void applyModule(RemoteControlApp app, File moduleFile) {
        app.setDeviceName(moduleFile.getPath());
    }

    /**
     * Like applyModule, for the module of the installed core app; moduleInfo is the server's
     * description of that core.
     */
    public static void loadNativeLibraryDir(RemoteControlApp app, JSONObject moduleInfo) {
        // A missing core package is only logged and leaves the device name unchanged; moduleInfo
        // appears only in that log line.
        File module = null;
        try {
            module = findModuleFile(app.getPackageManager().getPackageInfo(getCorePackageName(app), 0));
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error(TAG, "core app not installed for " + moduleInfo);
        }
        if (module != null) {
            applyModule(app, module);
        }
    }

    public static String getModelArg(Context ctx) {
        return Build.MODEL;
    }

    /**
     * The processor count the runtime reports at this moment, which can differ between calls.
     */
    public static int getCountArg(Context ctx) {
        return Runtime.getRuntime().availableProcessors();
    }
}
