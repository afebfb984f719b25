/*
 * A single handler, serve, runs every request on a cached thread pool. It builds a Request from
 * the query and the form or multipart body, records it, then picks a handler by exact path, or the
 * download handler for anything under DOWNLOAD. Any exception becomes a 500 reply. The handlers
 * read and change the one JSONObject loaded from the data file in the constructor, most of them
 * locking on it. Changes made by one request, or by a test through getData, therefore show up in
 * later replies. Nothing is ever written back to the file.
 */
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the remote-support web server (HTTP) that the app calls under /external/*.do and
 * /download/mobile_binary/...: one small server on the JDK's com.sun.net.httpserver, listening on
 * loopback only (port 0 = any free port, or the one given), answering from its data file
 * stubs/data/web-data.json (and the files beside it) and from the request.
 *
 * To add a path: one line in registerHandlers() and one method taking a Request and returning a
 * Reply. Request parameters come from the GET query or the POST form / multipart body. Every
 * received request is recorded (getRequests(), requests(path)) so tests can see it.
 *
 * Run alone: java -cp <classes>:<android-all.jar> stubs.web.WebServerStandIn [port] [data-file] [relay-port]
 */
public class WebServerStandIn {

	/** One received request. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		/** Multipart file parts: field name to bytes; their file names in fileNames. */
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
		/** True when the body came as multipart/form-data. */
		public boolean multipart;

		Request(String method, String path) {
			this.method = method;
			this.path = path;
		}

