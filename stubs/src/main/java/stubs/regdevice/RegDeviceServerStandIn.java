package stubs.regdevice;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the reg-device server that RegDeviceService keeps a registered device logged in
 * to (RegDeviceEndpoint host:port). A TCP server on loopback speaking one text line per message:
 * "LOGIN id" and "REMOVE id" from the device (each answered "OK"), "CONNECT controlWaitSystemId"
 * to a logged-in device when an agent asks for it. It keeps the current logins and the removed ids.
 * Run alone: java stubs.regdevice.RegDeviceServerStandIn [port]; then type "connect deviceId waitId".
 */
public class RegDeviceServerStandIn implements Closeable {
	private final ServerSocket server;
	private final Map<String, Writer> logins = new LinkedHashMap<String, Writer>();
	private final List<String> loginHistory = new ArrayList<String>();
	private final List<String> removed = new ArrayList<String>();
	private final List<Socket> connections = new ArrayList<Socket>();

	/** port 0 takes an ephemeral port. */
	public RegDeviceServerStandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "RegDeviceServerStandIn");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** "127.0.0.1:port", the form the settings keep under settingsRegDeviceServerHostAndPort. */
	public String getHostAndPort() {
		return server.getInetAddress().getHostAddress() + ":" + getPort();
	}

	public synchronized Set<String> getLoggedInDevices() {
		return new LinkedHashSet<String>(logins.keySet());
	}

	/** Every LOGIN seen, in order (a device that logs in again appears again). */
	public synchronized List<String> getLoginHistory() {
		return new ArrayList<String>(loginHistory);
	}

	public synchronized List<String> getRemoved() {
		return new ArrayList<String>(removed);
	}

	public synchronized boolean waitForLogin(String deviceId, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!logins.containsKey(deviceId)) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}

	/** Sends the connect request to a logged-in device; false when it is not logged in. */
	public synchronized boolean sendConnectRequest(String deviceId, String controlWaitSystemId) {
		Writer out = logins.get(deviceId);
		if (out == null) {
			return false;
		}
		try {
			out.write("CONNECT " + controlWaitSystemId + "\n");
			out.flush();
			return true;
		} catch (IOException e) {
			logins.remove(deviceId);
			return false;
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				synchronized (this) {
					connections.add(s);
				}
				Thread t = new Thread(() -> serve(s), "RegDeviceServerStandIn-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		String loggedIn = null;
		Writer out = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.trim().split(" ", 2);
				String id = parts.length > 1 ? parts[1].trim() : "";
				synchronized (this) {
					if (parts[0].equals("LOGIN") && !id.isEmpty()) {
						logins.put(id, out);
						loginHistory.add(id);
						loggedIn = id;
						out.write("OK\n");
						notifyAll();
					} else if (parts[0].equals("REMOVE") && !id.isEmpty()) {
						logins.remove(id);
						removed.add(id);
						out.write("OK\n");
					} else {
						out.write("ERROR\n");
					}
					out.flush();
				}
			}
		} catch (IOException e) {
			// connection dropped
		} finally {
			synchronized (this) {
				if (loggedIn != null && logins.get(loggedIn) == out) {
					logins.remove(loggedIn);
				}
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Stops listening and drops every connection, as a server going away does. */
	@Override
	public void close() throws IOException {
		server.close();
		synchronized (this) {
			for (Socket s : connections) {
				s.close();
			}
			connections.clear();
		}
	}

	public static void main(String[] args) throws Exception {
		RegDeviceServerStandIn standIn = new RegDeviceServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("reg-device server stand-in on " + standIn.getHostAndPort());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length == 3 && parts[0].equals("connect")) {
				System.out.println(standIn.sendConnectRequest(parts[1], parts[2]) ? "sent" : "not logged in");
			} else {
				System.out.println("logins: " + standIn.getLoggedInDevices());
			}
		}
	}
}
