package stubs.core;

import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lanravex.android.arc.core.CoreStub;
import com.lanravex.android.arc.core.ICoreCallback;
import com.lanravex.android.arc.core.bean.VdPermission;
import com.lanravex.android.arc.core.protocol.PacketCodec;
import com.lanravex.android.arc.core.request.RequestSender;
import com.lanravex.android.arc.util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubs.relay.RelayStandIn;

/**
 * Stands in for the separate core app's CoreService (the screen-capture side of a session) and
 * for the core executable's text channel. The service returns a CoreStub; under Robolectric a
 * test binds it for the core's intent through ShadowApplication. startRemoteControl(args) reads
 * the relay (-R host:port) and the viewer's system id (-G) from the arguments, opens the screen
 * link to the relay (registration type -13) and then reports connected through ICoreCallback;
 * stopRemoteControl ends it and reports the stop. On the screen link it reads the viewer's
 * commands (block on|off, stop, shutdown) and calls the app's callbacks for them; each rotate
 * the app asks for is logged. The text channel (ISRUNNING, SCREENSTATUS|n,
 * DISCONNECT, one line each) listens on a loopback port 0 that it stores as RequestSender's port
 * preference.
 */
public class CoreStandInService extends Service {

	final RemoteCallbackList<ICoreCallback> callbacks = new RemoteCallbackList<ICoreCallback>();

	volatile boolean running;
	volatile int screenStatus;
	volatile String[] lastArgs;
	final List<Integer> rotations = new CopyOnWriteArrayList<Integer>();
	/** The answer to a virtual-display permission request; a test or caller may set it. */
	public volatile boolean grantVirtualDisplay = true;

	private Socket screenLink;
	private ServerSocket channel;

