/*
 * Holds the process-wide state of a remote-control session as an abstract Application whose
 * subclasses supply resources and the ArcSettings. A session starts with createRemoteStartRequest
 * posting device details to the web server. handleControlWaitResponse then stores the relay host
 * and port and calls startRemoteSession, which creates displayInfo and goes through either
 * connectRelay (vMode) or startDirectSession; both bind the core connector and ARCService and add
 * a ControlSession to commandSessions. Commands, screen status, file agreements and rotations go
 * out through those sessions, the core connector or the remote service, and timed steps run as
 * numbered messages on the main handler. stopRemoteControl records the end time and closes the
 * sessions, shutdown then posts the closed notice and unbinds everything, and forceShutdown does a
 * quieter teardown of its own.
 */
package com.lanravex.android.arc;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Html;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanravex.android.arc.process.RemoteActions;
import com.lanravex.android.arc.core.model.ArcRequestBean;
import com.lanravex.android.arc.core.bean.VdPermission;
import com.lanravex.android.arc.core.request.RequestSender;
import com.lanravex.android.arc.model.ParcelMessage;
import com.lanravex.android.arc.relay.command.BaseCommand;
import com.lanravex.android.arc.relay.ConnectionParams;
import com.lanravex.android.arc.relay.ControlSession;
import com.lanravex.android.arc.relay.command.FTFileReceive;
import com.lanravex.android.arc.relay.command.FTFileSend;
import com.lanravex.android.arc.relay.command.FileTransfer;
import com.lanravex.android.arc.relay.SystemCommandHandler;
import com.lanravex.android.arc.service.ARCService;
import com.lanravex.android.arc.service.IArc;
import com.lanravex.android.arc.util.ActivityHelper;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.BraceUtils;
import com.lanravex.android.arc.util.DisplayUtils;
import com.lanravex.android.arc.util.FileUtils;
import com.lanravex.android.arc.util.HttpUtils;
import com.lanravex.android.arc.util.MemoryStatus;
import com.lanravex.android.arc.util.MessageUtil;
import com.lanravex.android.arc.util.PreferenceUtil;
import com.lanravex.android.arc.util.RemoteCommand;
import com.lanravex.android.arc.util.ResponseType;
import com.lanravex.android.arc.util.StorageInfo;
import com.lanravex.android.arc.util.StorageUtils;
import com.lanravex.android.arc.util.StringUtil;
import com.lanravex.android.arc.util.SystemInfo;
import com.lanravex.android.arc.util.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * arc 원격제어 상태체크 및  메시지 전송 
 * 
 */
public abstract class RemoteControlApp extends Application {
    static final String TAG = RemoteControlApp.class.getSimpleName();

    /**
     * Set in initComponents during onCreate, so getInstance returns null until the Application has
     * been created.
     */
    private static RemoteControlApp instance;

    /**
     * Set true by onRemoteControlConnected and false by stopRemoteControl and forceShutdown.
     */
    boolean connected;
    /**
     * Cleared when connectRelay starts a session and set at the very end of stopRemoteControl.
     */
    boolean stopped;
    /**
     * Transfer notices take this value and then increment it, so each gets its own id; shutdown
     * posts at the current value without incrementing, and connectRelay cancels that same id.
     * Example: after two transfers (92281, 92282) the closed notice uses 92283, and the next
     * connectRelay cancels 92283.
     */
    int nextNotificationId = 92281;
    /**
     * Created in bindSessionServices and cleared in shutdown and forceShutdown, together with
     * remoteService and serviceCallback.
     */
    RemoteServiceConnection serviceConnection;
    /**
     * Binder to ARCService; methods such as getGsmSignalStrength, setLockPassword and
     * broadcastScreenStatus call it directly, so they need the service bound first.
     */
    IArc remoteService = null;
    NotificationManager notificationManager;
    Handler handler;
    long lastStartMillis;
    Intent serviceIntent;
    /**
     * Connector to the core service; bindSessionServices and startCoreService replace it, and the
     * teardown methods stop it and set it to null.
     */
    CoreServiceConnector screenController;
    ServiceCallbackHandler serviceCallback;
    /**
     * Starts at 3 and is set back to 3 by stopRemoteControl; setScreenStatus stores only 3 or 4
     * here.
     */
    int screenStatus = 3;

    boolean lockApplication;
    private String mySystemId;
    Toast toast;
    /**
     * Created once in frame-buffer mode by connectRelay and reused by later sessions;
     * setScreenStatus sends "SCREENSTATUS|<status>" strings through it.
     */
    RequestSender screenStatusSender;

    /**
     * Written together with blockRect under the instance lock in updateScreenBlock; blockRect is
     * null when the flag comes through setScreenBlocked.
     */
    private boolean screenBlocked;
    private Rect blockRect;
    int savedState = -1;
    /**
     * The last request that was not a retry; retries leave it pointing at the original request.
     */
    ArcRequestBean currentRequest;
    /**
     * Created fresh by startRemoteSession; connectRelay, setPixelSize and buildCommandArgs
     * dereference it, so they need startRemoteSession to have run first.
     */
    BasePixelCalculator displayInfo;

