/*
 * Exercises UserAcceptNumActivity's keypad, look-up, consent and menu against WebServerStandIn,
 * with AcceptScreenSupport helpers that start the web server, install a signed core package and
 * open the screen. A look-up test types a number, presses connect and waits in lookUp for the
 * dialog the reply brings up. The reply depends on the number and on the web data, which some
 * tests edit before opening the screen. setUp installs the core before any screen opens, tearDown
 * stops the server, and session tests create and close their own SessionStandIns.
 */
package com.lanravex.android.arc;

import static com.lanravex.android.arc.AcceptScreenSupport.await;
import static com.lanravex.android.arc.AcceptScreenSupport.latestToastText;
import static com.lanravex.android.arc.AcceptScreenSupport.openAcceptScreen;
import static com.lanravex.android.arc.AcceptScreenSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravex.android.arc.util.PreferenceUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import stubs.web.WebServerStandIn;

/**
 * J2 keypad, J4 look-up and its refusals (and the core's running check first), J5 consent and
 * session request, J6 options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAcceptNumActivityTest {

    private Application app;
    private WebServerStandIn web;
    private UserAcceptNumActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        web = AcceptScreenSupport.startWeb(app);
        AcceptScreenSupport.installSignedCore(app, 2);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /** Types the number, presses connect and returns the dialog that the reply brings up. */
    private AlertDialog lookUp(String number) throws Exception {
        type(activity, number);
        activity.findViewById(ViewIds.connectBtn).performClick();
        // The latest dialog may be the connecting or update dialog while the request is in flight,
        // so only a different dialog that is showing counts as the reply.
        assertTrue(await(() -> !web.requests("/external/getUserInfoByAcceptNum.do").isEmpty()
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != activity.connectingDialog
                && ShadowAlertDialog.getLatestAlertDialog() != activity.updateDialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null", so a comparison fails instead of
        // throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void keypadTypesDigitsBackspaceAndLongPressClear() throws Exception {
        activity = openAcceptScreen();
        type(activity, "4071");
        assertEquals("4071", activity.acceptNumInput.getText().toString());

        activity.findViewById(ViewIds.keyback).performClick();
        // Backspace removes only the last digit: "4071" becomes "407".
        assertEquals("407", activity.acceptNumInput.getText().toString());

        activity.findViewById(ViewIds.keyback).performLongClick();
        // A long press clears the whole field.
        assertEquals("", activity.acceptNumInput.getText().toString());

        // backspace on an empty field leaves it empty
        activity.findViewById(ViewIds.keyback).performClick();
        assertEquals("", activity.acceptNumInput.getText().toString());
    }

    @Test
    public void emptyNumberShowsToastAndSendsNothing() throws Exception {
        activity = openAcceptScreen();
        // Connect is pressed with no digits typed.
        activity.findViewById(ViewIds.connectBtn).performClick();

        final String prompt = activity.getString(StringResources.enter_accept_number);
        assertTrue(await(() -> prompt.equals(latestToastText())));
        // An empty number must not reach the server at all.
        assertTrue(web.requests("/external/getUserInfoByAcceptNum.do").isEmpty());
    }

    @Test
    public void unknownNumberShowsEmptyUserDialogAndClearsInput() throws Exception {
        activity = openAcceptScreen();
        AlertDialog dialog = lookUp("999999");

        assertEquals(activity.getString(StringResources.empty_user), String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals(activity.getString(StringResources.enter_accept_number_empty_user), message(dialog));
        assertEquals("", activity.acceptNumInput.getText().toString());
        // The input is cleared after this reply, and the number typed was sent as the acceptNum
        // parameter.
        assertEquals("999999", web.requests("/external/getUserInfoByAcceptNum.do").get(0).param("acceptNum"));
    }

    @Test
    public void expiredLicenceIsRefused() throws Exception {
        activity = openAcceptScreen();
        AlertDialog dialog = lookUp("222222");

        assertEquals(activity.getString(StringResources.expire_license), String.valueOf(shadowOf(dialog).getTitle()));
        // The refusal stops the flow before any session-start request is sent.
        assertTrue(web.requests("/external/preProcRemoteStart.do").isEmpty());
    }

    @Test
    public void holidayIsRefused() throws Exception {
        activity = openAcceptScreen();
        AlertDialog dialog = lookUp("333333");

        assertEquals(activity.getString(StringResources.today_is_holiday), message(dialog));
    }

    @Test
    public void outsideWorkTimeShowsTheHours() throws Exception {
        activity = openAcceptScreen();
        AlertDialog dialog = lookUp("444444");

        // The hours from the reply are inserted into the work_time_closed_msg format.
        assertEquals(String.format(activity.getString(StringResources.work_time_closed_msg), "09:05 ~ 09:05"), message(dialog));
    }

    @Test
    public void mobilePackOffIsRefused() throws Exception {
        activity = openAcceptScreen();
        AlertDialog dialog = lookUp("555555");

        assertEquals(activity.getString(StringResources.license_mobile_pack_disabled), message(dialog));
    }

    @Test
    public void consentSendsNameAndPhoneAndStartsTheSession() throws Exception {
        ShadowBuild.setManufacturer("Samsung");
        // The manufacturer and the core package name installed with it are set together, so the
        // core check on connect finds a matching package.
        AcceptScreenSupport.installSignedCore(app, 2, "com.lanravex.android.arc.core.samsung");
        SessionStandIns session = new SessionStandIns();
        try {
            // The web data's relay address is pointed at the session's relay, so the session that
            // is started reaches it.
            web.getData().getJSONObject("consult").getJSONObject("relay")
                    .put("host", session.relay.getHost()).put("port", session.relay.getPort());
            // a device that reports an empty number of its own leaves the phone field open
            shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("");
            // a long agreement of three-byte characters, over several reads of the reply
            String agreement = "동의합니다".repeat(2000);
            // 5 characters repeated 2000 times make 10000 characters, or 30000 bytes in UTF-8; the
            // assertion below checks that all of them arrive in the dialog.
            web.getData().getJSONObject("consult").getJSONObject("cpCodes").getJSONObject("democp")
                    .put("agreementString", agreement);
            activity = openAcceptScreen();

            AlertDialog consent = lookUp("123456");
            // The phone field stays enabled because the device reported an empty line number.
            assertTrue(consent.findViewById(ViewIds.requestPhoneInput).isEnabled());
            assertEquals(agreement, ((TextView) consent.findViewById(ViewIds.agreementText)).getText().toString());
            ((EditText) consent.findViewById(ViewIds.requestNameInput)).setText("Hong Gildong");
            ((EditText) consent.findViewById(ViewIds.requestPhoneInput)).setText(" 010-1234-5678 ");
            // The phone number was typed with spaces around it; the request below is expected to
            // carry it trimmed.
            consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // processing turns true once consent is accepted and the start request is under way.
            assertTrue(await(() -> activity.processing));
            List<WebServerStandIn.Request> starts = web.requests("/external/preProcRemoteStart.do");
            assertEquals(1, starts.size());
            assertEquals("Hong Gildong", starts.get(0).param("requestName"));
            assertEquals("010-1234-5678", starts.get(0).param("requestTel"));
            // The waiting agent's id from the look-up reply is sent back as controlWaitSystemId.
            assertEquals("w-123456", starts.get(0).param("controlWaitSystemId"));
            // The relay port from the reply is copied into the app's settings.
            assertEquals(session.relay.getPort(), ((RemoteControlApp) app).getSettings().getRelayServerPort());
            // the session registers at the relay under the agent's wait id, braces stripped
            assertTrue(SessionStandIns.await(() -> session.relay.phone("A4F0C2D1-7E3B-4C9A-8D6F-1B2E3C4D5E6F") != null, 15000));
        } finally {
            // The session is closed in finally so its relay and threads never outlive the test.
            session.close();
        }
    }

    @Test
    public void replyWithoutTheUsersNameGoesNoFurther() throws Exception {
        // userName is removed from the web data before the screen opens, so the reply lacks it.
        web.getData().getJSONObject("consult").getJSONObject("waitingUsers").getJSONObject("123456").remove("userName");
        activity = openAcceptScreen();
        type(activity, "123456");
        activity.findViewById(ViewIds.connectBtn).performClick();

        // The test waits until the request has been seen and the connecting dialog is gone, then
        // idles, and expects that no connect dialog fragment was added.
        assertTrue(await(() -> !web.requests("/external/getUserInfoByAcceptNum.do").isEmpty() && !activity.connectingDialog.isShowing()));
        SessionStandIns.idle();
        assertEquals(null, activity.getFragmentManager().findFragmentByTag(ConnectDialogFragment.class.getName()));
    }

    @Test
    public void agentNoLongerWaitingShowsEmptyUserAndReenablesInput() throws Exception {
        activity = openAcceptScreen();
        AlertDialog consent = lookUp("123456");
        JSONObject users = web.getData().getJSONObject("consult").getJSONObject("waitingUsers");
        // The agent is removed only after the consent dialog is open, so the request sent after
        // consent finds nobody waiting.
        users.remove("123456");

        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        final String tryAgain = activity.getString(StringResources.empty_user_try_again);
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != consent
                && ShadowAlertDialog.getLatestAlertDialog() != activity.connectingDialog
                && tryAgain.equals(message(ShadowAlertDialog.getLatestAlertDialog()))));
        // After this refusal the screen must be usable again: processing cleared and input
        // enabled.
        assertFalse(activity.processing);
        assertTrue(activity.acceptNumInput.isEnabled());
    }

    @Test
    public void runningSwitchAsksTheCoreWhichReportsItsSession() throws Exception {
        // With isRunning set, connect is expected to ask the core first; the running session
        // started below reports itself busy, and no look-up is sent.
        PreferenceUtil.putPreference(app, "isRunning", true);
        SessionStandIns s = new SessionStandIns();
        try {
            s.startSession();
            activity = openAcceptScreen();
            type(activity, "123456");
            activity.findViewById(ViewIds.connectBtn).performClick();

            final String busy = activity.getString(StringResources.of_remote_control_msg);
            assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && busy.equals(message(ShadowAlertDialog.getLatestAlertDialog()))));
            assertTrue(web.requests("/external/getUserInfoByAcceptNum.do").isEmpty());
        } finally {
            s.close();
        }
    }

    @Test
    public void optionsMenuOpensRegistrationAndSettings() throws Exception {
        activity = openAcceptScreen();
        shadowOf(activity).clickMenuItem(ViewIds.registDeviceBtn);
        // getNextStartedActivity removes the intent, so the second check sees only the settings
        // start.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegDeviceActivity.class.getName(), started.getComponent().getClassName());

        shadowOf(activity).clickMenuItem(ViewIds.settingsBtn);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void knoxItemSavesTheSdkVersion() throws Exception {
        activity = openAcceptScreen();
        shadowOf(activity).clickMenuItem(ViewIds.knoxSdkTestVersionBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is expected to be a LinearLayout with the EditText as its first child.
        EditText input = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        // The value is typed with spaces around it and is expected to be stored trimmed as
        // "11,12".
        input.setText(" 11,12 ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> "11,12".equals(PreferenceUtil.getDefaultPreferences(app).getString("samsungEdmSetUpSdkVersion", null))));
    }
}
