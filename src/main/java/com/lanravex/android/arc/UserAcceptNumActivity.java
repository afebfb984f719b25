/*
 * Lets a user type an accept number on an on-screen keypad, looks that number up on the web server
 * and, once license, work-hour, network and device checks pass, starts a remote control request or
 * session. Network replies and delayed events all come back through the handler and are dispatched
 * in handleMessage: a lookup reply goes to handleUserInfo, then startNextStep and
 * proceedToConnect, which either shows the agreement fragment or calls connect. A start reply goes
 * to checkUsageAccess, then handleControlWait, which starts the session. The module-check
 * callbacks (prepareUpdateCheck, moduleResultNormal, moduleResultInstall, moduleResultFinish)
 * drive the update dialog, and moduleResultNormal leads into submitAcceptNum. The fields
 * controlInfo, agreementText, requiredRequestInfo and isDirectConsult are filled by a lookup and
 * read by the later steps, so those steps depend on a lookup having run first.
 */
package com.lanravex.android.arc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravex.android.arc.core.request.RequestSender;
import com.lanravex.android.arc.core.model.ArcRequestBean;
import com.lanravex.android.arc.core.bean.VdPermission;
import com.lanravex.android.arc.ui.AlertDialogBuilder;
import com.lanravex.android.arc.ui.DialogFactory;
import com.lanravex.android.arc.ui.LoadingDialog;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.BraceUtils;
import com.lanravex.android.arc.util.FileUtils;
import com.lanravex.android.arc.util.HttpUtils;
import com.lanravex.android.arc.util.PackageUtil;
import com.lanravex.android.arc.util.PreferenceUtil;
import com.lanravex.android.arc.util.RemoteCommand;
import com.lanravex.android.arc.util.RequestResult;
import com.lanravex.android.arc.util.ResponseType;
import com.lanravex.android.arc.util.SignatureVerifier;
import com.lanravex.android.arc.util.SystemInfo;
import com.lanravex.android.arc.util.UsageAccessUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAcceptNumActivity extends Activity implements
        RemoteControlListener,
        RemoteConnectListener
{

    /**
     * Used as the log tag and also stored on controlInfo as its tag before the virtual-display
     * core service starts in proceedToConnect.
     */
    static final String logTag = UserAcceptNumActivity.class.getSimpleName();
    TextView statusText;
    ProgressBar loadingProgress;
    LoadingDialog connectingDialog;
    LoadingDialog updateDialog;
    EditText acceptNumInput;
    Button key0Button, key1Button, key2Button, key3Button, key4Button;
    Button key5Button, key6Button, key7Button, key8Button, key9Button;
    ImageView keyBackButton, logoImage, moreButton;
    Button connectButton;
    String agreementText;
    /**
     * Set with agreementText from the top level of the lookup reply and passed to the agreement
     * fragment under the key "isRequiredRequestInfo".
     */
    boolean requiredRequestInfo;
    /**
     * True from the moment handleControlWait starts a session until resetInputState runs; while it
     * is true onBackPressed ignores the back key.
     */
    boolean processing;
    /**
     * Reset to false at the start of each lookup; when the reply sets it true, proceedToConnect
     * skips the agreement fragment and connects directly.
     */
    boolean isDirectConsult = false;
    /**
     * Read only on the integrated-manufacturer path of proceedToConnect; startNextStep and the
     * request-code-2 result overwrite it before that path runs.
     */
    boolean showAgreementDialog = true;

    /**
     * Created on the first server download and then reused, so its cancel listener and style are
     * set again on each use.
     */
    ProgressDialog progressDialog;

    RemoteControlApp app;
    InputMethodManager inputMethodManager;
    ConnectivityManager connectivityManager;
    Context context;
    Handler handler;
    /**
     * Stays null until handleUserInfo builds it from a successful lookup; each new lookup replaces
     * it with a fresh bean.
     */
    ArcRequestBean controlInfo;
    /**
     * Its refresh call fills coreApp and coreModuleFile, which submitAcceptNum checks, and its
     * moduleInfo JSON supplies the md5, fileName and manufacturers values used for downloads.
     */
    AcceptNumberTask installer;
    ApkDownloader downloader;
    /**
     * Holds the last toast from showToast so the next call can cancel it before showing a new one.
     */
    Toast toast;
    FrameLayout rootLayout;
    BroadcastReceiver connectionReceiver;
    UserAcceptVdReceiver localVdReceiver;

    /**
     * The two decoded backgrounds are kept as fields only so onDestroy can detach them and recycle
     * their bitmaps.
     */
    BitmapDrawable portraitBackground;
    BitmapDrawable landscapeBackground;

    /**
     * Cleared at the start of checkUsageAccess; when it is set on a request-code-3 result,
     * onActivityResult hands it to handleControlWait once.
     */
    JSONObject pendingJson;

    /**
     * Builds a centered long toast from the configured toast layout, or the default layout when no
     * layout config or toast layout is set, and renders msg as HTML. The caller must store the
     * returned toast and pass it back next time, since that is the only way the earlier one gets
     * cancelled.
     */
    static Toast showToast(Context ctx, String msg, Toast curToast) {
        RemoteControlApp app = ((RemoteControlApp) ctx.getApplicationContext());

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = null;
        if (app.getSettings().getLayoutConfig() != null
                && app.getSettings().getLayoutConfig().toastLayout != null) {
            layout = inflater.inflate(app.getSettings().getLayoutConfig().toastLayout.layoutResId, null);
        } else {
            layout = inflater.inflate(LayoutIds.default_t_message, null);
        }

        ((ImageView) layout.findViewById(ViewIds.imageView)).setImageResource(app.getToastIconRes());
        ((TextView) layout.findViewById(ViewIds.message)).setText(Html.fromHtml(msg));

        // A null curToast is allowed and simply skips the cancel, as moduleResultInstall does when
        // it passes null.
        if (curToast != null) {
            curToast.cancel();
        }

        Toast toast = new Toast(ctx);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();

        return toast;
    }

    /**
     * Every message first dismisses the connecting dialog unless the activity is finishing, so
     * each reply or delayed event ends the searching state. Any exception in the dispatch below,
     * such as a cast failure on an unexpected obj, is only logged.
     */
    void handleMessage(Message msg) {
        if (!isFinishing()) {
            connectingDialog.dismiss();
        }

        try {

            // A reply of this kind carries a RequestResult: a getControlList result goes to
            // handleUserInfo, and a preProcRemoteStart result goes to checkUsageAccess. Results
            // with any other action are ignored.
            if (msg.what == 10563875) {
                RequestResult result = (RequestResult) msg.obj;
                if (result.action == RemoteCommand.getControlList) {
                    handleUserInfo((JSONObject) result.data);
                } else if (result.action == RemoteCommand.preProcRemoteStart) {
                    checkUsageAccess((JSONObject) result.data);
                }

            } else if (msg.what == 10563876) {
                // A failure logs the action; only a failed preProcRemoteStart unlocks the input,
                // so a failed lookup leaves the fields as they are.
                RequestResult result = (RequestResult) msg.obj;
                if (result.action == RemoteCommand.preProcRemoteStart) {
                    resetInputState();
                }

                AppLog.error(logTag, "[http] request failed. :" + result.action);
            } else if (msg.what == 104) {
                // Code 104 is the message that handleControlWait posts 30000 ms after starting a
                // session; it unlocks the input so the user can try again.
                resetInputState();
            } else if (msg.what == 102) {
                // obj is a two-element array of a user-action string and a bean. "RUNNING" shows
                // the busy message; otherwise a non-null bean connects at once, and a null bean
                // runs a new lookup with the trimmed input text.
                Object[] objs = (Object[]) msg.obj;
                String userAction = (String) objs[0];
                ArcRequestBean controlInfo = (ArcRequestBean) objs[1];

                if (userAction != null && userAction.equals("RUNNING")) {
                    showMessage(getString(StringResources.of_remote_control),
                            getString(StringResources.of_remote_control_msg));
                } else {
                    if (controlInfo != null) {
                        connect(controlInfo);
                    } else {
                        requestUserInfo(acceptNumInput.getText().toString().trim());
                    }
                }
            } else if (msg.what == 103) {
                // obj is an Integer action passed on to installer.handleCheckResult.
                int action = (Integer) msg.obj;
                // Any exception from the unboxing or from handleCheckResult falls to the catch
                // below and is only logged.
                installer.handleCheckResult(this, action);
            }
        } catch (Exception e) {
            AppLog.error(logTag, e);
        }
    }

    /**
     * When the settings report that a session is running, the decision is left to
     * UserAcceptResultCallback after an "ISRUNNING" request, and controlInfo travels with it.
     * Otherwise the signature check must pass before connect runs. submitAcceptNum calls this only
     * on the running branch, passing null.
     */
    void checkRunningAndConnect(final ArcRequestBean controlInfo) {
        if (app.getSettings().isRunning()) {
            RequestSender.send("ISRUNNING", new UserAcceptResultCallback(this, controlInfo));
        } else {
            if (!checkSignature()) {
                return;
            }
            connect(controlInfo);
        }
    }

    /**
     * Decides whether a usage-access prompt must come before handleControlWait, from the reply's
     * isLockApplication flag, the saved "do not show" preference and the current grant.
     */
    private void checkUsageAccess(JSONObject json) {

        // Cleared first so that a JSON from an earlier attempt can never be replayed by
        // onActivityResult.
        pendingJson = null;
        boolean isLockApplication = false;
        try {
            // A missing or non-boolean key is logged and leaves the flag false, which sends the
            // flow straight to handleControlWait.
            isLockApplication = json.getBoolean("isLockApplication");
        } catch (JSONException e) {
            AppLog.error(logTag, e);
        }

        SharedPreferences pref = PreferenceUtil.getDefaultPreferences(context);
        boolean doNotShowUsageAccess = pref.getBoolean("doNotShowUsageAccessSettings", false);
        boolean isGrantedUsageAccessSettings = UsageAccessUtil.hasUsageAccess(context);


        AppLog.debug(logTag, "usage access settings values >>"
                + " isLockApplication[" + isLockApplication + "]"
                + " doNotShowUsageAccess[" + doNotShowUsageAccess + "]"
                + " isGrantedUsageAccessSettings[" + isGrantedUsageAccessSettings + "]");

        // Any one of the three conditions is enough to go on. Example: lock on, access not granted
        // and the preference unset makes all three false, so the dialog is shown instead.
        if (!isLockApplication
                || UsageAccessUtil.hasUsageAccess(context)
                || doNotShowUsageAccess){
            handleControlWait(json);
        } else {
            LinearLayout llayout = new LinearLayout(context);
            llayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final CheckBox checkBox = new CheckBox(context);
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox.setText(StringResources.useracceptnum_dont_show_again);
            llayout.addView(checkBox);

            String appName = getString(StringResources.app_name);
            // Not cancelable, so the flow continues only through one of the two buttons; both
            // listeners receive the JSON and the checkbox so they can resume and store the choice.
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(StringResources.settings_granted_alert_usage_access_title)
                    .setMessage(String.format(getString(StringResources.settings_granted_alert_usage_access_msg),
                            appName, getString(StringResources.app_name)))
                    .setPositiveButton(
                            StringResources.settings_granted_usage_access_positive,
                            new UsageAccessOpenListener(this, json, checkBox))
                    .setNegativeButton(android.R.string.cancel, new UsageAccessDeclineListener(this, checkBox, json))
                    .setView(llayout)
                    .create()
                    .show();
        }
    }

    /**
     * Locks the input and button, swaps the status text for the progress bar and hides the soft
     * keyboard before starting the remote request with the shared handler. The returned request is
     * bound to the connecting dialog's reset listener so that it can be aborted there;
     * resetInputState is the reverse of the first four steps.
     */
    private void connect(ArcRequestBean controlInfo) {
        acceptNumInput.setEnabled(false);
        connectButton.setEnabled(false);
        statusText.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        inputMethodManager.hideSoftInputFromWindow(acceptNumInput.getApplicationWindowToken(), 0);
        HttpRequestBase request = app.startRemoteRequest(handler, controlInfo);
        connectingDialog.setResetListener(new AbortRequestListener(this, request));
    }

    /**
     * The token "backspace" removes the last character and any other string is appended. Example:
     * the text "123" becomes "12" with the cursor at 2; on empty text backspace does nothing.
     */
    void onKeyInput(String s) {
        if (s.equals("backspace")) {
            int len = acceptNumInput.getText().length();
            if (len > 0) {
                acceptNumInput.setText(acceptNumInput.getText().subSequence(0, len - 1));
                // Puts the cursor back at the end, since replacing the text with setText moves it.
                acceptNumInput.setSelection(len - 1);
            }
        } else {
            acceptNumInput.append(s);
        }
    }

    /**
     * When isControlWait is false, shows a no-user message, or the duplicate-wait message when
     * that flag is present and true, and unlocks the input. Otherwise it copies the lock,
     * satisfaction and relay values onto the app and settings and starts the session. Any missing
     * key is logged and stops the step where it fails.
     */
    void handleControlWait(JSONObject json) {
        try {
            if (!json.getBoolean("isControlWait")) {
                String title = getString(StringResources.empty_user);
                String msg = getString(StringResources.empty_user_try_again);
                if (!json.isNull("duplicateControlWaitSystemId") && json.getBoolean("duplicateControlWaitSystemId")) {
                    msg = getString(StringResources.duplicate_control_wait_systemid);
                }
                showMessage(title, msg);
                resetInputState();
            } else {
                // The wait system id is passed through BraceUtils.stripBraces before it is used as
                // the session id.
                String controlWaitSystemId = BraceUtils.stripBraces(json.getString("controlWaitSystemId"));
                boolean isLockApplication = json.getBoolean("isLockApplication");
                boolean isSatisfaction = json.getBoolean("isSatisfaction");

                // These flags live on the shared app object, and silent is forced to false for a
                // session started from this screen.
                app.lockApplication = isLockApplication;
                app.satisfactionEnabled = isSatisfaction;
                app.silent = false;

                if (isLockApplication) {
                    // The list is passed on as the JSON text of the value, so an array arrives as
                    // its string form.
                    String otherwise = json.get("lockAppOtherwiseList").toString();
                    AppLog.debug(logTag, "lockAppOtherwiseList json ==>> " + otherwise);
                    app.lockAppLoader.setOtherwiseList(otherwise);
                }

                // Relay host and port are stored in settings before startRemoteSession is called,
                // so they are in place when the session starts.
                String relayServerHost = json.getString("relayServerHost");
                int relayServerPort = json.getInt("relayServerPort");
                app.getSettings().setRelayServerHost(relayServerHost);
                app.getSettings().setRelayServerPort(relayServerPort);
                // 원격 컨트롤 세션을 시작
                app.startRemoteSession(controlWaitSystemId);
                // Back is blocked from here on; the delayed 104 unlocks the input after 30 seconds
                // unless onDestroy removes it first.
                processing = true;
                handler.sendEmptyMessageDelayed(104, 30000);
            }
        } catch (Exception e) {
            AppLog.error(logTag, e);
        }
    }

    /**
     * checkNetwork false skips the mobile-data prompt. moduleResultNormal passes true.
     */
    void submitAcceptNum(boolean checkNetwork) {
        // Refreshed on each submit so that the core-app check below sees the current install
        // state.
        installer.refresh();

        // Outside virtual display, both the core app and the module file are required; if either
        // is missing the user gets an install prompt and no lookup is made.
        if (!app.isVirtualDisplay() && (installer.coreApp == null || installer.coreModuleFile == null)) {
            AlertDialogBuilder builder = DialogFactory.createAlertDialog(this);
            builder.setTitle(getString(StringResources.message));
            builder.setMessage(getString(StringResources.not_installed_core_app));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(StringResources.install), new CancelRequestListener(this));
            builder.setNegativeButton(getString(android.R.string.no), null);
            builder.show();
        } else {
            String acceptNum = acceptNumInput.getText().toString();
            // The text is not trimmed here, unlike the lookup started from message 102.
            if (acceptNum.length() == 0) {
                toast = showToast(this, getString(StringResources.enter_accept_number), toast);
            } else {
                // checkMobileNetwork returns true only when it shows its prompt, and in that case
                // this call goes no further.
                if (!checkNetwork || !checkMobileNetwork()) {
                    // The device name is set only once: virtual display uses a fixed path, and
                    // other devices apply the core module file.
                    if (app.deviceName == null) {
                        if (app.isVirtualDisplay()) {
                            app.setDeviceName("/virtual_display");
                        } else {
                            AcceptNumberTask.applyModule(app, installer.coreModuleFile);
                        }
                    }

                    // When no session is running, the signature check must pass before the lookup;
                    // otherwise checkRunningAndConnect(null) decides.
                    if (!app.getSettings().isRunning()) {
                        if (checkSignature()) {
                            requestUserInfo(acceptNum);
                        }
                    } else {
                        checkRunningAndConnect(null);
                    }
                }
            }
        }

    }

    /**
     * A null title is left off the dialog, which is how showError shows a message with no title.
     */
    private void showMessage(String title, String msg) {
        AlertDialogBuilder builder = DialogFactory.createAlertDialog(this);

        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        builder.setPositiveButton(getString(android.R.string.ok), null);
        builder.show();
    }

    private void showError(String msg) {
        showMessage(null, msg);
    }

    /**
     * The checks run in a fixed order and each failure shows a message and stops: denied network,
     * no user data, holiday, outside work time, expired license, then the mobile pack being
     * disabled. Only when all pass are controlInfo and the agreement values filled and
     * startNextStep called.
     */
    private void handleUserInfo(JSONObject resultJson) {
        isDirectConsult = false;

        try {
            // Blocks only when the settings deny the current network and the reply has a non-null
            // deniedAccessNetworkType; the value of that key is not read.
            if (app.getSettings().isDeniedNetwork(this) && !resultJson.isNull("deniedAccessNetworkType")) {
                final String errorTitle = getString(StringResources.access_network_type_error_title);
                final String errorMsg = getString(StringResources.access_network_type_error_message);
                showMessage(errorTitle, errorMsg);
                return;
            }
            if (resultJson.isNull("data")) {
                showMessage(getString(StringResources.empty_user), getString(StringResources.enter_accept_number_empty_user));
                // The input is cleared so the user can enter a different number.
                acceptNumInput.setText(null);
                return;
            } else {
                AppLog.debug(logTag, "json ==> " + resultJson.toString());
                // Left false from the reset above when the key is absent or null.
                if (!resultJson.isNull("isDirectConsult")) {
                    isDirectConsult = resultJson.getBoolean("isDirectConsult");
                }

                if (!resultJson.isNull("workTimeStatus")) {
                    JSONObject workTimeStatus = resultJson.getJSONObject("workTimeStatus");
                    if (workTimeStatus.getBoolean("holiday")) {
                        showMessage( getString(StringResources.work_time_closed), getString(StringResources.today_is_holiday));
                        return;
                    } else if (!workTimeStatus.getBoolean("workTime")) {
                        int startHour = workTimeStatus.getInt("startHour");
                        int startMinute = workTimeStatus.getInt("startMinute");
                        int endHour = workTimeStatus.getInt("endHour");
                        int endMinute = workTimeStatus.getInt("endMinute");
                        // Each part is zero-padded to two digits. Example: 9, 5, 18 and 30 give
                        // "09:05 ~ 18:30".
                        String timeStr = String.format("%s:%s ~ %s:%s",
                                (startHour < 10) ? "0" + startHour : String.valueOf(startHour),
                                (startMinute < 10) ? "0" + startMinute : String.valueOf(startMinute),
                                (endHour < 10) ? "0" + endHour : String.valueOf(endHour),
                                (endMinute < 10) ? "0" + endMinute : String.valueOf(endMinute));

                        showMessage(getString(StringResources.work_time_closed),
                                String.format(getString(StringResources.work_time_closed_msg), timeStr));
                        return;
                    }
                }

                // Any non-null isLicenseExpire value blocks, even false, because only its presence
                // is checked.
                if (!resultJson.isNull("isLicenseExpire")) {
                    showMessage(getString(StringResources.expire_license),
                            getString(StringResources.expire_license_msg));
                    return;
                } else {
                    JSONObject data = resultJson.getJSONObject("data");
                    boolean mobileEnable = data.getBoolean("mobileEnable");

                    if (!mobileEnable) {
                        showMessage(getString(StringResources.error_license),
                                getString(StringResources.license_mobile_pack_disabled));
                        return;
                    }

                    // The wait system id is filled from the encrypted field of the reply, not from
                    // a plain one.
                    controlInfo = new ArcRequestBean();
                    controlInfo.setCpCode(data.getString("cpCode"));
                    controlInfo.setCpCodeEncrypt(data.getString("cpCodeEncrypt"));
                    controlInfo.setUserId(data.getString("userId"));
                    controlInfo.setUserIdEncrypt(data.getString("userIdEncrypt"));
                    controlInfo.setControlSystemId(data.getString("controlSystemId"));
                    controlInfo.setControlWaitSystemId(data.getString("controlWaitSystemIdEncrypt"));
                    controlInfo.setUserName(data.getString("userName"));
                    controlInfo.setAcceptNum(data.getString("acceptNum"));
                    // These two come from the top level of the reply, not from data; a missing key
                    // throws and ends the flow through the catch below.
                    agreementText = resultJson.getString("agreementString");
                    requiredRequestInfo = resultJson.getBoolean("isRequiredRequestInfo");
                }
            }
        } catch (Exception e) {
            // A reply that cannot be read ends the flow as a failed look-up does: logged only.
            AppLog.error(logTag, e);
            return;
        }
        // Reached only after every check has passed and controlInfo is filled.
        startNextStep();
    }

    /**
     * Shows the searching dialog unless the activity is finishing, then posts the accept number
     * with OS, manufacturer, app version code, model and OS release. The reply comes back to
     * handleMessage as a getControlList result.
     */
    private void requestUserInfo(String acceptNum) {
        connectingDialog.setMessage(getString(StringResources.searching_please_wait));
        if (!isFinishing()) {
            connectingDialog.show();
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("acceptNum", acceptNum));
        PackageInfo packageInfo = PackageUtil.getPackageInfo(UserAcceptNumActivity.this, this.getPackageName());
        params.add(new BasicNameValuePair("binOs", "Android"));
        params.add(new BasicNameValuePair("binManufacturers", Build.MANUFACTURER));
        params.add(new BasicNameValuePair("binAppVersionCode", String.valueOf(packageInfo.versionCode)));
        params.add(new BasicNameValuePair("binModel", Build.MODEL));
        params.add(new BasicNameValuePair("binVersion", Build.VERSION.RELEASE));
        HttpUtils.sendRequest(handler, RemoteCommand.getControlList, ResponseType.JSON,
                app.getSettings().getWebServerHost(this) + "/external/getUserInfoByAcceptNum.do", params, true);
        // Cancelling the searching dialog runs CancelDownloadFinishListener.
        connectingDialog.setResetListener(new ResetActionListener(this));
        connectingDialog.setOnCancelListener(new CancelDownloadFinishListener(this));
    }

    /**
     * Registers one global receiver for the connected and start-failed actions and one local
     * receiver, at high priority, for the virtual-display result. onDestroy unregisters both.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanravex.android.arc.REMOTE_CONTROL_CONNECTED");
        filter.addAction("com.lanravex.android.arc.ACTION_START_REMOTE_CONTROL_FAILED");
        connectionReceiver = new ConnectionReceiver(this);
        registerReceiver(connectionReceiver, filter);

        localVdReceiver = new UserAcceptVdReceiver(this);
        IntentFilter localFilter = new IntentFilter();
        localFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        localFilter.addAction("com.lanravex.android.arc.ACTION_LOCAL_VD_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(localVdReceiver, localFilter);

        AppLog.debug(logTag, "registed broadcast receiver !!");
    }

    /**
     * Adds an orientation extra only when a layout config exists and its orientation is not -1;
     * finish uses that extra to decide whether to launch the orientation activity.
     */
    private Intent createFinishIntent() {
        Intent intent = new Intent(this, FixOrientationActivity.class);

        if (app.getSettings().getLayoutConfig() != null
                && app.getSettings().getLayoutConfig().orientation != -1) {
            intent.putExtra("orientation", app.getSettings().getLayoutConfig().orientation);
        }

        return intent;
    }

    /**
     * Undoes the locking done by connect and clears processing so back works again.
     */
    final void resetInputState() {
        processing = false;
        acceptNumInput.setEnabled(true);
        connectButton.setEnabled(true);
        statusText.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Uses the configured layout when there is one, or the default connect layout. Only the
     * portrait byte array is checked to choose the custom background, and the orientation at
     * creation decides which array is decoded, so each instance creates at most one of the two
     * drawables.
     */
    private void initViews() {
        if (app.getSettings().getLayoutConfig() != null
                && app.getSettings().getLayoutConfig().layout != null) {
            setContentView(app.getSettings().getLayoutConfig().layout.layoutResId);
        } else {
            setContentView(LayoutIds.connect_number);
        }

        this.rootLayout = (FrameLayout) findViewById(ViewIds.mainLayout);

        AppLog.debug(logTag, "app.getExtArgs():" + app.getLazyArgs());
        if (app.getLazyArgs() != null && app.getLazyArgs().getExtBgPortrait() != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                byte[] bits = app.getLazyArgs().getExtBgPortrait();
                portraitBackground = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeByteArray(bits, 0, bits.length));
                SystemInfo.setBackground(rootLayout, portraitBackground);
            } else {
                byte[] bits = app.getLazyArgs().getExtBgLandscape();
                landscapeBackground = new BitmapDrawable(getResources(),
                        BitmapFactory.decodeByteArray(bits, 0, bits.length));
                SystemInfo.setBackground(rootLayout, landscapeBackground);
            }
        } else {
            rootLayout.setBackgroundResource(app.getAcceptBackgroundRes());
        }

        moreButton = (ImageView) findViewById(ViewIds.moreBtn);
        moreButton.setOnClickListener(new MoreMenuListener(this));

        logoImage = (ImageView) findViewById(ViewIds.logoImage);
        logoImage.setImageResource(app.getAcceptLogoRes());
        statusText = (TextView) findViewById(ViewIds.statusText);
        loadingProgress = (ProgressBar) findViewById(ViewIds.loadingProcess);
        acceptNumInput = (EditText) findViewById(ViewIds.acceptNumInput);
        key0Button = (Button) findViewById(ViewIds.key0);
        key1Button = (Button) findViewById(ViewIds.key1);
        key2Button = (Button) findViewById(ViewIds.key2);
        key3Button = (Button) findViewById(ViewIds.key3);
        key4Button = (Button) findViewById(ViewIds.key4);
        key5Button = (Button) findViewById(ViewIds.key5);
        key6Button = (Button) findViewById(ViewIds.key6);
        key7Button = (Button) findViewById(ViewIds.key7);
        key8Button = (Button) findViewById(ViewIds.key8);
        key9Button = (Button) findViewById(ViewIds.key9);
        keyBackButton = (ImageView) findViewById(ViewIds.keyback);
        // Each digit button gets its own listener instance; the back key has a click listener and
        // a separate long-click listener.
        key0Button.setOnClickListener(new KeypadButtonListener(this));
        key1Button.setOnClickListener(new KeypadSecondButtonListener(this));
        key2Button.setOnClickListener(new KeypadThirdButtonListener(this));
        key3Button.setOnClickListener(new KeypadFourthButtonListener(this));
        key4Button.setOnClickListener(new KeypadFifthButtonListener(this));
        key5Button.setOnClickListener(new KeypadSixthButtonListener(this));
        key6Button.setOnClickListener(new KeypadSeventhButtonListener(this));
        key7Button.setOnClickListener(new KeypadEighthButtonListener(this));
        key8Button.setOnClickListener(new KeypadNinthButtonListener(this));
        key9Button.setOnClickListener(new KeypadTenthButtonListener(this));
        keyBackButton.setOnClickListener(new BackspaceClickListener(this));
        keyBackButton.setOnLongClickListener(new ClearInputLongClickListener(this));
        connectButton = (Button) findViewById(ViewIds.connectBtn);
        // The connect button is wired last, after every view it may touch has been looked up.
        connectButton.setOnClickListener(new StartAcceptNumberListener(this));
    }

    /**
     * Returns true only when it showed the prompt: the saved "useMobileNetwork" preference is
     * false and a mobile network is available and connected. Example: preference unset and mobile
     * connected gives true; Wi-Fi with no mobile connection gives false and the submit goes on.
     */
    private boolean checkMobileNetwork() {
        boolean dialogShown = false;
        NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        SharedPreferences pref = PreferenceUtil.getDefaultPreferences(this);
        boolean useMobileNetwork = pref.getBoolean("useMobileNetwork", false);

        if (!useMobileNetwork
                && mobileNetInfo != null
                && mobileNetInfo.isAvailable()
                && mobileNetInfo.isConnected()) {
            AlertDialogBuilder builder = DialogFactory.createAlertDialog(this);
            builder.setTitle(getString(StringResources.use_mobile_network_title));
            builder.setMessage(Html.fromHtml(getString(StringResources.use_mobile_network_message)));

            LinearLayout llayout = new LinearLayout(this);
            llayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final CheckBox checkBox = new CheckBox(this);
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox.setText(StringResources.use_mobile_network_dont_show);
            llayout.addView(checkBox);
            builder.setView(llayout);

            builder.setCancelable(false);
            builder.setPositiveButton(getString(android.R.string.yes),
                    new MobileNetworkConfirmListener(this, checkBox));
            builder.setNegativeButton(getString(android.R.string.no), null);
            builder.show();
            dialogShown = true;
        }
        return dialogShown;
    }

    /**
     * Adds the agreement fragment without a container, keyed by its class name, with the agreement
     * text and required flag as arguments. commitAllowingStateLoss lets the commit go through even
     * after state has been saved, as can happen when this runs from onActivityResult.
     */
    final void showAgreementFragment() {
        FragmentManager fm = getFragmentManager();

        ConnectDialogFragment fragment = new ConnectDialogFragment();
        Bundle args = new Bundle();
        args.putString("agreementString", agreementText);
        args.putBoolean("isRequiredRequestInfo", requiredRequestInfo);
        fragment.setArguments(args);

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, fragment.getClass().getName());
        ft.commitAllowingStateLoss();
    }

    private void startRegDevice() {
        final Intent intent = new Intent(this, RegDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * Resolves name under dir and throws IOException when the canonical result falls outside dir.
     * Example: dir "/d/files" with name "../x" gives "/d/x", which lacks the prefix "/d/files/",
     * so it is refused. The added separator also stops "/d/files2/x" from matching.
     */
    private static File fileInDir(String dir, String name) throws IOException {
        File base = new File(dir);
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("invalid file name: " + name);
        }
        return file;
    }

    /**
     * Returns true when the flow may go on. Outside virtual display, a core package not signed by
     * the system shows a dialog naming the manufacturer, model and integration state; otherwise a
     * running screen controller shows the busy message.
     */
    private boolean checkSignature() {
        boolean isBusy = false;
        if (!app.isVirtualDisplay() && !SignatureVerifier.isSignedBySystem(this, AcceptNumberTask.getCorePackageName(this))) {
            AlertDialogBuilder builder = DialogFactory.createAlertDialog(this);
            builder.setTitle(getString(StringResources.message));
            builder.setMessage(
                    Html.fromHtml(String.format(getString(StringResources.not_signature_system_core_app),
                            String.format("%s[%s]<br>integration:%s", Build.MANUFACTURER, Build.MODEL,
                                    app.getSettings().isIntegrated()? "Yes" : "No"))));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(android.R.string.ok), null);
            if (!isFinishing()) {
                builder.show();
            }
            isBusy = true;
        } else {
            if (app.screenController != null && app.screenController.isRunning()) {
                isBusy = true;
                showMessage(getString(StringResources.of_remote_control),
                        getString(StringResources.of_remote_control_msg));
            }
        }

        return !isBusy;
    }

    /**
     * With no start activity configured, goes straight to proceedToConnect. On an integrated
     * device from the checked manufacturer below SDK 17 the start activity is skipped, and the
     * agreement is shown unless this is a direct consult; otherwise the start activity runs with
     * request code 2 and the flow resumes in onActivityResult.
     */
    private void startNextStep() {
        if (app.getStartActivityClass() == null) {
            proceedToConnect();
        } else {
            if (app.getSettings().isIntegrated() &&
                    app.getSettings().getManufacturer().equals("samsung") &&
                    Build.VERSION.SDK_INT < 17) {
                showAgreementDialog = !isDirectConsult;
                proceedToConnect();
            } else {
                startActivityForResult(new Intent(this, app.getStartActivityClass()),
                        2);
            }
        }
    }

    /**
     * Virtual display hands controlInfo to the core service through VdPermission. A direct consult
     * always connects at once. The integrated-manufacturer path honors showAgreementDialog, and
     * any other device always shows the agreement fragment first.
     */
    private void proceedToConnect() {
        if (app.isVirtualDisplay()) {
            controlInfo.setTag(logTag);
            app.startCoreService(VdPermission.of(controlInfo));
        } else {
            if (!isDirectConsult) {
                if (app.getSettings().isIntegrated()
                        && app.getSettings().getManufacturer() != null
                        && app.getSettings().getManufacturer().equals("samsung")) {
                    if (showAgreementDialog) {
                        showAgreementFragment();
                    } else {
                        connect(controlInfo);
                    }
                } else {
                    showAgreementFragment();
                }
            } else {
                connect(controlInfo);
            }
        }
    }

    /**
     * Dismisses the update dialog if it is open and then closes the screen.
     */
    @Override
    public void moduleResultFinish() {
        AppLog.debug(logTag, "# moduleResultFinish");
        if (updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        finish();
    }

    /**
     * Nothing happens when the activity is finishing; otherwise the update dialog is dismissed
     * before either branch runs.
     */
    @Override
    public void moduleResultInstall(int appType, int storeType) {
        AppLog.debug(logTag, "# moduleResultInstall >> appType:" + appType + " storeType:" + storeType);
        if (!isFinishing()) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }

            // Store type 2 sends the user to the store page for the package that matches appType,
            // marks the core package as installed, and closes. Any other store type downloads the
            // module from the server.
            if (storeType == 2) {
                // This toast is not stored in the field, so a later showToast call will not cancel
                // it.
                showToast(this, getString(StringResources.install_update_message), null);

                Uri uri = null;
                switch (appType) {
                    case 2:
                        uri = Uri.parse(String.format("market://details?id=%s", AcceptNumberTask.getCorePackageName(this)));
                        break;
                    case 4:
                        uri = Uri.parse(String.format("market://details?id=%s", app.getSettings().getMainPackageName()));
                        break;
                    case 5:
                        uri = Uri.parse(String.format("market://details?id=%s", "com.lanravex.android.arc.asp.integration.samsung"));
                        break;
                    // Types 1 and 3 open the main package on an integrated device from the checked
                    // manufacturer, and the default package on any other device.
                    case 1:
                    case 3: {
                        uri = Uri.parse(String.format(
                                "market://details?id=%s",
                                (app.getSettings().isIntegrated() &&
                                        app.getSettings().getManufacturer() != null &&
                                        app.getSettings().getManufacturer().equals("samsung")) ?
                                        app.getSettings().getMainPackageName() :
                                        app.getSettings().getDefaultPackageName()));
                        break;
                    }
                }
                AppLog.debug(logTag, "market uri:" + uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                // The flag is stored before finish so that it is in place after this screen
                // closes.
                PreferenceUtil.putPreference(this,
                        "installedMonitorCorePackage",
                        true);

                finish();
            } else {

                // Cancelling the progress dialog runs CancelDownloadFinishListener.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getString(StringResources.application_download));
                progressDialog.setIndeterminate(false);
                progressDialog.setOnCancelListener(new CancelDownloadFinishListener(this));

                try {
                    // The download lands in the app files dir as "<md5>_<fileName>" and the copy
                    // target is fileName in the external data dir; both pass through fileInDir, so
                    // a name that resolves outside its directory throws and no download starts.
                    String downloadedPath = fileInDir(getFilesDir().getPath(),
                            installer.moduleInfo.getString("md5") + "_"
                            + installer.moduleInfo.getString("fileName")).getPath();
                    String destinationPath = fileInDir(String.valueOf(AcceptNumberTask.getExternalDataDir(this)),
                            installer.moduleInfo.getString("fileName")).getPath();
                    downloader = new ApkDownloader(this, progressDialog,
                            downloadedPath, destinationPath,
                            installer.moduleInfo.getString("fileName"));

                    // Example URL: the web host followed by
                    // "/download/mobile_binary/android/<manufacturers>/<fileName>", with both
                    // parts read from moduleInfo.
                    downloader.execute(String.format("%s/download/mobile_binary/android/%s/%s",
                            app.getSettings().getWebServerHost(this), installer.moduleInfo.getString("manufacturers"),
                            installer.moduleInfo.getString("fileName")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The builder is shown only when the activity is not finishing, after the update dialog is
     * closed.
     */
    @Override
    public void moduleResultShowAlertMessage(AlertDialogBuilder builder) {
        AppLog.debug(logTag, "# moduleResultShowAlertMessage");
        if (!isFinishing()) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            builder.show();
        }
    }

    /**
     * Copies the downloaded file from the private files dir to fileName in the external data dir,
     * deleting any old copy first. A non-empty copy is installed and marked in preferences; an
     * empty or missing copy shows a failure toast. The screen closes in both cases.
     */
    @Override
    public void installDownloadedApk(String fileUri, String fileName) {
        toast = showToast(this, getString(StringResources.install_update_message), toast);
        AppLog.debug(logTag, "path:" + fileUri + " fileName:" + fileName);

        File dest = null;

        try {
            dest = fileInDir(String.valueOf(AcceptNumberTask.getExternalDataDir(this)), fileName);
            if (dest.exists()) {
                dest.delete();
            }

            // Only the last name component of fileUri is used, because openFileInput reads from
            // the app's private files directory.
            InputStream input = openFileInput(new File(fileUri).getName());
            FileOutputStream output = new FileOutputStream(dest);
            FileUtils.copyStream(input, output);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A zero-length file counts as a failure, so a copy that threw before writing any bytes
        // never reaches installFile.
        if (dest != null && dest.exists() && dest.length() != 0L) {
            AcceptNumberTask.installFile(this, dest);
            PreferenceUtil.putPreference(this,
                    "installedMonitorCorePackage",
                    true);
            finish();
        } else {
            if (toast != null) {
                toast.cancel();
            }
            toast = showToast(this, getString(StringResources.manual_direct_install_failed),
                    toast);
            finish();
        }
    }

    /**
     * Shows the non-cancelable update dialog with the searching text unless the activity is
     * finishing.
     */
    @Override
    public void prepareUpdateCheck() {
        AppLog.debug(logTag, "# prepareUpdateCheck");

        if (!isFinishing()) {
            updateDialog.setMessage(getString(StringResources.searching_please_wait));
            updateDialog.show();
        }
    }

    @Override
    public void moduleResultNormal() {
        AppLog.debug(logTag, "# moduleResultNormal");
        if (updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        // Passes true so that the mobile-network prompt can still appear for this submit.
        submitAcceptNum(true);
    }

    /**
     * An empty name or phone keeps the earlier value. Nothing happens before a lookup has set
     * controlInfo.
     */
    @Override
    public void onConnectRequested(String name, String phone) {
        if (controlInfo != null) {
            if (name.length() > 0) {
                controlInfo.setRequestName(name);
            }

            if (phone.length() > 0) {
                controlInfo.setRequestTel(phone);
            }

            connect(controlInfo);
        }
    }

    /**
     * Declining leaves the screen as it is, with no change of state.
     */
    @Override
    public void onDeclined() {
    }

    /**
     * When the finish intent carries an orientation, the orientation activity is started with a
     * duration of 100 before this one finishes.
     */
    @Override
    public void finish() {
        Intent intent = createFinishIntent();
        if (intent.getIntExtra("orientation", -1) != -1) {
            intent.putExtra("duration", 100);
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * Request code 2 comes from startNextStep and request code 3 resumes a pending
     * handleControlWait. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug(logTag, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {

            case 2: {
                // A result code other than RESULT_OK, such as a back press in the started
                // activity, drops the flow without a message.
                if (resultCode == RESULT_OK) {
                    boolean result = data.getBooleanExtra("result", false);
                    if (result) {
                        // A missing extra gives false, so the integrated-manufacturer path then
                        // connects without the agreement fragment.
                        showAgreementDialog = data.getBooleanExtra("forceShowAgreementDialog", false);
                        proceedToConnect();
                    } else {
                        showError(data.getStringExtra("message"));
                    }
                }
                break;
            }

            // The field is cleared before the call so that a second result cannot start the
            // session twice; this runs for any result code.
            case 3: {
                if (pendingJson != null) {
                    JSONObject json = pendingJson;
                    pendingJson = null;
                    handleControlWait(json);
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While processing is true the back key does nothing, so the screen cannot close during
        // the wait for the session.
        if (!processing) {
            finish();
        }
    }

    /**
     * The handler is created before the receivers, views and installer that use it, and the
     * dialogs before initViews. The installer starts last, once all of these exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = ((RemoteControlApp) getApplicationContext());
        context = this;
        AppLog.debug(logTag, "# onCreate");
        handler = new UserAcceptNumHandler(this);
        registerReceivers();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // prepareUpdateCheck, moduleResultInstall and the other callbacks use these dialogs without a
        // null check.
        connectingDialog = DialogFactory.createLoadingDialog(this);
        updateDialog = DialogFactory.createLoadingDialog(this);
        updateDialog.setCancelable(false);

        initViews();

        // The installer shares the handler with the network requests, so its messages also pass
        // through handleMessage.
        installer = new AcceptNumberTask(app, this, handler);
        installer.start();
    }

    /**
     * Hides the register-device item when the saved "extRegDeviceDisabled" preference is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppLog.debug(logTag, "# onCreateOptionsMenu");
        getMenuInflater().inflate(MainResourceIds.main, menu);

        SharedPreferences pref = PreferenceUtil.getDefaultPreferences(this);
        boolean extRegDeviceDisabled = pref.getBoolean("extRegDeviceDisabled", false);
        MenuItem item = menu.findItem(ViewIds.registDeviceBtn);
        if (extRegDeviceDisabled) {
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // All pending messages are removed first, so a delayed 104 cannot reach views of a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(connectionReceiver);

        if (localVdReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localVdReceiver);
        }

        /*
         * release memory
         */
        if (portraitBackground != null || landscapeBackground != null) {
            // The background is detached from the root layout before the bitmaps are recycled, so
            // the view is no longer holding them.
            SystemInfo.setBackground(rootLayout, null);
            if (portraitBackground != null) {
                portraitBackground.getBitmap().recycle();
                portraitBackground = null;
            }
            if (landscapeBackground != null) {
                landscapeBackground.getBitmap().recycle();
                landscapeBackground = null;
            }
        }
        super.onDestroy();
    }

    /**
     * The register item opens device registration, and the test item opens a dialog that shows the
     * stored SDK version, default "10", and saves the typed value through SdkVersionSaveListener.
     * The settings item opens settings but returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.registDeviceBtn) {
            startRegDevice();
            return true;
        } else if (id == ViewIds.knoxSdkTestVersionBtn) {
            LinearLayout llayout = new LinearLayout(this);
            llayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final EditText inputVer = new EditText(this);
            inputVer.setSingleLine();
            inputVer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llayout.addView(inputVer);

            final String version = PreferenceUtil.getDefaultPreferences(this).getString(
                    "samsungEdmSetUpSdkVersion", "10"
            );

            @SuppressWarnings("deprecation")
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(String.format(
                            getString(StringResources.useracceptnum_test_knox_pointer_msg), version
                    )))
                    .setPositiveButton(android.R.string.yes, new SdkVersionSaveListener(this, inputVer))
                    .setNegativeButton(android.R.string.no, null)
                    .setView(llayout)
                    .create();
            // The dialog window is given the system-alert type before it is shown.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            return true;
        } else if (id == ViewIds.settingsBtn) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return false;
        }

        return false;
    }

    @Override
    public void openOptionsMenu() {
        // On screens larger than large, the size bits are set to large only for the super call and
        // restored right after, so the change does not last. Example: an xlarge value of 4 is
        // above large (3), so it is swapped for the call.
        Configuration config = getResources().getConfiguration();
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }

}