	private final CoreStub binder = new CoreStub() {
		@Override
		public void registerCallback(ICoreCallback callback) {
			if (callback != null) callbacks.register(callback);
		}

		@Override
		public void unregisterCallback(ICoreCallback callback) {
			if (callback != null) callbacks.unregister(callback);
		}

		@Override
		public void startRemoteControl(final String[] args) {
			lastArgs = args;
			new Thread(new Runnable() {
				@Override
				public void run() {
					connect(args);
				}
			}, "core-stand-in").start();
		}

		@Override
		public void stopRemoteControl() {
			endSession(true);
		}

		@Override
		public void stop() {
			endSession(false);
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		@Override
		public void setAgreementWaitFlag(boolean flag, Rect rect) {
		}

		@Override
		public void changeScreenStatusRef(int status) {
			screenStatus = status;
		}

		@Override
		public void changedScreenStatus(int status) {
			screenStatus = status;
		}

		@Override
		public void reConnectClients(String sessionName) {
		}

		@Override
		public void setPixelSize(int width, int height, int eachRot, int totalRot) {
		}

		@Override
		public void controlDestroy(String sid) {
			endSession(true);
		}

		@Override
		public void grantVdPermission(VdPermission vdPermission) {
			broadcast(c -> c.resultVdPermission(grantVirtualDisplay, vdPermission));
		}

		@Override
		public void rotate(int totalRot) {
			rotations.add(totalRot);
			log("rotate " + totalRot);
		}

		/** Runs the command on this host and returns what it printed, or null. */
		@Override
		public String getDeviceLogs(String[] cmd, int timeoutSeconds) {
			try {
				Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				InputStream in = p.getInputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				if (!p.waitFor(Math.max(1, timeoutSeconds), TimeUnit.SECONDS)) {
					p.destroy();
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} catch (Exception e) {
				log("command failed: " + e);
				return null;
			}
		}

		@Override
		public int getEventMessageStatus() {
			return running ? 1 : 0;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			channel = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
			PreferenceUtil.getDefaultPreferences(this).edit().putInt(RequestSender.PORT_PREFERENCE, channel.getLocalPort()).commit();
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					acceptChannel();
				}
			}, "core-channel");
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			log("no text channel: " + e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		endSession(false);
		try {
			if (channel != null) channel.close();
		} catch (IOException e) {
		}
		super.onDestroy();
	}

	public boolean isRunning() {
		return running;
	}

	public int getScreenStatus() {
		return screenStatus;
	}

	public String[] getLastArgs() {
		return lastArgs;
	}

	/** The rotations the app asked for, in order. */
	public List<Integer> getRotations() {
		return rotations;
	}

	interface CallbackCall {
		void call(ICoreCallback callback) throws RemoteException;
	}

	/** Calls each registered callback of the app. */
	synchronized void broadcast(CallbackCall call) {
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				call.call(callbacks.getBroadcastItem(i));
			} catch (RemoteException e) {
				log("callback failed: " + e);
			}
		}
		callbacks.finishBroadcast();
	}

	static String arg(String[] args, String name) {
		for (int i = 0; i + 1 < args.length; i++) {
			if (name.equals(args[i])) return args[i + 1];
		}
		return null;
	}

	void connect(String[] args) {
		String relay = arg(args, "-R");
		String target = arg(args, "-G");
		try {
			int colon = relay.lastIndexOf(':');
			Socket s = new Socket();
			s.connect(new InetSocketAddress(relay.substring(0, colon), Integer.parseInt(relay.substring(colon + 1))), 10000);
			s.getOutputStream().write(RelayStandIn.packet(RelayStandIn.TYPE_CORE_REGISTER, PacketCodec.RESPONSE_HEADER_SIZE, RelayStandIn.text(target)));
			byte[] status = RelayStandIn.readPacket(new DataInputStream(s.getInputStream())).payload;
			if (status.length < 1 || status[0] != 0) {
				s.close();
				log("relay refused the screen link for " + target);
				return;
			}
			synchronized (this) {
				screenLink = s;
				running = true;
			}
			log("connected for " + target);
			broadcast(c -> c.remoteControlConnected());
			readViewer(s);
		} catch (Exception e) {
			log("could not start remote control: " + e);
		}
	}

	/** The viewer's commands on the screen link, until it closes. */
	void readViewer(Socket link) {
		try {
			DataInputStream in = new DataInputStream(link.getInputStream());
			while (true) {
				String command = RelayStandIn.readPacket(in).text();
				log("viewer: " + command);
				if (command.equals("stop")) {
					endSession(true);
				} else if (command.equals("shutdown")) {
					endSession(false);
					broadcast(c -> c.shutdown());
				} else if (command.startsWith("block ")) {
					boolean on = command.equals("block on");
					broadcast(c -> c.startDirectScreenBlockUnblock(on));
				}
			}
		} catch (IOException e) {
			log("screen link ended: " + e);
		}
	}

	/** Closes the screen link; reports the stop when asked and a session was running. */
	void endSession(boolean report) {
		boolean wasRunning;
		synchronized (this) {
			wasRunning = running;
			running = false;
			try {
				if (screenLink != null) screenLink.close();
			} catch (IOException e) {
			}
			screenLink = null;
		}
		if (report && wasRunning) {
			broadcast(c -> c.stopRemoteControl());
		}
	}

	void acceptChannel() {
		while (!channel.isClosed()) {
			try {
				final Socket s = channel.accept();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serveChannel(s);
					}
				}, "core-channel-link");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** ISRUNNING answers RUNNING or STOPPED; SCREENSTATUS|n is kept; DISCONNECT ends the session and answers OK. */
	void serveChannel(Socket s) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			String line;
			while ((line = reader.readLine()) != null) {
				log("channel: " + line);
				String answer = null;
				if (line.equals("ISRUNNING")) {
					answer = running ? "RUNNING" : "STOPPED";
				} else if (line.startsWith("SCREENSTATUS|")) {
					screenStatus = Integer.parseInt(line.substring("SCREENSTATUS|".length()).trim());
				} else if (line.equals("DISCONNECT")) {
					endSession(true);
					answer = "OK";
				}
				if (answer != null) {
					out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			}
		} catch (IOException | NumberFormatException e) {
			log("channel link ended: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	static void log(String line) {
		System.out.println("[core] " + line);
	}
}