    /**
     * Selects the "vd" display type and "-v 1" in the core arguments.
     */
    boolean virtualDisplay;
    /**
     * Filled from a serialized file by loadLazyArgsFile; shutdown takes the disconnected large
     * icon from it.
     */
    ExtensionIntentLazyArgs lazyArgs;
    /**
     * When true, shutdown opens no closed-chat screen and posts no end notice.
     */
    boolean silent;
    WindowManager windowManager;
    String deviceName;

    /**
     * A synchronized list, so each single call is atomic; the loops here iterate a toArray()
     * snapshot, so sessions removed meanwhile by removeCommandSession cannot break the iteration.
     */
    List commandSessions;
    /**
     * Start and end of the session; shutdown formats the time between them for the closed notice.
     */
    long sessionStartMillis;
    long sessionEndMillis;

    /**
     * The auto-rotate setting read when a session starts; stopRemoteControl writes it back.
     */
    int accelerometerRotation;
    /**
     * Refreshed each time buildCommandArgs builds the core arguments.
     */
    int naturalOrientation;
    boolean satisfactionEnabled;

    LockAppLoader lockAppLoader;

    /**
     * Returns null if called before Application.onCreate has run.
     */
    public static RemoteControlApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initComponents();
    }

    private void initComponents() {
        // getInstance works from here on.
        instance = this;
        commandSessions = Collections.synchronizedList(new ArrayList<>());// 원격제어 세션 리스너
        // Main-thread handler that runs the numbered messages posted in this class (1, 2, 10, 12,
        // 13, 16, 17).
        handler = new MessageHandler(this);// 메인핸들러
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // The same intent starts, binds and stops ARCService, so all three act on one service.
        this.serviceIntent = new Intent(this, ARCService.class);
        lockAppLoader = new LockAppLoader(this);
    }

    public boolean isVirtualDisplay() {
        return virtualDisplay;
    }

    public ExtensionIntentLazyArgs getLazyArgs() {
        return lazyArgs;
    }

    /**
     * virtualDisplay wins; otherwise frame-buffer mode gives "fbu" and the other case "flinger".
     * The result is passed to the core as "-m".
     */
    private String getDisplayType() {
        return virtualDisplay ? "vd" : getSettings().isFrameBufferMode() ? "fbu" : (!getSettings().isFrameBufferMode() ? "flinger" : "unknown");
    }

    private void closeCommandSessions() {
        // Each session is stopped before it is closed; the snapshot keeps the loop valid while
        // sessions remove themselves.
        for (Object _sess : commandSessions.toArray()) {
            ControlSession sess = (ControlSession) _sess;
            sess.stopSession();
            sess.close();
        }

        // Empties the list after the loop, so no closed session stays registered.
        commandSessions.clear();
    }

    // Passes the user's answer to the waiting file command; shows a timeout toast when no command matches.
    void sendFileAgreement(int type, int commandHash, int agreement) {
        AppLog.debug(TAG, "call sendFileAgreement");
        // The first matching command in any session takes the answer and the method returns at
        // once.
        for (Object _sess : commandSessions.toArray()) {
            ControlSession sess = (ControlSession) _sess;
            for (BaseCommand command : (List<BaseCommand>) sess.getCommands()) {
                AppLog.debug(TAG, "base ==>" + command);
                // Types 4 and 5 search file transfers; of the other types only 7 matches anything,
                // and every other type ends at the time-out toast.
                if (type != 4 && type != 5) {
                    // For type 7 the commandHash is not compared; the first SystemCommandHandler
                    // found receives the agreement.
                    if (type == 7 && command instanceof SystemCommandHandler) {
                        SystemCommandHandler fm = (SystemCommandHandler) command;
                        AppLog.debug(TAG, "fm ==>" + fm);
                        AppLog.debug(TAG, "find FM ==> " + fm);
                        fm.setAgreement(agreement);
                        return;
                    }
                } else if (command instanceof FileTransfer) {
                    FileTransfer ft = (FileTransfer) command;
                    AppLog.debug(TAG, "ft ==>" + ft);
                    // The hash identifies which transfer the user answered: type 4 looks among
                    // FTFileReceive and type 5 among FTFileSend objects, matching on hashCode().
                    for (BaseCommand ftCommand : (List<BaseCommand>) ft.getTransfers()) {
                        if (type == 4) {
                            if (ftCommand instanceof FTFileReceive) {
                                AppLog.debug(TAG, "ft command ==>" + ftCommand);
                                FTFileReceive receive = (FTFileReceive) ftCommand;
                                if (commandHash == receive.hashCode()) {
                                    receive.setAgreement(agreement);
                                    AppLog.debug(TAG, "find FTFileReceive ==> " + receive);
                                    return;
                                }
                            }
                        } else if (type == 5 && ftCommand instanceof FTFileSend) {
                            AppLog.debug(TAG, "ft command ==>" + ftCommand);
                            FTFileSend send = (FTFileSend) ftCommand;
                            if (commandHash == send.hashCode()) {
                                send.setAgreement(agreement);
                                AppLog.debug(TAG, "find FTFileSend ==> " + send);
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no command matched, for example when the transfer already ended; the
        // previous toast is passed in and the returned one kept.
        toast = MessageUtil.makeToast(this, StringResources.agreement_msg_over_time, toast);
    }

    void showTransferNotification(ParcelMessage bean) {
        // Post-increment, so several transfer notices stay visible side by side.
        int notiId = nextNotificationId++;

        Intent intent = new Intent(this, NotificationControlActivity.class);
        // The type values this file sends to NotificationControlActivity are 1 here, 2 in shutdown
        // and 5 in scheduleReconnect.
        intent.putExtra("type", 1);
        intent.putExtra("bean", bean);
        PendingIntent pendingIntent = ActivityHelper.getActivityPendingIntent(this, notiId, intent);

        Notification.Builder builder = new Notification.Builder(this);
        // The later setContentIntent call replaces the null, so tapping opens pendingIntent.
        builder.setContentIntent((PendingIntent) null)
                .setSmallIcon(bean.isDownload() ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_upload_done)
                .setContentIntent(pendingIntent)
                .setTicker(bean.getTicker())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentTitle(bean.getTitle())
                .setContentText(bean.getText());

        Notification noti = builder.build();

        notificationManager.notify(notiId, noti);
    }

    void resetScreenMode() {
        // Sends the fixed value 999 to the core instead of the display's current rotation, which
        // sendCurrentRotation sends.
        sendRotation(999);
    }

    public void stopRemoteControl() {
        AppLog.debug(TAG, "stopRemoteControl " + this);

        // Drops any pending reconnect (message 12, queued by scheduleReconnect) and message 13 so
        // they do not run after the stop.
        handler.removeMessages(12);
        handler.removeMessages(13);
        connected = false;
        // shutdown reads this end time for the use-time text.
        sessionEndMillis = System.currentTimeMillis();

        // Restores the auto-rotate setting captured at the session's start, and only writes it when it
        // differs.
        if (accelerometerRotation != SystemInfo.getAutoRotation(this)) {
            SystemInfo.setAccelerometerRotation(this, accelerometerRotation);
        }

        if (remoteService != null) {
            try {
                // A RemoteException here is only printed; the rest of the teardown still runs.
                remoteService.endRemoteControl();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Sessions are closed after the service has been told the control ended.
        closeCommandSessions();

        Intent intent = new Intent("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_DISCONNECTED");
        sendBroadcast(intent);
        // Back to the starting screen status so the next session begins from the same value.
        screenStatus = 3;
        stopped = true;
        AppLog.debug(TAG, "end stopRemoteControl");
    }

    /**
     * The core ended remote control: stop (message 16), then shut down (message 17), in that order
     * on the main thread, since shutdown reads the end time that stopRemoteControl sets.
     */
    public void onStopRemoteControl() {
        handler.sendEmptyMessage(16);
        handler.sendEmptyMessage(17);
    }

    public void shutdown() {
        AppLog.debug(TAG, "# shutdown " + this);

        // Removed again because shutdown may run without a preceding stopRemoteControl.
        handler.removeMessages(12);
        handler.removeMessages(13);

        // Chat is told the session closed only when chat is enabled and the app is not silent.
        if (!silent && getSettings().isChatEnabled()) {
            openChatClosed();
        }

        // Uses the end time set by stopRemoteControl; shutdown needs that call to have run for
        // this session.
        String useTime = TimeUtils.formatElapsed(sessionStartMillis, sessionEndMillis);

        // Not incremented, so this notice shares its id with the next transfer notice, and
        // connectRelay cancels it when a new relay session starts.
        int notiId = nextNotificationId;
        Notification.Builder builder = new Notification.Builder(this);

        Intent intent = new Intent(this, NotificationControlActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("startTimeMillis", sessionStartMillis);
        intent.putExtra("endTimeMillis", sessionEndMillis);
        // In silent mode no closed notice is built or shown at all.
        if (!silent) {
            PendingIntent pendingIntent = ActivityHelper.getActivityPendingIntent(this, notiId, intent);
            // The use-time string resource is formatted with the elapsed text and parsed as HTML
            // before it is set as content text.
            builder.setContentIntent((PendingIntent) null)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(getSmallIconRes())
                    .setTicker(getString(StringResources.remote_control_closed_msg))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(getString(StringResources.remote_control_closed_short_msg))
                    .setContentText(Html.fromHtml(String.format(getString(StringResources.remote_control_closed_use_time_msg), useTime)));

            // No lazy args means no large icon; decodeByteArray returns null for bytes it cannot
            // decode, which also leaves the default.
            Bitmap largeIcon = getLazyArgs() == null ? null : BitmapFactory.decodeByteArray(getLazyArgs().getExtIconDisconnected(), 0, getLazyArgs().getExtIconDisconnected().length);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }

            Notification noti = builder.build();

            notificationManager.notify(notiId, noti);
        }

        // The core is stopped before its service, and the reference is dropped so the next session
        // builds a new connector.
        if (screenController != null) {
            screenController.stopCore();
            screenController.stopCoreService();
            screenController = null;
        }

        // The callback is unregistered before unbinding; unbind and stop still run if that call
        // throws.
        if (remoteService != null) {
            try {
                remoteService.unregisterCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            AppLog.debug(TAG, "stop and unbind service ARC..");

            unbindService(serviceConnection);
            stopService(serviceIntent);

            // Nulling these lets bindSessionServices see remoteService == null and bind again next
            // time.
            remoteService = null;
            serviceConnection = null;
            serviceCallback = null;
        }
    }

    public void forceShutdown() {
        AppLog.debug(TAG, "# forceShutdown");

        // Unlike shutdown, this path also removes both foreground notices, ends remote control
        // itself and closes the sessions, but shows no closed notice, opens no chat and sends no
        // disconnect broadcast.
        notificationManager.cancel(ARCService.FOREGROUND_NOTIFICATION_ID);
        notificationManager.cancel(ARCService.FOREGROUND_NOTIFICATION_SB_ID);

        handler.removeMessages(12);
        handler.removeMessages(13);
        connected = false;

        // A failure in endRemoteControl skips unregisterCallback, but the unbind and stop below
        // still run.
        if (remoteService != null) {
            try {
                // Both calls share one try, so a failure in endRemoteControl skips
                // unregisterCallback, but the service is still unbound and stopped.
                remoteService.endRemoteControl();
                remoteService.unregisterCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(serviceConnection);
            stopService(serviceIntent);

            remoteService = null;
            serviceConnection = null;
            serviceCallback = null;
        }

        closeCommandSessions();

        // The core is stopped last, after the sessions are closed.
        if (screenController != null) {
            screenController.stopCore();
            screenController.stopCoreService();
            screenController = null;
        }
    }

    public void sendCurrentRotation() {
        // getRotation gives the display's current Surface rotation constant, forwarded unchanged
        // to the core.
        sendRotation(windowManager.getDefaultDisplay().getRotation());
    }

    public LockAppLoader getLockAppLoader() {
        return lockAppLoader;
    }

    public int getGsmSignalStrength() {
        // Returns 0 when the remote call throws; only RemoteException is caught, so the service
        // must be bound.
        int state = 0;
        try {
            state = remoteService.getGsmSignalStrength();
        } catch (RemoteException e) {
            AppLog.error(TAG, e);
        }
        return state;
    }

    public void onRemoteControlConnected() {
        // Overwrites the start time that connectRelay recorded, so the measured time begins at the
        // connection.
        connected = true;
        sessionStartMillis = System.currentTimeMillis();

        try {
            AppLog.debug(TAG, "remoteControlConnected");
            Intent intent = new Intent("com.lanravex.android.arc.ACTION_REMOTE_CONTROL_CONNECTED");
            sendBroadcast(intent);
            // The broadcast goes out before the service is notified; a RemoteException is logged
            // and the connected state stays set.
            remoteService.notifyRemoteControlConnected();
        } catch (RemoteException e) {
            AppLog.error(TAG, e);
        }
    }

    public void startServiceRemoteControl() {
        try {
            remoteService.startRemoteControl();
        } catch (RemoteException e) {
            AppLog.error(TAG, e);
        }
    }

    public abstract Class getControlActivityClass();

    public String runCommand(String[] cmd, int timeoutSeconds) {
        String output = null;
        // Returns null while the core connector or its service is not bound.
        if (screenController != null && screenController.coreService != null) {
            output = screenController.getDeviceLogs(cmd, timeoutSeconds);
        }
        return output;
    }

    public HttpRequestBase startRemoteRequest(Handler handler, ArcRequestBean request) {
        return createRemoteStartRequest(handler, request, null);
    }

    public HttpRequestBase createRemoteStartRequest(Handler handler, ArcRequestBean request, Bundle extraParams) {
        // Retries keep the original request in currentRequest.
        if (!request.isRetry()) {
            this.currentRequest = request;
        }
        // Non-forced, so every start request carries a new random system id.
        generateSystemId(false);
        // The satisfaction report names the session by this id.
        request.setSystemId(getMySystemId());

        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("controlWaitSystemId", request.getControlWaitSystemId()));
        params.add(new BasicNameValuePair("mySystemId", getMySystemId()));
        params.add(new BasicNameValuePair("requestName", request.getRequestName()));
        params.add(new BasicNameValuePair("requestTel", request.getRequestTel()));
        params.add(new BasicNameValuePair("regDeviceId", request.getRegDeviceId()));
        params.add(new BasicNameValuePair("vMode", String.valueOf(getSettings().isVMode())));
        // Device details are appended last; if collecting them fails, the request still goes out
        // with whatever was added.
        addDeviceInfoParams(params);

        // The JSON response comes back through the given handler tagged with the
        // preProcRemoteStart command.
        return HttpUtils.sendRequest(handler, RemoteCommand.preProcRemoteStart, ResponseType.JSON, getSettings().getWebServerHost(this) + "/external/preProcRemoteStart.do",
                params, true, extraParams);
    }

    public void sendRotation(int direction) {
        try {
            // Every exception is caught and printed, including the one raised when no core
            // connector exists yet.
            screenController.rotate(direction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPixelSize(int minWidth, int minHeight) {
        // 작은 값이 들어와야 함.
        if (minWidth > displayInfo.getRawMetrics().widthPixels || minHeight > displayInfo.getRawMetrics().heightPixels) {
            AppLog.error(TAG,
                    String.format("original pixel size over !!!!! %dx%d >> %dx%d", displayInfo.getRawMetrics().widthPixels, displayInfo.getRawMetrics().heightPixels, minWidth, minHeight));
            return;
        }

        // The base metrics logged and sent below are read back from displayInfo after this call.
        displayInfo.setBaseSize(minWidth, minHeight);

        AppLog.debug(TAG, String.format("send pixel size %dx%d", displayInfo.getBaseMetrics().widthPixels, displayInfo.getBaseMetrics().heightPixels));

        // Raw width and height go first, then base width and height.
        screenController.setPixelSize(displayInfo.getRawMetrics().widthPixels, displayInfo.getRawMetrics().heightPixels, displayInfo.getBaseMetrics().widthPixels,
                displayInfo.getBaseMetrics().heightPixels);
    }

    public void handleRequestAction(int type, String... args) {
        // Codes without a case are ignored.
        switch (type) {
        case 31:
            // A null or blank path is ignored; dispatchCommandId passes a single null, so for it
            // code 31 does nothing.
            if (args[0] != null && StringUtil.trimToNull(args[0]) != null) {
                RemoteActions.openPath(this, args[0]);
            }

            break;

        case 32:
            RemoteActions.cancelNotification(this);
            break;

        case 36:
            RemoteActions.openChat(this);
            break;

        case 35:
            // These codes only post handler messages 2, 1 and 10, which run later on the main
            // thread.
            handler.sendEmptyMessage(2);
            break;
        case 37:
            handler.sendEmptyMessage(1);
            break;
        case 40:
            handler.sendEmptyMessage(10);
            break;
        case 998:
            // 998 passes 1 and 999 passes 2 to the status-bar helper.
            SystemInfo.expandOrCollapseStatusBar(this, 1);
            break;

        case 999:
            SystemInfo.expandOrCollapseStatusBar(this, 2);
            break;

        default:
            break;
        }
    }

    public void loadLastLazyArgs(Context context) {
        // The settings come from the application object, so the package check uses the subclass's
        // main package name.
        RemoteControlApp ctx = ((RemoteControlApp) context.getApplicationContext());

        // Only the main package loads saved arguments.
        if (!context.getPackageName().equals(ctx.getSettings().getMainPackageName())) {
            return;
        }

        // Without a recorded calling package there is nothing to load.
        String lastCallingPackage = PreferenceUtil.getDefaultPreferences(context).getString("extLastCallingPackageName", null);
        if (lastCallingPackage == null) {
            return;
        }

        // Saved arguments live in an "ext-lazy-args" folder under the calling package's directory.
        File lazyArgsSaveDir = new File(AcceptNumberTask.getPackageDir(this, lastCallingPackage), "ext-lazy-args");
        if (!lazyArgsSaveDir.exists()) {
            return;
        }

        File[] fs = lazyArgsSaveDir.listFiles(new FileOnlyFilter(this));

        // Picks the most recently modified file; on a tie the first one listed stays. An empty
        // folder leaves last null, and loadLazyArgsFile then logs and returns false.
        File last = null;
        long max = Long.MIN_VALUE;
        for (File f : fs) {
            if (f.lastModified() > max) {
                max = f.lastModified();
                last = f;
            }
        }

        loadLazyArgsFile(last);
    }

    public void setLazyArgs(ExtensionIntentLazyArgs lazyArgs) {
        this.lazyArgs = lazyArgs;
    }

    public void removeCommandSession(ControlSession control) {
        // remove returns false when the session was already gone; that is only logged.
        boolean success = commandSessions.remove(control);

        AppLog.debug(TAG, "removeCmdControl:" + control + " / " + success + " size:" + commandSessions.size());
    }

    public void startCoreService(VdPermission p) {
        // A new connector replaces any earlier one before binding.
        screenController = new CoreServiceConnector(this);
        screenController.bindCoreService();

        // The permission grant runs half a second after the bind request instead of immediately.
        handler.postDelayed(new GrantVdPermissionRunnable(this, p), 500);
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLockPassword(String packageName, String password) {
        try {
            remoteService.setLockPassword(packageName, password);
        } catch (RemoteException e) {
            AppLog.error(TAG, e);
        }
    }

    public void startCommandSession(String systemId, boolean retry) {
        // Host and port come from the settings that handleControlWaitResponse stored, and the
        // relay protocol is read little-endian.
        ConnectionParams params = ConnectionParams.create(getSettings().getRelayServerHost(), getSettings().getRelayServerPort(), ByteOrder.LITTLE_ENDIAN);
        // 30 seconds converts to 30000 ms.
        params.timeoutMillis = (int) TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);
        ControlSession control = new ControlSession(this, systemId, params, retry);
        // The session is started before it is added to the list.
        control.start();
        commandSessions.add(control);
    }

    public void handleControlWaitResponse(JSONObject json) {
        try {
            // When the viewer is not waiting, a toast is shown and no session starts.
            if (!json.getBoolean("isControlWait")) {
                MessageUtil.makeToast(this, StringResources.user_not_wait_try_again, null);
            } else {
                // The system id is stored and used without its braces.
                String systemId = BraceUtils.stripBraces(json.getString("controlWaitSystemId"));
                String ip = json.getString("relayServerHost");
                int port = json.getInt("relayServerPort");

                // The relay address is saved before startRemoteSession because the session reads
                // it from the settings; a JSON error anywhere is only logged.
                getSettings().setRelayServerHost(ip);
                getSettings().setRelayServerPort(port);

                startRemoteSession(systemId);
            }
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
    }

    public synchronized void setScreenBlocked(boolean blocked) {
        updateScreenBlock(blocked, null);
    }

    /**
     * Synchronized so the flag and the rectangle change together; when no core is bound the state
     * is only stored.
     */
    public synchronized void updateScreenBlock(boolean blocked, Rect blockRect) {
        screenBlocked = blocked;
        this.blockRect = blockRect;
        if (screenController != null) {
            screenController.setAgreementWaitFlag(blocked, blockRect);
        }
    }

    /**
     * Returns true whenever at least one session exists, even if none has the given id. Example:
     * sessions A and B with systemId C send nothing and return true; an IOException from any send
     * returns false and skips the sessions after it.
     */
    public boolean dispatchCommand(int type, String systemId, String payload) {
        boolean dispatched = false;
        boolean empty = commandSessions.isEmpty();
        try {
            if (!empty) {
                for (Object _c : commandSessions.toArray()) {
                    ControlSession control = (ControlSession) _c;
                    if (control.getSystemId().equals(systemId)) {
                        control.sendCommand(type, payload);
                    }
                }

                dispatched = true;
            }
        } catch (IOException e) {
            AppLog.error(TAG, e);
            dispatched = false;
        }
        return dispatched;
    }

    public boolean loadLazyArgsFile(File f) {
        // A missing or null file leaves the current lazy args unchanged.
        if (f == null || !f.exists()) {
            AppLog.warn(TAG, "[load] serialization ext-lazy-args file not exists.!!");
            return false;
        }

        // The stream holds a Java-serialized ExtensionIntentLazyArgs; try-with-resources closes
        // both streams.
        try (FileInputStream in = new FileInputStream(f); ObjectInputStream ois = new ObjectInputStream(in)) {
            ExtensionIntentLazyArgs args = (ExtensionIntentLazyArgs) ois.readObject();
            AppLog.debug(TAG, "[load] ext args >> " + args);

            setLazyArgs(args);

            return true;
        } catch (Exception e) {
            // Any read, class or cast failure is logged and returns false, keeping the previous
            // lazy args.
            AppLog.error(TAG, e);
            return false;
        }
    }

    public abstract Class getStartActivityClass();

    public void setScreenStatus(int status) {
        // Only 3 and 4 are stored, but every value is forwarded below. Example: status 5 reaches
        // the core and sessions while screenStatus keeps its previous value.
        switch (status) {
        case 3:
        case 4:
            screenStatus = status;
            break;
        default:
            break;
        }

        // Frame-buffer mode needs the sender that connectRelay created.
        if (getSettings().isFrameBufferMode()) {
            screenStatusSender.send("SCREENSTATUS|" + status);
        } else {
            screenController.changedScreenStatus(status);
            for (Object _c : commandSessions.toArray()) {
                ControlSession control = (ControlSession) _c;

                // A failed write to one session is printed and the loop goes on to the next.
                try {
                    control.writeScreenStatus(status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void openFile(File reqFile) {
        AppLog.debug(TAG, "open File ==> " + reqFile.getPath());
        // The MIME type is looked up from the file extension before the existence check.
        String type = FileUtils.getMimeType(FileUtils.splitNameAndExtension(reqFile.getName()).extension);

        // A missing file is reported first; an unknown type and a missing viewer show the same "no
        // app" toast.
        if (!reqFile.exists()) {
            toast = MessageUtil.makeToast(this, StringResources.open_file_not_found, toast);
        } else if (type == null) {
            toast = MessageUtil.makeToast(this, StringResources.open_file_relation_not_found, toast);
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(reqFile), type);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                toast = MessageUtil.makeToast(this, StringResources.open_file_relation_not_found, toast);
            }
        }
    }

    public void startRemoteSession(String systemId) {
        // Each session gets a new pixel calculator, which connectRelay and buildCommandArgs then
        // use.
        displayInfo = new BasePixelCalculator(this);

        AppLog.debug(TAG, "relayServerHost =====> " + getSettings().getRelayServerHost());
        AppLog.debug(TAG, "relayServerPort =====> " + getSettings().getRelayServerPort());

        // vMode selects the relay path; otherwise the direct path is used.
        if (getSettings().isVMode()) {
            connectRelay(systemId);
        } else {
            startDirectSession(systemId);
        }
    }

    public void setLockApplication(boolean lockApplication) {
        this.lockApplication = lockApplication;
    }

    public abstract int getInitBackgroundRes();

    public void dispatchCommandId(int id) {
        // The cast makes args a one-element array holding null instead of a null array, so args[0]
        // can be read.
        handleRequestAction(id, (String) null);
    }

    public void startDirectSession(String targetSystemId) {
        // Binds only when no core connector exists yet.
        if (screenController == null) {
            bindSessionServices();
        }
        // As connectRelay does, so that stopRemoteControl puts back the user's own setting.
        accelerometerRotation = SystemInfo.getAutoRotation(this);
        startCommandSession(targetSystemId, false);
    }

    public void setSatisfactionEnabled(boolean satisfactionEnabled) {
        this.satisfactionEnabled = satisfactionEnabled;
    }

    public abstract int getAcceptBackgroundRes();

    public void scheduleReconnect(String controlWaitSystemId) {
        AppLog.debug(TAG, "# reConnnectStart >> " + controlWaitSystemId);
        // Message 12 carries the system id and fires after 5 s unless a stop or shutdown removes
        // it first.
        handler.sendMessageDelayed(handler.obtainMessage(12, controlWaitSystemId), 5000L);

        // The reconnecting notice; it closes on the connected broadcast of the retry. Each failed
        // retry comes here again: single-top hands it to the notice already shown (onNewIntent).
        Intent notice = new Intent(this, NotificationControlActivity.class);
        notice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notice.putExtra("type", 5);
        startActivity(notice);
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void broadcastScreenStatus(int screenStatus) {
        // The status goes to broadcast receivers, then ARCService, then the core; the last two
        // need both bound.
        Intent intent = new Intent("com.lanravex.android.arc.ACTION_CHANGE_SCREEN_STATUS");
        intent.putExtra("status", screenStatus);
        sendBroadcast(intent);

        try {
            remoteService.changeScreenStatus(screenStatus);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        screenController.changeScreenStatusRef(screenStatus);
    }

    /**
     * Binds the core and ARCService, which the screen status, the connected notice and the
     * reconnect time-out use on both start paths.
     */
    private void bindSessionServices() {
        // A new connector is made on every call; the remoteService check keeps ARCService from
        // being bound twice.
        screenController = new CoreServiceConnector(this);
        screenController.bindCoreService();

        if (remoteService == null) {
            serviceCallback = new ServiceCallbackHandler(this);
            serviceConnection = new RemoteServiceConnection(this);
            // bindService uses flags 0, which does not create the service, so startService must
            // run first.
            startService(serviceIntent);
            bindService(serviceIntent, serviceConnection, 0);
        }
    }

    public void connectRelay(String targetSystemId) {
        // Needs displayInfo from startRemoteSession.
        displayInfo.calculateBasePixel();

        // Removes the closed notice that shutdown posted at the current id.
        notificationManager.cancel(nextNotificationId);

        // The sender is started only once and reused by later sessions.
        if (getSettings().isFrameBufferMode() && screenStatusSender == null) {
            screenStatusSender = new RequestSender();
            screenStatusSender.start();
        }

        // Reads the system auto-rotate setting, 0 if absent, for stopRemoteControl to restore.
        accelerometerRotation = Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0);
        screenBlocked = false;
        stopped = false;
        lastStartMillis = 0;

        // Any existing connector is unbound and dropped before bindSessionServices creates a new
        // one.
        if (screenController != null) {
            screenController.unbindCoreService();
            screenController = null;
        }

        // Start time for this session; onRemoteControlConnected later overwrites it.
        sessionStartMillis = System.currentTimeMillis();

        bindSessionServices();

        // The core connection starts one second later, after the bind requests above.
        handler.postDelayed(new DelayedConnectRunnable(this, targetSystemId), 1000);

        // The viewer's commands come over the relay control session on this path too.
        startCommandSession(targetSystemId, false);
    }

    public void setVirtualDisplay(boolean virtualDisplay) {
        this.virtualDisplay = virtualDisplay;
    }

    private void openChatClosed() {
        // Opens the chat screen with "closed" set so it shows the session end.
        Intent dialog = new Intent(this, ChatActivity.class);
        dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.putExtra("closed", true);
        startActivity(dialog);
    }

    public abstract int getSecondaryResId();

    public abstract int getAcceptLogoRes();

    public void reconnectClients(String sessionId) {
        if (screenController != null) {
            screenController.reConnectClients(sessionId);
        }
    }

    public void generateSystemId(boolean force) {
        // android_id가 null 일 경우 UUID를 생성하자
        String android_id = "";
        // Forced ids are derived from ANDROID_ID, so repeated calls on one device give the same
        // value.
        if (force) {
            android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id == null) {
                // if android_id is null and then use random uuid
                android_id = BraceUtils.wrapInBraces(UUID.randomUUID().toString().toUpperCase());
            } else {
                // nameUUIDFromBytes builds a name-based (MD5) UUID from the id's bytes,
                // upper-cased and wrapped in braces.
                android_id = BraceUtils.wrapInBraces(UUID.nameUUIDFromBytes(android_id.getBytes()).toString().toUpperCase());
            }
            mySystemId = android_id;
        } else {
            // Without force every call produces a new random id.
            mySystemId = BraceUtils.wrapInBraces(UUID.randomUUID().toString().toUpperCase());
        }

        // The latest id is stored in preferences under "keyMySystemId" either way.
        PreferenceUtil.putAppPreference(this, "keyMySystemId", mySystemId);
        AppLog.debug(TAG, "MySystemId : " + mySystemId);
    }

    public abstract int getToastIconRes();

    public void destroyControl(String target) {
        // Does nothing unless the core connector and its service are bound.
        if (screenController != null && screenController.coreService != null) {
            screenController.controlDestroy(target);
        }
    }

    public void startScreenBlockActivity(boolean blocked) {
        // "on" tells the activity whether to block or unblock the screen.
        Intent intent = new Intent(this, DirectScreenBlockUnblockActivity.class);
        intent.putExtra("on", blocked);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public abstract int getConnectedIconRes();

    public boolean sendToAllSessions(String value) {
        // Sends to every session and returns true if there was at least one; false only when the
        // list is empty.
        boolean dispatched = false;

        if (!commandSessions.isEmpty()) {
            for (Object _c : commandSessions.toArray()) {
                ControlSession control = (ControlSession) _c;
                control.sendMessage(value);
            }

            dispatched = true;
        }

        return dispatched;
    }

    public abstract int getSmallIconRes();

    public void clearLockPassword(String packageName) {
        try {
            remoteService.clearLockPassword(packageName);
        } catch (RemoteException e) {
            AppLog.error(TAG, e);
        }
    }

    public abstract Class getServiceClass();

    public abstract String getExtMd5();

    public abstract int getExtIconLauncherRes();

    public abstract int getExtIconConnectedRes();

    public abstract int getExtIconDisconnectedRes();

    public abstract int getExtBgPortraitRes();

    public abstract int getExtraResId();

    public abstract ArcSettings getSettings();

    public abstract int getAppNameRes();

    public abstract int getConnectingIconRes();

    public abstract int getExtBgLandscapeRes();

    public boolean isScreenBlocked() {
        return screenBlocked;
    }

    public Rect getBlockRect() {
        return blockRect;
    }

    public boolean isLockApplication() {
        return lockApplication;
    }

    public Handler getHandler() {
        return handler;
    }

    public long getSessionStartMillis() {
        return sessionStartMillis;
    }

    public String getMySystemId() {
        return mySystemId;
    }

    public int getScreenStatus() {
        return screenStatus;
    }

    public BasePixelCalculator getDisplayInfo() {
        return displayInfo;
    }

    private void addDeviceInfoParams(List<NameValuePair> params) {
        try {
            // Memory, storage and screen data are all read before any parameter is added, so a
            // failure there adds none of them.
            MemoryStatus ms = SystemInfo.getMemoryStatus(this);
            
            long total = 0;
            
            // Sums the sizes of all listed storages into the "hdd" value.
            for (Object si : StorageUtils.listStorages(this)) {
                total += ((StorageInfo) si).size;
            }
            
            DisplayMetrics dm = SystemInfo.getScreenMetrics(this);

            // An exception while adding stops the rest, leaving the earlier parameters in place.
            params.add(new BasicNameValuePair("ipAddress", SystemInfo.getLocalIpAddress()));
            params.add(new BasicNameValuePair("computerName", android.os.Build.MODEL));
            params.add(new BasicNameValuePair("os", "Android " + Build.VERSION.RELEASE));
            params.add(new BasicNameValuePair("cpu", Build.CPU_ABI));
            params.add(new BasicNameValuePair("ram", Formatter.formatFileSize(this, ms.totalMemory)));
            params.add(new BasicNameValuePair("hdd", Formatter.formatFileSize(this, total)));
            params.add(new BasicNameValuePair("lan", SystemInfo.networkTypeName(SystemInfo.getNetworkType((android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))));
            // Example: a 1080x2340 screen at 420 dpi gives "1080 x 2340 420dpi".
            params.add(new BasicNameValuePair("vga", String.format("%d x %d %ddpi", dm.widthPixels, dm.heightPixels, dm.densityDpi)));
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
    }

    final String[] buildCommandArgs(String target) {
        // Stored for later reads; the "-o" argument below reads the orientation again.
        naturalOrientation = DisplayUtils.getOrientation(this);

        // "-A" is the raw size and "-a" the base size from displayInfo (e.g. "1080x2340"), "-R"
        // the relay host:port, "-g" this device's id and "-G" the target; "-t" uses the stored
        // preference only when the resource flag is set, otherwise "10,12".
        String args[] = new String[] { "-d", "-", "-r", windowManager.getDefaultDisplay().getRotation() + "", "-s", "100", "-n", deviceName,

        "-o", DisplayUtils.getOrientation(this) + "", "-m", getDisplayType(), "-M", AcceptNumberTask.getModelArg(this), "-d", windowManager.getDefaultDisplay().getDisplayId() + "",

        "-R", getSettings().getRelayServerHost() + ":" + getSettings().getRelayServerPort(), "-g", mySystemId, "-G", target, "-c", AcceptNumberTask.getCountArg(this) + ""
                , "-A", String.format("%dx%d", displayInfo.getRawMetrics().widthPixels, displayInfo.getRawMetrics().heightPixels), "-a",
                String.format("%dx%d", displayInfo.getBaseMetrics().widthPixels, displayInfo.getBaseMetrics().heightPixels),

                "-v", virtualDisplay ? "1" : "0",

                "-e", PreferenceUtil.getDefaultPreferences(this).getInt("samsungEdmSdkVersion", 0) + "",
                "-t", getResources().getBoolean(FeatureFlagIds.knox_sdk_test_version) ? String.valueOf(PreferenceUtil.getDefaultPreferences(this).getString("samsungEdmSetUpSdkVersion", "10,12")) : "10,12" }

        ;

        // Each argument is logged with its index.
        for (int i = 0; i < args.length; ++i) {
            String arg = args[i];
            AppLog.debug(TAG, "args[" + i + "] " + arg);
        }

        return args;
    }

}
