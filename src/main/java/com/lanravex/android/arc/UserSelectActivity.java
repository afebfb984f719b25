/*
 * Lets the user pick a waiting control session and start remote control. onCreate builds the views
 * and handler, registers a local receiver for virtual display results and runs the
 * AcceptNumberTask module loader. When the loader reports a normal result, the control list is
 * fetched over HTTP. handleMessage turns that list into one button per session. Once a session is
 * chosen and the server answers, it configures the application and starts the remote session.
 * Requests share one progress dialog, and cancelling that dialog passes the current request to a
 * cancel listener.
 */
package com.lanravex.android.arc;

import android.support.v4.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravex.android.arc.core.model.ArcRequestBean;
import com.lanravex.android.arc.core.request.RequestSender;
import com.lanravex.android.arc.ui.AlertDialogBuilder;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.BraceUtils;
import com.lanravex.android.arc.util.DisplayHelper;
import com.lanravex.android.arc.util.DisplayUtils;
import com.lanravex.android.arc.util.HttpUtils;
import com.lanravex.android.arc.util.MessageUtil;
import com.lanravex.android.arc.util.PreferenceUtil;
import com.lanravex.android.arc.util.RemoteCommand;
import com.lanravex.android.arc.util.RequestResult;
import com.lanravex.android.arc.util.ResponseType;
import com.lanravex.android.arc.util.SignatureVerifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UserSelectActivity extends Activity implements RemoteControlListener {

    final static String TAG = UserSelectActivity.class.getSimpleName();

    RemoteControlApp app;
    Toast toast;
    AcceptNumberTask moduleLoader;

    View testView;

    Button refreshButton, closeButton, testButton;
    LinearLayout listLayout;
    ProgressDialog progressDialog;
    ProgressDialog moduleLoaderDialog;

    /**
     * This is the raw list of ArcRequestBean entries, refilled by handleControlList and read by
     * showControlButtons.
     */
    List controlList;
    String agreementString;

    Handler handler;
    UserSelectVdReceiver resultReceiver;
    DisplayHelper helper;

    /**
     * Dispatches on msg.what. Every message first dismisses the progress dialog unless the
     * activity is finishing. Any exception, such as an unexpected msg.obj type, is logged rather
     * than thrown.
     */
    void handleMessage(Message msg) {

        if (!isFinishing())
            progressDialog.dismiss();

        try {

            // HTTP REQUEST SUCESS
            if (msg.what == 10563875) {

                // Only the control-list and pre-start actions are handled, and other successful
                // actions are ignored.
                RequestResult res = (RequestResult) msg.obj;

                // 제어 가능한 리스트 요청
                if (res.action == RemoteCommand.getControlList)
                    handleControlList((JSONObject) res.data);

                // 제어 대기중인 상담원과 릴레이 세션 시작 요청
                else if (res.action == RemoteCommand.preProcRemoteStart)
                    handleControlInfo((JSONObject) res.data);

            } else if (msg.what == 10563876) {

                RequestResult res = (RequestResult) msg.obj;
                AppLog.error(TAG, "# HTTP REQUEST FAILED " + res.action);

            /* string 데이터에 "RUNNING" 문구가 들어올 경우 이미 실행중이다 메시지 */
            } else if (msg.what == 102) {

                // The payload is a two-element array: the running-check result string and the bean
                // to connect with. Any result other than RUNNING, including null, goes on to
                // connect.
                Object[] params = (Object[]) msg.obj;
                String result = (String) params[0];
                ArcRequestBean bean = (ArcRequestBean) params[1];

                if (result != null && result.equals("RUNNING"))
                    toast = MessageUtil.makeToast(this, StringResources.is_running_message, toast);

                else
                    connectToControl(bean);

            /* 모듈체크 결과가 넘어옴 */
            } else if (msg.what == 103) {

                AppLog.debug(TAG, "module loader check result !!" + ((Integer) msg.obj).intValue());

                // The integer check result is handed back to the same module loader instance, with
                // this activity as the context.
                moduleLoader.handleCheckResult(this, ((Integer)msg.obj).intValue());

            } else if (msg.what == 103) {

                Random rn = new Random();
                int color = Color.argb(255, rn.nextInt(256), rn.nextInt(256), rn.nextInt(256));
                testView.setBackgroundColor(color);
            }

        } catch (Exception e) {
            AppLog.error(TAG, e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (RemoteControlApp) getApplicationContext();

        setContentView(LayoutIds.connect_select);

        helper = new DisplayHelper(this, new Instrumentation());
        // The handler must exist before AcceptNumberTask is constructed below, because the task is
        // given it.
        handler = new UserSelectHandler(this);

        registerResultReceiver();

        controlList = new ArrayList();
        listLayout = (LinearLayout) findViewById(ViewIds.resultLayout);

        // creating progress dialogs
        progressDialog = new ProgressDialog(this);
        moduleLoaderDialog = new ProgressDialog(this);

        refreshButton = (Button) findViewById(ViewIds.refreshBtn);
        refreshButton.setOnClickListener(new RefreshClickListener(this));

        closeButton = (Button) findViewById(ViewIds.closeBtn);
        closeButton.setOnClickListener(new ForceShutdownClickListener(this));

        testButton = (Button) findViewById(ViewIds.testBtn);
        testButton.setOnClickListener(new DisplayInfoClickListener(this));

        testView = findViewById(ViewIds.testView);

        // Starts the module loader. prepareUpdateCheck and moduleResultNormal, below, show and
        // dismiss its dialog, and moduleResultNormal also triggers the control list request.
        moduleLoader = new AcceptNumberTask(app, this, handler);
        moduleLoader.execute();

        AppLog.debug(TAG, "model [" + Build.MODEL + "] ");
        logDisplayInches();
    }

    // local check of the core app, or ask the executable whether it is already running
    void requestStartControl(ArcRequestBean bean) {

        // Without an executable build, control runs in-process and is allowed only on Samsung with
        // API 17+, with a virtual display, or when the core package has a system signature.
        // Otherwise a dialog naming the manufacturer is shown. With an executable build,
        // UserSelectResultCallback handles the reply to ISRUNNING.
        if (!app.getSettings().isBuildExecutable()) {

            AppLog.debug(TAG, "app.isUseVirtualDisplay():" + app.isVirtualDisplay());

            // Because && binds tighter than ||, the API 17 requirement applies only to the
            // manufacturer test. A virtual display or a system-signed core package passes on any
            // API level.
            if (app.getSettings().getManufacturer() != null && app.getSettings().getManufacturer().equals("samsung") && Build.VERSION.SDK_INT >= 17
                    || app.isVirtualDisplay()
                    || SignatureVerifier.isSignedBySystem(this, AcceptNumberTask.getCorePackageName(this))) {

                // A null screenController counts as not running, so the connection goes ahead.
                if (app.screenController != null && app.screenController.isRunning())
                    toast = MessageUtil.makeToast(this, "이미 실행되어 있습니다.", toast);
                else
                    connectToControl(bean);

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(StringResources.message);
                // The stored keyManufacturer preference fills the message's format placeholder,
                // and if it is missing, String.format renders it as null.
                builder.setMessage(Html.fromHtml(String.format(getString(StringResources.not_signature_system_core_app),
                        PreferenceUtil.getDefaultPreferences(this).getString("keyManufacturer", null))));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, null);

                AlertDialog dialog = builder.create();
                if (!isFinishing())
                    dialog.show();
            }

        } else {
            RequestSender.send("ISRUNNING", new UserSelectResultCallback(this, bean));
        }
    }

    void connectToControl(ArcRequestBean bean) {

        // The returned request is kept so that cancelling the progress dialog can act on this
        // request. The new listener replaces the one set by requestControlList.
        HttpRequestBase req = app.startRemoteRequest(handler, bean);

        progressDialog.setOnCancelListener(new UserSelectRequestCancelListener(this, req));
    }

    final void requestControlList() {

        // Old buttons are cleared here rather than in handleControlList, so an empty or failed
        // response leaves the list area empty apart from any message it adds.
        listLayout.removeAllViews();
        progressDialog.setMessage("get list plz wait");

        if (!isFinishing())
            progressDialog.show();

        List urlParameters = new ArrayList();
        urlParameters.add(new BasicNameValuePair("cpCode", "democp"));

        // The host comes from settings and the path is fixed. The handler and the getControlList
        // action are passed with the request, and handleMessage checks for that same action.
        HttpRequestBase req = HttpUtils.sendRequest(handler, RemoteCommand.getControlList, ResponseType.JSON, app.getSettings().getWebServerHost(this) + "/external/getUserInfoList.do",
                urlParameters, true);

        progressDialog.setOnCancelListener(new UserSelectCancelListener(this, req));
    }

    private void handleControlList(JSONObject jobj) {

        // The list is cleared before parsing so a failed response does not leave stale entries.
        controlList.clear();

        try {
            agreementString = jobj.getString("agreementString");

            JSONArray clist = jobj.getJSONArray("clist");

            // An empty clist shows a placeholder text and returns early, so no buttons are built.
            if (clist.length() == 0) {
                TextView tv = new TextView(this);
                tv.setText("empty list.");

                listLayout.addView(tv);

                return;
            }

            // Each entry must carry all eight fields. A missing one throws and ends the loop, but
            // beans already parsed still get buttons because showControlButtons runs after the
            // catch.
            for (int i=0; i<clist.length(); i++) {
                JSONObject json = clist.getJSONObject(i);

                AppLog.debug(TAG, json.toString());

                ArcRequestBean bean = new ArcRequestBean();

                bean.setCpCode(json.getString("cpCode"));
                bean.setCpCodeEncrypt(json.getString("cpCodeEncrypt"));
                bean.setUserId(json.getString("userId"));
                bean.setUserIdEncrypt(json.getString("userIdEncrypt"));
                bean.setControlSystemId(json.getString("controlSystemId"));
                bean.setControlWaitSystemId(json.getString("controlWaitSystemIdEncrypt"));
                bean.setUserName(json.getString("userName"));
                bean.setAcceptNum(json.getString("acceptNum"));

                controlList.add(bean);
            }

        } catch (Exception e) {
            AppLog.error(TAG, e);
        }

        showControlButtons();
    }

    private void handleControlInfo(JSONObject jobj) {

        try {
            // The module loader is stopped before anything else, even if the response says the
            // control is not waiting.
            moduleLoader.stop();

            boolean isControlWait = jobj.getBoolean("isControlWait");
            String sid = null;

            // When isControlWait is false, a toast is shown and no session is started.
            if (!isControlWait) {
                toast = MessageUtil.makeToast(this, "상담원이 대기중이 아닙니다. 다시 시도하여 주세요.", toast);
                return;

            } else {
                // The device name is resolved only once. In virtual display mode it gets a fixed
                // path; otherwise the native library directory is loaded from the module info.
                if (app.deviceName == null) {
                    if (app.isVirtualDisplay()) {
                        app.setDeviceName("/virtual_display");
                    } else
                        AcceptNumberTask.loadNativeLibraryDir(app, moduleLoader.moduleInfo);
                }
            }

            AppLog.debug(TAG, "nativeLibraryDir ===========> " + app.deviceName);

            sid = BraceUtils.stripBraces(jobj.getString("controlWaitSystemId"));

            boolean lockApplication = jobj.getBoolean("isLockApplication");
            boolean satisfaction = jobj.getBoolean("isSatisfaction");

            // isLockApplication drives lockApplication and isSatisfaction drives satisfactionEnabled; silent
            // is always reset to false for a new session.
            app.lockApplication = lockApplication;
            app.satisfactionEnabled = satisfaction;

            app.silent = false;

            if (lockApplication) {
                // Calling get(...).toString() accepts the list as either a JSON array or a string
                // and passes its text form on.
                String excluded = jobj.get("lockAppOtherwiseList").toString();
                AppLog.warn(TAG, "lockAppOtherwiseList json ==>> " + excluded);

                app.lockAppLoader.setOtherwiseList(excluded);
            }

            // 릴레이 서버정보 재 설정
            String host = jobj.getString("relayServerHost");
            // The relay host and port from the response override the stored settings before the
            // session starts. If a key is missing here, the exception comes after the lock and
            // satisfaction flags were already applied, and the session is not started.
            int port = jobj.getInt("relayServerPort");

            app.getSettings().setRelayServerHost(host);
            app.getSettings().setRelayServerPort(port);

            app.startRemoteSession(sid);

        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
    }

    private void showControlButtons() {

        Button control = null;

        for (int i=0; i<controlList.size(); i++) {
            final ArcRequestBean bean = (ArcRequestBean) controlList.get(i);

            control = new Button(this);
            // The label is the name plus the system id, so a userName of A and a controlSystemId
            // of 42 show as A(42).
            control.setText(bean.getUserName() + "(" + bean.getControlSystemId() + ")");
            control.setOnClickListener(new UserSelectStartListener(this, bean));

            AppLog.debug(TAG, "displayControlWaitList ==> " + bean.getUserId());
            listLayout.addView(control);
        }
    }

    private void registerResultReceiver() {

        resultReceiver = new UserSelectVdReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // This is the same action that CoreCallbackHandler broadcasts with the virtual display
        // permission result.
        filter.addAction("com.lanravex.android.arc.ACTION_LOCAL_VD_RESULT");

        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, filter);

        AppLog.debug(TAG, "registed broadcast receiver !!");
    }

    private void logDisplayInches() {

        double diagonal = DisplayUtils.getScreenDiagonalInches(this);
        // The value is rounded to one decimal for logging: 5.47 becomes 54.7, rounds to 55 and
        // prints as 5.5.
        AppLog.debug(TAG, "display inche:" + diagonal + " / " + Math.round(diagonal * 10d) / 10d);
    }

    /**
     * Module loader callbacks other than prepareUpdateCheck and moduleResultNormal are left empty
     * here.
     */
    @Override
    public void moduleResultFinish() { }

    @Override
    public void moduleResultInstall(int appType, int storeType) { }

    @Override
    public void moduleResultShowAlertMessage(AlertDialogBuilder builder) { }

    @Override
    public void installDownloadedApk(String path, String fileName) { }

    @Override
    public void prepareUpdateCheck() {

        // The loader dialog is shown only while the activity is alive, and moduleResultNormal
        // depends on it being shown.
        if (!isFinishing()) {
            moduleLoaderDialog.setMessage("start module loader ...");
            moduleLoaderDialog.show();
        }
    }

    @Override
    public void moduleResultNormal() {

        // The control list is requested only if the loader dialog was showing, so a dialog that
        // was never shown or already dismissed skips the request.
        if (moduleLoaderDialog.isShowing()) {
            moduleLoaderDialog.dismiss();

            requestControlList();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(MainResourceIds.main, menu);

        return true;
    }

    @Override
    public void onDestroy() {

        // The receiver is unregistered before super.onDestroy so it does not outlive the activity.
        if (resultReceiver != null)	LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);

        super.onDestroy();
    }

}
