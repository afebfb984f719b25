/*
 * An acceptor thread takes each loopback connection and hands it to its own daemon thread. That
 * thread reads one registration packet and branches on its type. Control links are kept in phones
 * and read into per-type queues. Screen links sit in coreLinks until they close. File links run
 * the Transfer that offerFile or takeFile queued under their id. Media links wait in mediaLinks.
 * The viewer-side methods only write to these links or wait on what the threads filled, and both
 * registration lists are guarded and signalled through the registrations monitor. Ids are matched
 * after normalize strips braces and dashes and upper-cases them. start must come before getHost,
 * getPort or stop, which use the server it creates.
 */
package stubs.relay;

import com.lanravex.android.arc.core.protocol.PacketCodec;
import com.lanravex.android.arc.relay.ControlSession;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the relay server together with the agent's viewer on its far side. A TCP server
 * on loopback (port 0 unless given) that speaks the app's relay protocol (PacketCodec,
 * ControlSession's message types): it accepts the phone's control session (registration -11),
 * the core's screen link (-13), file transfers (-15) and media links (-12), and plays the viewer:
 * offer a file, take a file, ask for the process list, send a shortcut or any other command, and
 * block the screen, stop or shut down through the core's screen link.
 * Used by tests through its methods, or from the command line (see main).
 */
public class RelayStandIn {

	public static final byte TYPE_CORE_REGISTER = -13;
	static final byte TYPE_CONTROL_REGISTER = ControlSession.TYPE_REGISTER;
	static final byte TYPE_FILE_REGISTER = -15;
	static final byte TYPE_MEDIA_REGISTER = -12;
	static final byte TYPE_FILE_INFO = 16;
	static final byte TYPE_FILE_DATA = 17;
	/** The viewer's command to the core on the screen link, as text. */
	static final byte TYPE_CORE_COMMAND = 1;

	/** One packet as read: its type and the bytes after its header. */
	public static class Packet {
		public final byte type;
		public final byte[] payload;

		Packet(byte type, byte[] payload) {
			this.type = type;
			this.payload = payload;
		}

		public ByteBuffer buffer() {
			return ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		}

		/** The first text field of the payload. */
		public String text() {
			return PacketCodec.decode(payload, 0, payload.length);
		}
	}

	/** The phone's control link under one system id. */
	public class Phone {
		public final String systemId;
		final Socket socket;
		final OutputStream out;
		final Map<Byte, BlockingQueue<Packet>> received = new ConcurrentHashMap<Byte, BlockingQueue<Packet>>();

		Phone(String systemId, Socket socket) throws IOException {
			this.systemId = systemId;
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		/** Messages of this type the phone sent, in order; taking from it consumes them. */
		public BlockingQueue<Packet> received(byte type) {
			BlockingQueue<Packet> queue = received.get(type);
			if (queue == null) {
				received.putIfAbsent(type, new LinkedBlockingQueue<Packet>());
				queue = received.get(type);
			}
			return queue;
		}

		public synchronized void send(byte type, byte[] payload) throws IOException {
			out.write(packet(type, PacketCodec.MESSAGE_HEADER_SIZE, payload));
			out.flush();
		}

		void readLoop(DataInputStream in) {
			try {
				while (true) {
					Packet p = readPacket(in);
					log("phone " + systemId + " sent type " + p.type + " (" + p.payload.length + " bytes)");
					if (p.type == ControlSession.TYPE_CHAT) {
						log("chat from phone " + systemId + ": " + p.text());
					}
					received(p.type).add(p);
				}
			} catch (IOException e) {
				log("phone " + systemId + " link closed: " + e);
			}
		}
	}

	/** A file the viewer sends to the phone or takes from it, on its own relay connection. */
	public class Transfer {
		public final String guid;
		final boolean toPhone;
		final File file;
		final String name;
		volatile String state = "pending";
		final CountDownLatch finished = new CountDownLatch(1);

		Transfer(boolean toPhone, File file, String name) {
			this.guid = UUID.randomUUID().toString();
			this.toPhone = toPhone;
			this.file = file;
			this.name = name;
		}

		/** pending, done, refused (the phone closed without agreeing) or failed. */
		public String getState() {
			return state;
		}

		public boolean await(long timeoutMillis) throws InterruptedException {
			return finished.await(timeoutMillis, TimeUnit.MILLISECONDS);
		}

