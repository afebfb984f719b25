package com.lanravex.android.arc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.lanravex.android.arc.relay.ControlSession;
import com.lanravex.android.arc.service.ARCService;
import com.lanravex.android.arc.util.PreferenceUtil;

import java.io.IOException;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import stubs.core.CoreStandInService;
import stubs.relay.RelayStandIn;

/**
 * A session's surroundings for tests: the relay stand-in (with the viewer), the core stand-in
 * bound for the core's intent, and ARCService bound for its own; the settings point at the relay.
 */
class SessionStandIns {

	final RemoteControlApp app;
	/**
	 * Started in the constructor; its host and port are read only after start.
	 */
	final RelayStandIn relay = new RelayStandIn();
	final ServiceController<CoreStandInService> core;
	final ServiceController<ARCService> arc;
	final Intent arcIntent;
	final NotificationManager nm;
	/** The viewer's wait id, as the accept screen passes it after stripping the braces. */
	final String systemId = UUID.randomUUID().toString().toUpperCase();

	SessionStandIns() throws IOException {
		app = (RemoteControlApp) RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		relay.start();
		// Must follow relay.start(), which supplies the host and port the session will dial.
		app.getSettings().setRelayServerHost(relay.getHost());
		app.getSettings().setRelayServerPort(relay.getPort());
		PreferenceUtil.putPreference(app, "keyManufacturer", "samsung");
		// What the consent dialog leaves for the core's arguments.
		app.setDeviceName("Test phone");
		// The device's AVC encoder, whose sizes the session's base size comes from.
		MediaFormat avc = new MediaFormat();
		avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
		MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
		level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
		level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
		// Robolectric reports no codecs by default, so this registers one encoder with the high
		// profile, level 5.2 and surface input; code looking for an AVC encoder then finds one.
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
						.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
						.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
				.build());

		core = Robolectric.buildService(CoreStandInService.class).create();
		// Uses the same intent the app's connector binds with, so the mapping below catches its
		// bindService call.
		Intent coreIntent = new CoreServiceConnector(app).serviceIntent;
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(coreIntent,
				new ComponentName(app, CoreStandInService.class), core.get().onBind(coreIntent));

		arc = Robolectric.buildService(ARCService.class).create();
		arcIntent = new Intent(app, ARCService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(arcIntent,
				new ComponentName(app, ARCService.class), arc.get().onBind(arcIntent));
	}

	/**
	 * Starts the session as the accept screen does and waits until it is connected and registered
	 * at the relay; activities started so far are cleared.
	 */
	void startSession() throws InterruptedException {
		app.startRemoteSession(systemId);
		// What the system does for the startService call.
		arc.startCommand(0, 1);
		// The loop runs the main looper while it waits, so the handler work the connection depends
		// on can proceed.
		if (!await(() -> app.connected, 15000)) {
			throw new AssertionError("session did not connect");
		}
		idle();
		awaitRegistration();
	}

	/** Opens the viewer's control session alone and waits until it has registered (as startSession). */
	void startCommandSession() throws InterruptedException {
		app.startCommandSession(systemId, false);
		awaitRegistration();
	}

	private void awaitRegistration() throws InterruptedException {
		if (!relay.waitForRegistration(systemId, 10000)) {
			throw new AssertionError("control session did not register");
		}
		// Clearing started activities here means a test's next peek sees only activities opened
		// after registration.
		shadowOf(app).clearNextStartedActivities();
	}

	/** The active notification of the id, or null. */
	Notification notification(int id) {
		for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
			if (n.getId() == id) return n.getNotification();
		}
		return null;
	}

	/** The agreement screen's request, started by the task that waits for the user's answer. */
	Intent nextAgreementRequest() {
		if (!await(() -> shadowOf(app).peekNextStartedActivity() != null, 10000)) {
			throw new AssertionError("no agreement request");
		}
		Intent request = shadowOf(app).getNextStartedActivity();
		if (!FileAgreementActivity.class.getName().equals(request.getComponent().getClassName())) {
			throw new AssertionError("not the agreement screen: " + request);
		}
		return request;
	}

	/** Answers the request as the agreement screen's buttons do (main message 3). */
	void answerAgreement(Intent request, int answer) {
		// The reply holds the agreement type, the request hash, then the answer, in that order; a
		// missing extra is sent as 0.
		Integer[] reply = {request.getIntExtra("agreementType", 0), request.getIntExtra("requestHash", 0), answer};
		app.handler.obtainMessage(3, reply).sendToTarget();
		idle();
	}

	/**
	 * Waits, with the main looper running, until the control session has registered count times
	 * under systemId: the start can still wait on a reply that the main looper hands on.
	 */
	boolean registered(String systemId, int count, long timeoutMillis) {
		// Each attempt waits only 10 ms on the relay, so await can keep running the main looper
		// between tries.
		return await(() -> {
			try {
				return relay.waitForRegistration(systemId, count, 10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}, timeoutMillis);
	}

	/** Runs the main looper, with its clock moving, until the condition holds or time is up. */
	static boolean await(BooleanSupplier condition, long timeoutMillis) {
		// Each pass advances the looper clock by 100 ms but counts only 20 ms toward the timeout,
		// matching the real sleep. A 5000 ms timeout thus allows 250 passes, about 5 s of real
		// time and 25 s of looper time. The condition is checked once more after the last pass.
		for (long waited = 0; waited < timeoutMillis; waited += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return condition.getAsBoolean();
	}

	/** Sets the "virtualDisplay" preference, read as the app is created, and creates the app again. */
	static void useVirtualDisplay(RemoteControlApp app) {
		PreferenceUtil.putPreference(app, "virtualDisplay", true);
		// Re-running onCreate is what makes the new preference take effect.
		app.onCreate();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void close() {
		// Pending handler messages are dropped first, so none of them runs against sessions and
		// services being torn down.
		app.handler.removeCallbacksAndMessages(null);
		// Iterates a copy, so the loop does not rely on the collection staying unchanged while
		// sessions stop.
		for (Object session : app.commandSessions.toArray()) {
			((ControlSession) session).stopSession();
			((ControlSession) session).close();
		}
		core.get().onDestroy();
		// Its running-time timer would go on into the next test.
		arc.destroy();
		relay.stop();
	}
}