		public String param(String name) {
			return params.get(name);
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params + (files.isEmpty() ? "" : " files=" + fileNames);
		}
	}

	/** What a handler answers. */
	public static class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply json(JSONObject json) {
			return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		public static Reply bytes(byte[] bytes) {
			return new Reply(200, "application/octet-stream", bytes);
		}

		public static Reply notFound() {
			return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One path's handler. */
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	private static final String DOWNLOAD = "/download/mobile_binary/";

	private final File dataFile;
	private final JSONObject data;
	private final int requestedPort;
	/** Exact paths, and DOWNLOAD for every path under it. */
	private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private HttpServer server;
	private java.util.concurrent.ExecutorService executor;

	public WebServerStandIn() throws IOException {
		this(defaultDataFile(), 0);
	}

	public WebServerStandIn(File dataFile, int port) throws IOException {
		this.dataFile = dataFile;
		try {
			this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException("bad data file " + dataFile, e);
		}
		this.requestedPort = port;
		registerHandlers();
	}

	/** stubs/data/web-data.json of the project (the working directory). */
	public static File defaultDataFile() {
		return new File("stubs/data/web-data.json");
	}

	private void registerHandlers() {
		handlers.put("/external/getMobileBinary.do", this::getMobileBinary);
		handlers.put(DOWNLOAD, this::downloadMobileBinary);
		handlers.put("/external/endRemoteResult.do", this::endRemoteResult);
		handlers.put("/external/regdevice/getDeviceInfo.do", this::getDeviceInfo);
		handlers.put("/external/regdevice/regDevice.do", this::regDevice);
		handlers.put("/external/regdevice/regDeviceGroupTree.do", this::regDeviceGroupTree);
		handlers.put("/external/getUserInfoList.do", this::getUserInfoList);
		handlers.put("/external/lockerDefaultLoad.do", this::lockerDefaultLoad);
		handlers.put("/external/lockerTransferUpload.do", this::lockerTransferUpload);
		handlers.put("/external/getUserInfoByAcceptNum.do", this::getUserInfoByAcceptNum);
		handlers.put("/external/preProcRemoteStart.do", this::preProcRemoteStart);
	}

	/** The data, for handlers and for tests that change it before a request. */
	public JSONObject getData() {
		return data;
	}

	/** The folder of the data file, where downloadable files live. */
	public File getDataDir() {
		return dataFile.getAbsoluteFile().getParentFile();
	}

	public List<Request> getRequests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	public List<Request> requests(String path) {
		List<Request> result = new ArrayList<Request>();
		for (Request request : getRequests()) {
			if (request.path.equals(path)) {
				result.add(request);
			}
		}
		return result;
	}

	/** Starts listening on loopback; returns the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		server.createContext("/", this::serve);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return getPort();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base URL the app's settings take, e.g. http://127.0.0.1:PORT */
	public String getBaseUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	// ---------------------------------------------------------------- handlers

	/**
	 * The main app's version for the requested model, "notSupportManufacturers" when a
	 * manufacturer sent is not in the data's list, "failed" for an unknown model or OS.
	 */
	Reply getMobileBinary(Request request) throws Exception {
		JSONObject binary = data.getJSONObject("mobileBinary");
		JSONObject reply = new JSONObject();
		JSONObject model = binary.getJSONObject("models").optJSONObject(String.valueOf(request.param("model")));
		// A model kept per manufacturer (the core module) answers the entry of the one sent.
		if (model != null && model.has("byManufacturer") && isListed(binary.getJSONArray("manufacturers"), request.param("manufacturers"))) {
			model = model.getJSONObject("byManufacturer").optJSONObject(String.valueOf(request.param("manufacturers")).toLowerCase());
		}

		if (!"android".equals(request.param("os")) || model == null) {
			reply.put("result", "failed");
		} else if (!isListed(binary.getJSONArray("manufacturers"), request.param("manufacturers"))
				|| !isListed(binary.getJSONArray("manufacturers"), request.param("mainManufacturer"))) {
			reply.put("result", "notSupportManufacturers");
		} else {
			reply.put("result", "success");
			reply.put("mainBean", new JSONObject(model.toString()));
		}
		return Reply.json(reply);
	}

	private static boolean isListed(JSONArray list, String value) throws Exception {
		if (value == null) {
			return true;
		}
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The user's rating of an ended session (remoteResult 1-3) for cpCode/userId/systemId: kept in
	 * the data's "remoteResults" list; "failed" for a rating out of range.
	 */
	Reply endRemoteResult(Request request) throws Exception {
		JSONObject reply = new JSONObject();
		String result = request.param("remoteResult");
		if (result == null || !result.matches("[123]")) {
			reply.put("result", "failed");
		} else {
			JSONObject entry = new JSONObject();
			entry.put("remoteResult", Integer.parseInt(result));
			entry.put("cpCode", String.valueOf(request.param("cpCode")));
			entry.put("userId", String.valueOf(request.param("userId")));
			entry.put("systemId", String.valueOf(request.param("systemId")));
			synchronized (data) {
				JSONArray results = data.optJSONArray("remoteResults");
				if (results == null) {
					results = new JSONArray();
					data.put("remoteResults", results);
				}
				results.put(entry);
			}
			reply.put("result", "success");
		}
		return Reply.json(reply);
	}

	/**
	 * The registered device of deviceId from the data's regDevice.devices: "success" with its data
	 * (cpCode, name, groupSeq, groupName, regDate.time), or "empty".
	 */
	Reply getDeviceInfo(Request request) throws Exception {
		JSONObject reply = new JSONObject();
		synchronized (data) {
			JSONObject device = data.getJSONObject("regDevice").getJSONObject("devices").optJSONObject(String.valueOf(request.param("deviceId")));
			if (device == null) {
				reply.put("result", "empty");
			} else {
				reply.put("result", "success");
				reply.put("data", new JSONObject(device.toString()));
			}
		}
		return Reply.json(reply);
	}

	/**
	 * type "regist" inserts or updates the device under a cpCode of regDevice.cpCodes (the group
	 * defaults to the cpCode's first), refusing an unknown cpCode (invalidCpCode), a group not of
	 * that cpCode (invalidGroupSeq) and a new device past the cpCode's deviceLimit
	 * (deviceQuantityLimitExceeded); type "delete" removes it ("failed" when not registered).
	 */
	Reply regDevice(Request request) throws Exception {
		JSONObject reply = new JSONObject();
		synchronized (data) {
			JSONObject regDevice = data.getJSONObject("regDevice");
			JSONObject devices = regDevice.getJSONObject("devices");
			String deviceId = request.param("deviceId");
			JSONObject cp = regDevice.getJSONObject("cpCodes").optJSONObject(String.valueOf(request.param("cpCode")));
			JSONObject device = deviceId == null ? null : devices.optJSONObject(deviceId);

			if ("delete".equals(request.param("type"))) {
				if (device == null || !device.getString("cpCode").equals(request.param("cpCode"))) {
					reply.put("result", "failed");
				} else {
					devices.remove(deviceId);
					reply.put("result", "success");
					reply.put("type", "delete");
				}
			} else if (!"regist".equals(request.param("type")) || deviceId == null || deviceId.isEmpty()) {
				reply.put("result", "failed");
			} else if (cp == null) {
				reply.put("result", "invalidCpCode");
			} else {
				JSONArray groups = cp.getJSONArray("groups");
				String seq = request.param("groupSeq");
				JSONObject group = null;
				for (int i = 0; i < groups.length(); i++) {
					JSONObject g = groups.getJSONObject(i);
					if (seq == null || seq.isEmpty() || seq.equals("null") ? i == 0 : String.valueOf(g.getLong("seq")).equals(seq)) {
						group = g;
						break;
					}
				}
				int count = 0;
				for (java.util.Iterator<String> it = devices.keys(); it.hasNext();) {
					if (devices.getJSONObject(it.next()).getString("cpCode").equals(request.param("cpCode"))) {
						count++;
					}
				}
				if (group == null) {
					reply.put("result", "invalidGroupSeq");
				} else if (device == null && count >= cp.getInt("deviceLimit")) {
					reply.put("result", "deviceQuantityLimitExceeded");
				} else {
					reply.put("type", device == null ? "insert" : "update");
					if (device == null) {
						device = new JSONObject();
						device.put("regDate", new JSONObject().put("time", System.currentTimeMillis()));
						devices.put(deviceId, device);
					}
					for (String key : new String[] {"deviceType", "name", "os", "cpu", "model", "ram", "storage", "display"}) {
						if (request.param(key) != null) {
							device.put(key, request.param(key));
						}
					}
					device.put("cpCode", request.param("cpCode"));
					device.put("groupSeq", group.getLong("seq"));
					device.put("groupName", group.getString("name"));
					reply.put("result", "success");
					reply.put("name", device.optString("name"));
				}
			}
		}
		return Reply.json(reply);
	}

	/**
	 * The agents waiting under the posted cpCode (consult.waitingUsers), each with the look-up's
	 * fields, in "clist", and the cpCode's agreementString ("" and no agents for an unknown cpCode).
	 */
	Reply getUserInfoList(Request request) throws Exception {
		JSONObject reply = new JSONObject();
		JSONArray clist = new JSONArray();
		synchronized (data) {
			JSONObject consult = data.getJSONObject("consult");
			String cpCode = String.valueOf(request.param("cpCode"));
			JSONObject cp = consult.getJSONObject("cpCodes").optJSONObject(cpCode);
			JSONObject users = consult.getJSONObject("waitingUsers");
			for (java.util.Iterator<String> it = users.keys(); cp != null && it.hasNext();) {
				String acceptNum = it.next();
				JSONObject user = users.getJSONObject(acceptNum);
				if (!user.getString("cpCode").equals(cpCode)) {
					continue;
				}
				clist.put(userInfo(user, cp, acceptNum));
			}
			reply.put("agreementString", cp == null ? "" : cp.getString("agreementString"));
		}
		reply.put("clist", clist);
		return Reply.json(reply);
	}

	/**
	 * A page listing the groups of cpCode (activeSeq checked); its getActivateNode() hands the
	 * checked group to the app's bridge.selectedKey(name, seq).
	 */
	Reply regDeviceGroupTree(Request request) throws Exception {
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><ul>\n");
		synchronized (data) {
			JSONObject cp = data.getJSONObject("regDevice").getJSONObject("cpCodes").optJSONObject(String.valueOf(request.param("cpCode")));
			JSONArray groups = cp == null ? new JSONArray() : cp.getJSONArray("groups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i);
				String seq = String.valueOf(g.getLong("seq"));
				String name = g.getString("name").replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
				page.append("<li><label><input type=\"radio\" name=\"group\" value=\"").append(seq)
						.append("\" data-name=\"").append(name).append("\"")
						.append(seq.equals(request.param("activeSeq")) ? " checked" : "").append(">")
						.append(name).append("</label></li>\n");
			}
		}
		page.append("</ul><script>\nfunction getActivateNode() {\n"
				+ "  var nodes = document.getElementsByName('group');\n"
				+ "  for (var i = 0; i < nodes.length; i++) {\n"
				+ "    if (nodes[i].checked) { bridge.selectedKey(nodes[i].getAttribute('data-name'), nodes[i].value); return; }\n"
				+ "  }\n  alert('select a group');\n}\n</script></body></html>\n");
		return new Reply(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The default lock entries of the data's locker.lockerDefaultJsonArray. */
	Reply lockerDefaultLoad(Request request) throws Exception {
		JSONObject reply = new JSONObject();
		synchronized (data) {
			reply.put("lockerDefaultJsonArray", new JSONArray(data.getJSONObject("locker").getJSONArray("lockerDefaultJsonArray").toString()));
		}
		reply.put("result", "success");
		return Reply.json(reply);
	}

	/**
	 * The app list of a cpCode (multipart: cpCode, part "file"), kept in the data's locker.uploads
	 * under its cpCode (fileName, size, content). Refusals: isNotMultipartRequest, invalidCpCode
	 * (not in locker.cpCodes), fileNotFound (no file part), NotSupportFileExtension (not in
	 * locker.fileExtensions), sizeError (empty or over the cpCode's maxFileSize).
	 */
	Reply lockerTransferUpload(Request request) throws Exception {
		JSONObject reply = new JSONObject();
		synchronized (data) {
			JSONObject locker = data.getJSONObject("locker");
			JSONObject cp = locker.getJSONObject("cpCodes").optJSONObject(String.valueOf(request.param("cpCode")));
			byte[] file = request.files.get("file");
			String fileName = request.fileNames.get("file");
			String extension = fileName == null ? "" : fileName.substring(fileName.lastIndexOf('.') + 1);

			if (!request.multipart) {
				reply.put("result", "isNotMultipartRequest");
			} else if (cp == null) {
				reply.put("result", "invalidCpCode");
			} else if (file == null) {
				reply.put("result", "fileNotFound");
			} else if (!isListed(locker.getJSONArray("fileExtensions"), extension)) {
				reply.put("result", "NotSupportFileExtension");
			} else if (file.length == 0 || file.length > cp.getLong("maxFileSize")) {
				reply.put("result", "sizeError");
			} else {
				JSONObject upload = new JSONObject();
				upload.put("fileName", fileName);
				upload.put("size", file.length);
				upload.put("content", new String(file, StandardCharsets.UTF_8));
				JSONObject uploads = locker.optJSONObject("uploads");
				if (uploads == null) {
					uploads = new JSONObject();
					locker.put("uploads", uploads);
				}
				uploads.put(request.param("cpCode"), upload);
				reply.put("result", "success");
			}
		}
		return Reply.json(reply);
	}

	/**
	 * The agent waiting under acceptNum in the data's consult.waitingUsers, with the settings of its
	 * cpCode (consult.cpCodes): "data" (the user, mobileEnable), agreementString,
	 * isRequiredRequestInfo, isDirectConsult, workTimeStatus (holiday = today not in workDays;
	 * workTime = now within workStart-workEnd, this machine's clock) and isLicenseExpire when
	 * licenseExpireDate (yyyy-MM-dd) is past. No "data" for an unknown number.
	 */
	Reply getUserInfoByAcceptNum(Request request) throws Exception {
		JSONObject reply = new JSONObject();
		synchronized (data) {
			JSONObject consult = data.getJSONObject("consult");
			String acceptNum = String.valueOf(request.param("acceptNum"));
			JSONObject user = consult.getJSONObject("waitingUsers").optJSONObject(acceptNum);
			JSONObject cp = user == null ? null : consult.getJSONObject("cpCodes").optJSONObject(user.getString("cpCode"));
			if (cp == null) {
				reply.put("result", "empty");
				return Reply.json(reply);
			}
			reply.put("data", userInfo(user, cp, acceptNum).put("mobileEnable", cp.getBoolean("mobileEnable")));
			reply.put("agreementString", cp.getString("agreementString"));
			reply.put("isRequiredRequestInfo", cp.getBoolean("isRequiredRequestInfo"));
			reply.put("isDirectConsult", user.optBoolean("isDirectConsult", false));

			java.time.LocalDateTime now = java.time.LocalDateTime.now();
			int[] start = hourMinute(cp.getString("workStart"));
			int[] end = hourMinute(cp.getString("workEnd"));
			int minute = now.getHour() * 60 + now.getMinute();
			String today = now.getDayOfWeek().name().substring(0, 3);
			JSONObject work = new JSONObject();
			work.put("holiday", !isListed(cp.getJSONArray("workDays"), today));
			work.put("workTime", minute >= start[0] * 60 + start[1] && minute < end[0] * 60 + end[1]);
			work.put("startHour", start[0]);
			work.put("startMinute", start[1]);
			work.put("endHour", end[0]);
			work.put("endMinute", end[1]);
			reply.put("workTimeStatus", work);

			if (java.time.LocalDate.parse(cp.getString("licenseExpireDate")).isBefore(now.toLocalDate())) {
				reply.put("isLicenseExpire", true);
			}
		}
		return Reply.json(reply);
	}

	/** A waiting agent as the look-ups list it. */
	private static JSONObject userInfo(JSONObject user, JSONObject cp, String acceptNum) throws Exception {
		JSONObject info = new JSONObject();
		for (String key : new String[] {"cpCode", "userId", "userIdEncrypt", "userName", "controlSystemId", "controlWaitSystemIdEncrypt"}) {
			info.put(key, user.opt(key));
		}
		info.put("cpCodeEncrypt", cp.getString("cpCodeEncrypt"));
		return info.put("acceptNum", acceptNum);
	}

	private static int[] hourMinute(String time) {
		String[] parts = time.split(":");
		return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
	}

	/**
	 * A session request for a waiting agent (controlWaitSystemId = the look-up's
	 * controlWaitSystemIdEncrypt, or the plain id): recorded in consult.remoteRequests with the
	 * requester's name, phone, mySystemId and regDeviceId; answers isControlWait, the agent's
	 * controlWaitSystemId, the relay address of consult.relay (tests set its port to the relay
	 * stand-in's) and the cpCode's isLockApplication, isSatisfaction and lockAppOtherwiseList.
	 * An id nobody waits under gets isControlWait false.
	 */
	Reply preProcRemoteStart(Request request) throws Exception {
		JSONObject reply = new JSONObject();
		synchronized (data) {
			JSONObject consult = data.getJSONObject("consult");
			JSONObject users = consult.getJSONObject("waitingUsers");
			String waitId = String.valueOf(request.param("controlWaitSystemId"));
			JSONObject user = null;
			for (java.util.Iterator<String> it = users.keys(); it.hasNext() && user == null;) {
				JSONObject u = users.getJSONObject(it.next());
				if (waitId.equals(u.getString("controlWaitSystemIdEncrypt"))
						|| waitId.replaceAll("[{}]", "").equals(u.getString("controlWaitSystemId").replaceAll("[{}]", ""))) {
					user = u;
				}
			}
			if (user == null) {
				reply.put("isControlWait", false);
				return Reply.json(reply);
			}
			JSONObject cp = consult.getJSONObject("cpCodes").getJSONObject(user.getString("cpCode"));
			JSONObject record = new JSONObject();
			for (String key : new String[] {"controlWaitSystemId", "mySystemId", "requestName", "requestTel", "regDeviceId", "vMode"}) {
				record.put(key, String.valueOf(request.param(key)));
			}
			record.put("userId", user.getString("userId"));
			JSONArray records = consult.optJSONArray("remoteRequests");
			if (records == null) {
				records = new JSONArray();
				consult.put("remoteRequests", records);
			}
			records.put(record);

			JSONObject relay = consult.getJSONObject("relay");
			reply.put("isControlWait", true);
			reply.put("controlWaitSystemId", user.getString("controlWaitSystemId"));
			reply.put("relayServerHost", relay.getString("host"));
			reply.put("relayServerPort", relay.getInt("port"));
			reply.put("isLockApplication", cp.getBoolean("isLockApplication"));
			reply.put("isSatisfaction", cp.getBoolean("isSatisfaction"));
			reply.put("lockAppOtherwiseList", new JSONArray(cp.getJSONArray("lockAppOtherwiseList").toString()));
		}
		return Reply.json(reply);
	}

	/** /download/mobile_binary/android/<kind>/<file>: the file under the data folder, or 404. */
	Reply downloadMobileBinary(Request request) throws IOException {
		File base = new File(getDataDir(), "mobile_binary").getCanonicalFile();
		File file = new File(getDataDir(), request.path.substring("/download/".length())).getCanonicalFile();
		if (!file.getPath().startsWith(base.getPath() + File.separator) || !file.isFile()) {
			return Reply.notFound();
		}
		return Reply.bytes(Files.readAllBytes(file.toPath()));
	}

	// ---------------------------------------------------------------- plumbing

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String path = exchange.getRequestURI().getPath();
			Request request = new Request(exchange.getRequestMethod(), path);
			parseForm(exchange.getRequestURI().getRawQuery(), request.params);
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				request.multipart = true;
				parseMultipart(body, contentType, request);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), request.params);
			}
			requests.add(request);

			Handler handler = handlers.get(path.startsWith(DOWNLOAD) ? DOWNLOAD : path);
			reply = handler == null ? Reply.notFound() : handler.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String contentType, Request request) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					request.files.put(name, content);
					request.fileNames.put(name, fileName);
				} else {
					request.params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		for (String token : headers.split(";|\r\n")) {
			token = token.trim();
			if (token.startsWith(key + "=")) {
				return token.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File dataFile = args.length > 1 ? new File(args[1]) : defaultDataFile();
		WebServerStandIn standIn = new WebServerStandIn(dataFile, port);
		if (args.length > 2) {
			// The relay stand-in started alone: the sessions' replies name its port.
			standIn.getData().getJSONObject("consult").getJSONObject("relay").put("port", Integer.parseInt(args[2]));
		}
		standIn.start();
		System.out.println("web server stand-in: " + standIn.getBaseUrl() + " (data " + dataFile + ")");
	}
}