		void run(Socket socket, DataInputStream in, OutputStream out) throws IOException {
			try {
				// Flags: inherit, upload (the phone sends), compress; then the 520-byte name field.
				byte[] info = new byte[3 + 520];
				info[1] = (byte) (toPhone ? 0 : 1);
				byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
				System.arraycopy(nameBytes, 0, info, 3, Math.min(nameBytes.length, 519));
				out.write(packet(TYPE_FILE_INFO, PacketCodec.MESSAGE_HEADER_SIZE, info));
				out.flush();
				try {
					readPacket(in);
				} catch (EOFException e) {
					state = "refused";
					return;
				}
				out.write(packet(TYPE_FILE_DATA, PacketCodec.MESSAGE_HEADER_SIZE, new byte[0]));
				out.flush();
				if (toPhone) {
					try (InputStream src = new FileInputStream(file)) {
						copy(src, out);
					}
					socket.shutdownOutput();
					// The phone closes once it has written the file.
					while (in.read() != -1) {
					}
				} else {
					try (OutputStream dst = new FileOutputStream(file)) {
						copy(in, dst);
					}
				}
				state = "done";
			} catch (IOException e) {
				state = "failed";
				throw e;
			} finally {
				log("transfer " + guid + " " + name + " " + state);
				finished.countDown();
			}
		}
	}

	private final int requestedPort;
	private ServerSocket server;
	private final List<String> registrations = new ArrayList<String>();
	private final List<String> coreRegistrations = new ArrayList<String>();
	private final Map<String, Phone> phones = new ConcurrentHashMap<String, Phone>();
	private final Map<String, Transfer> transfers = new ConcurrentHashMap<String, Transfer>();
	private final Map<String, Socket> coreLinks = new ConcurrentHashMap<String, Socket>();
	/** The phone's media links, registered and answered, for the viewer's media side to take. */
	private final BlockingQueue<Socket> mediaLinks = new LinkedBlockingQueue<Socket>();

	public RelayStandIn() {
		this(0);
	}

	public RelayStandIn(int port) {
		this.requestedPort = port;
	}

	/** Starts listening on loopback; returns the port. */
	public int start() throws IOException {
		server = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}, "relay-stand-in-link");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "relay-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
		log("listening on " + getHost() + ":" + getPort());
		return getPort();
	}

	public String getHost() {
		return server.getInetAddress().getHostAddress();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Phone phone : phones.values()) {
			closeQuietly(phone.socket);
		}
	}

	static String normalize(String id) {
		return id.replace("{", "").replace("}", "").replace("-", "").toUpperCase();
	}

	void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			Packet reg = readPacket(in);
			String id = reg.text();
			log("registration type " + reg.type + " id " + id);
			switch (reg.type) {
			case TYPE_CONTROL_REGISTER: {
				reply(out, reg.type, 0);
				Phone phone = new Phone(id, socket);
				phones.put(normalize(id), phone);
				synchronized (registrations) {
					registrations.add(normalize(id));
					registrations.notifyAll();
				}
				phone.readLoop(in);
				phones.remove(normalize(id), phone);
				break;
			}
			case TYPE_CORE_REGISTER:
				reply(out, reg.type, 0);
				coreLinks.put(normalize(id), socket);
				synchronized (registrations) {
					coreRegistrations.add(normalize(id));
					registrations.notifyAll();
				}
				while (in.read() != -1) {
				}
				coreLinks.remove(normalize(id), socket);
				break;
			case TYPE_FILE_REGISTER: {
				Transfer transfer = transfers.remove(normalize(id));
				reply(out, reg.type, transfer == null ? 1 : 0);
				if (transfer != null) {
					transfer.run(socket, in, out);
				}
				break;
			}
			case TYPE_MEDIA_REGISTER:
				reply(out, reg.type, 0);
				mediaLinks.add(socket);
				return;
			default:
				reply(out, reg.type, 1);
				break;
			}
		} catch (IOException e) {
			log("link ended: " + e);
		}
		closeQuietly(socket);
	}

	// ------------------------------------------------------------ the viewer's side, for tests

	/** Waits until the phone's control session has registered count times under systemId. */
	public boolean waitForRegistration(String systemId, int count, long timeoutMillis) throws InterruptedException {
		return waitFor(registrations, normalize(systemId), count, timeoutMillis);
	}

	public boolean waitForRegistration(String systemId, long timeoutMillis) throws InterruptedException {
		return waitForRegistration(systemId, 1, timeoutMillis);
	}

	/** Waits until the core has opened its screen link under systemId. */
	public boolean waitForCoreRegistration(String systemId, long timeoutMillis) throws InterruptedException {
		return waitFor(coreRegistrations, normalize(systemId), 1, timeoutMillis);
	}

	private boolean waitFor(List<String> list, String id, int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (registrations) {
			while (countOf(list, id) < count) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return false;
				}
				registrations.wait(left);
			}
			return true;
		}
	}

	private static int countOf(List<String> list, String id) {
		int n = 0;
		for (String s : list) {
			if (s.equals(id)) n++;
		}
		return n;
	}

	/** The current control link under systemId, or null. */
	public Phone phone(String systemId) {
		return phones.get(normalize(systemId));
	}

	private Phone requirePhone(String systemId) throws IOException {
		Phone phone = phone(systemId);
		if (phone == null) {
			throw new IOException("no control session under " + systemId);
		}
		return phone;
	}

	/** Drops the control connection under systemId, as a network failure would. */
	public void dropConnection(String systemId) throws IOException {
		Phone phone = requirePhone(systemId);
		phones.remove(normalize(systemId), phone);
		phone.socket.close();
	}

	/** Offers file to the phone, to be saved under savePath there. */
	public Transfer offerFile(String systemId, File file, String savePath) throws IOException {
		Transfer transfer = new Transfer(true, file, file.getName());
		transfers.put(normalize(transfer.guid), transfer);
		requirePhone(systemId).send(ControlSession.TYPE_FILE_TO_PHONE, concat(text(transfer.guid), text(savePath)));
		return transfer;
	}

	/** Takes the file name from sourceDir on the phone, saved into saveTo here. */
	public Transfer takeFile(String systemId, String sourceDir, String name, File saveTo) throws IOException {
		Transfer transfer = new Transfer(false, saveTo, name);
		transfers.put(normalize(transfer.guid), transfer);
		requirePhone(systemId).send(ControlSession.TYPE_FILE_FROM_PHONE, concat(text(transfer.guid), text(sourceDir)));
		return transfer;
	}

	/** The phone's process table for the policy (100 cpu, 101 vss, 102 rss, 104 name), or null. */
	public String requestProcessList(String systemId, int policy, long timeoutMillis) throws IOException, InterruptedException {
		Phone phone = requirePhone(systemId);
		phone.send(ControlSession.TYPE_PROCESS_LIST, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(policy).array());
		Packet p = phone.received(ControlSession.TYPE_PROCESS_LIST_RESULT).poll(timeoutMillis, TimeUnit.MILLISECONDS);
		return p == null ? null : p.text();
	}

	/** Sends the viewer's shortcut id with its argument (a path or URL for 31). */
	public void sendShortcut(String systemId, int id, String arg) throws IOException {
		requirePhone(systemId).send(ControlSession.TYPE_SHORTCUT,
				concat(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(id).array(), text(arg == null ? "" : arg)));
	}

	/** The viewer's chat line to the phone. */
	public void sendChat(String systemId, String line) throws IOException {
		requirePhone(systemId).send(ControlSession.TYPE_CHAT, text(line));
	}

	/** The next chat line the phone sent, or null. */
	public String receiveChat(String systemId, long timeoutMillis) throws IOException, InterruptedException {
		Packet p = requirePhone(systemId).received(ControlSession.TYPE_CHAT).poll(timeoutMillis, TimeUnit.MILLISECONDS);
		return p == null ? null : p.text();
	}

	/** The viewer's end of one media stream: it counts the phone's frames (4-byte length, bytes). */
	public class MediaStream {
		final Socket socket;
		volatile int frames;
		volatile long bytes;
		final CountDownLatch ended = new CountDownLatch(1);

		MediaStream(Socket socket) {
			this.socket = socket;
		}

		public int getFrames() {
			return frames;
		}

		public long getBytes() {
			return bytes;
		}

		/** Waits until the phone ends the stream (or the viewer closed it). */
		public boolean awaitEnd(long timeoutMillis) throws InterruptedException {
			return ended.await(timeoutMillis, TimeUnit.MILLISECONDS);
		}

		/** The viewer stops listening. */
		public void close() {
			closeQuietly(socket);
		}

		void read(DataInputStream in) {
			try {
				while (true) {
					int length = in.readInt();
					in.readFully(new byte[length]);
					frames++;
					bytes += length;
				}
			} catch (IOException e) {
				log("media ended after " + frames + " frames, " + bytes + " bytes: " + e);
			} finally {
				closeQuietly(socket);
				ended.countDown();
			}
		}
	}

	/** Asks the phone for a media stream of group (1 audio, 2 voice) and starts counting its frames. */
	public MediaStream requestMedia(String systemId, int group, long timeoutMillis) throws IOException, InterruptedException {
		requirePhone(systemId).send(ControlSession.TYPE_MEDIA, text(UUID.randomUUID().toString()));
		Socket link = mediaLinks.poll(timeoutMillis, TimeUnit.MILLISECONDS);
		if (link == null) {
			throw new IOException("no media link from the phone");
		}
		final DataInputStream in = new DataInputStream(link.getInputStream());
		// The phone's one byte, answered with the media group.
		in.readUnsignedByte();
		link.getOutputStream().write(group);
		link.getOutputStream().flush();
		final MediaStream stream = new MediaStream(link);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				stream.read(in);
			}
		}, "relay-stand-in-media");
		t.setDaemon(true);
		t.start();
		return stream;
	}

	/** The viewer's command to the core on its screen link: block on, block off, stop or shutdown. */
	public void sendToCore(String systemId, String command) throws IOException {
		Socket link = coreLinks.get(normalize(systemId));
		if (link == null) {
			throw new IOException("no screen link under " + systemId);
		}
		synchronized (link) {
			link.getOutputStream().write(packet(TYPE_CORE_COMMAND, PacketCodec.MESSAGE_HEADER_SIZE, text(command)));
			link.getOutputStream().flush();
		}
	}

	/** Any viewer command with its payload. */
	public void send(String systemId, byte type, byte[] payload) throws IOException {
		requirePhone(systemId).send(type, payload);
	}

	// ------------------------------------------------------------ framing

	/** A text field as PacketCodec.encode writes it. */
	public static byte[] text(String s) {
		return PacketCodec.encode(s.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	public static byte[] packet(byte type, int headerSize, byte[] payload) {
		byte[] array = new byte[headerSize + payload.length];
		System.arraycopy(payload, 0, array, headerSize, payload.length);
		PacketCodec.writeHeader(ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN), array, array.length, type);
		return array;
	}

	/** One packet: negative (registration) types have the 10-byte header, the rest 16. */
	public static Packet readPacket(DataInputStream in) throws IOException {
		byte[] head = new byte[6];
		in.readFully(head);
		int total = PacketCodec.totalLength(head);
		int headerSize = head[1] < 0 ? PacketCodec.RESPONSE_HEADER_SIZE : PacketCodec.MESSAGE_HEADER_SIZE;
		if (total < headerSize) {
			throw new IOException("bad packet length " + total);
		}
		byte[] rest = new byte[total - 6];
		in.readFully(rest);
		byte[] payload = new byte[total - headerSize];
		System.arraycopy(rest, headerSize - 6, payload, 0, payload.length);
		return new Packet(head[1], payload);
	}

	private static void reply(OutputStream out, byte type, int status) throws IOException {
		out.write(packet(type, PacketCodec.RESPONSE_HEADER_SIZE, new byte[] {(byte) status}));
		out.flush();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	static void log(String line) {
		System.out.println("[relay] " + line);
	}

	/**
	 * java stubs.relay.RelayStandIn [port], then one command a line:
	 * wait ID | drop ID | offer ID FILE SAVEPATH | take ID SOURCEDIR NAME SAVETO | ps ID [POLICY] |
	 * shortcut ID N [ARG] | chat ID TEXT | media ID [GROUP] [SECONDS] | block ID on|off | stop ID |
	 * shutdown ID | quit
	 */
	public static void main(String[] args) throws Exception {
		RelayStandIn relay = new RelayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("relay " + relay.getClass().getSimpleName() + " port " + relay.start());
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			try {
				switch (w[0]) {
				case "wait":
					System.out.println(relay.waitForRegistration(w[1], 60000) ? "registered" : "timed out");
					break;
				case "drop":
					relay.dropConnection(w[1]);
					break;
				case "offer": {
					Transfer t = relay.offerFile(w[1], new File(w[2]), w[3]);
					t.await(60000);
					System.out.println("offer " + t.getState());
					break;
				}
				case "take": {
					Transfer t = relay.takeFile(w[1], w[2], w[3], new File(w[4]));
					t.await(60000);
					System.out.println("take " + t.getState());
					break;
				}
				case "ps":
					System.out.println(relay.requestProcessList(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 100, 30000));
					break;
				case "shortcut":
					relay.sendShortcut(w[1], Integer.parseInt(w[2]), w.length > 3 ? w[3] : null);
					break;
				case "chat":
					relay.sendChat(w[1], line.trim().split("\\s+", 3)[2]);
					break;
				case "media": {
					MediaStream m = relay.requestMedia(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1, 30000);
					m.awaitEnd((w.length > 3 ? Long.parseLong(w[3]) : 10) * 1000L);
					m.close();
					m.awaitEnd(5000);
					System.out.println("media " + m.getFrames() + " frames, " + m.getBytes() + " bytes");
					break;
				}
				case "block":
					relay.sendToCore(w[1], "block " + w[2]);
					break;
				case "stop":
				case "shutdown":
					relay.sendToCore(w[1], w[0]);
					break;
				case "quit":
					relay.stop();
					return;
				default:
					System.out.println("unknown command: " + w[0]);
				}
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
	}
}
