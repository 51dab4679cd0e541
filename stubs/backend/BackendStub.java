/*
 * BackendStub: a stand-in for the backend server of the com.bradenor.apertain library, written from
 * the library's client code only (what each client class sends, with which cipher key, and which
 * reply fields it reads). JDK only; listens on 127.0.0.1 alone.
 * It keeps in memory the devices, apps, feedbacks, sessions, offline ratings and high scores it is
 * sent and answers from them. The app configuration is its operator's config file (read on every
 * request); answers to feedback are its operator's, given through reply(...) or
 * POST /operator/reply (feedbackID, response, author). GET /operator/records?kind=feedbacks shows
 * what it holds.
 * Run alone: java stubs/backend/BackendStub.java <port> <configFile>
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendStub {
	// The keys the client classes use: ApertainMessageUtil and ApertainLBUtil; ApertainDeviceProcessor
	// and SessionUploader; OfflineRatingUploader.
	static final String FEEDBACK_KEY = "YOUR_SECRET_KEY";
	static final String DEVICE_KEY = "SECRET_KEY_PLACEHOLDER";
	static final String OFFLINE_RATING_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	static final String[] KINDS = {"devices", "apps", "feedbacks", "sessions", "offlineRatings", "highScores"};

	private final int port;
	private final File configFile;
	private final Map<String, List<Map<String, Object>>> store = new LinkedHashMap<>();
	private HttpServer server;

	/** @param port port to listen on, 0 = a free one; @param configFile the app configuration, a JSON object */
	public BackendStub(int port, File configFile) {
		this.port = port;
		this.configFile = configFile;
		for (String kind : KINDS)
			store.put(kind, new ArrayList<>());
	}

	public static void main(String[] args) throws IOException {
		BackendStub stub = new BackendStub(Integer.parseInt(args[0]), new File(args[1]));
		stub.start();
		System.out.println("BackendStub on http://127.0.0.1:" + stub.getPort() + "/api/ , config " + args[1]);
	}

	public void start() throws IOException {
		// Without TCP_NODELAY each answer waits for the client's delayed ACK (about 40 ms).
		System.setProperty("sun.net.httpserver.nodelay", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The operator's answer to the feedback(s) held under that feedbackID. */
	public synchronized void reply(String feedbackID, String response, String author) {
		String now = "" + System.currentTimeMillis();
		int found = 0;
		for (Map<String, Object> feedback : store.get("feedbacks")) {
			if (feedbackID.equals(String.valueOf(feedback.get("feedbackID")))) {
				feedback.putAll(map("response", response, "responseUpdatedTime", now, "responseAuthor", author,
						"feedbackViewedStatus", "1", "feedbackViewedTime", now));
				found++;
			}
		}
		if (found == 0)
			throw new IllegalArgumentException("no feedback " + feedbackID + " was sent to this server");
	}

	/** Copies of what it holds: kind = devices, apps, feedbacks, sessions, offlineRatings or highScores. */
	public synchronized List<Map<String, Object>> records(String kind) {
		List<Map<String, Object>> toRet = new ArrayList<>();
		for (Map<String, Object> record : store.get(kind))
			toRet.add(new LinkedHashMap<>(record));
		return toRet;
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		try {
			Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			params.putAll(form(exchange.getRequestURI().getRawQuery()));
			params.remove("requestURL");
			answer = route(exchange.getRequestURI().getPath(), params);
			if (answer == null) {
				status = 404;
				answer = map("errorCode", 404, "errorMessage", "no such URL");
			}
		} catch (Exception e) {
			status = 400;
			answer = map("errorCode", 400, "errorMessage", String.valueOf(e));
		}
		byte[] body = write(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized Object route(String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "/api/getConfig.apt":
			return ok("config", parse(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8)));
		case "/api/register-device.apt":
			keep("devices", record(p, "deviceData", DEVICE_KEY), "deviceUniqueID");
			return ok("totalConversationCount", feedbacksOf(p.get("deviceUniqueID")).size());
		case "/api/register-app.apt":
			keep("apps", record(p, "appData", DEVICE_KEY), "appUniqueID", "deviceUniqueID");
			return ok();
		case "/api/addFeedback.apt":
			keep("feedbacks", record(p, "feedbackData", FEEDBACK_KEY), "deviceUniqueID", "feedbackID");
			return ok("feedbackID", Long.parseLong(p.get("feedbackID")));
		case "/api/readResponse.apt": {
			for (Map<String, Object> f : feedbacksOf(p.get("deviceUniqueID"))) {
				if (p.get("feedbackID").equals(String.valueOf(f.get("feedbackID"))) && f.get("response") != null) {
					Map<String, Object> data = map("feedbackViewedStatus", f.get("feedbackViewedStatus"),
							"feedbackViewedTime", f.get("feedbackViewedTime"), "response", f.get("response"),
							"responseUpdatedTime", f.get("responseUpdatedTime"), "responseAuthor", f.get("responseAuthor"));
					return ok("feedbackID", Long.parseLong(p.get("feedbackID")), "responseData", encrypt(write(data), FEEDBACK_KEY));
				}
			}
			return map("errorCode", 1, "errorMessage", "no response yet");
		}
		case "/api/list-all-feedback.apt": {
			Map<?, ?> request = (Map<?, ?>) parse(decrypt(p.get("feedbackData"), DEVICE_KEY));
			List<Map<String, Object>> all = feedbacksOf(String.valueOf(request.get("deviceUniqueID")));
			int from = Math.min(number(request.get("offset")), all.size());
			int to = Math.min(from + number(request.get("limit")), all.size());
			return ok("responseData", encrypt(write(map("listFeedback", all.subList(from, to))), FEEDBACK_KEY));
		}
		case "/api/upload-session.apt": {
			// SessionUploader and OfflineRatingUploader both post here; told apart by the param name.
			boolean offline = p.containsKey("offlineRatingData");
			String field = offline ? "offlineRatingData" : "sessionData";
			Map<?, ?> data = (Map<?, ?>) parse(decrypt(p.remove(field), offline ? OFFLINE_RATING_KEY : DEVICE_KEY));
			List<Object> ids = new ArrayList<>();
			for (Object element : (List<?>) data.get(offline ? "offlineRatings" : "sessions")) {
				Map<String, Object> record = new LinkedHashMap<>();
				((Map<?, ?>) element).forEach((k, v) -> record.put((String) k, v));
				record.putAll(p);
				if (offline) {
					keep("offlineRatings", record);
				} else {
					keep("sessions", record, "deviceUniqueID", "sessionID");
					ids.add(record.get("sessionID"));
				}
			}
			return offline ? ok() : ok("updatedSessionIDs", ids);
		}
		case "/api/upload-lboard.apt": {
			Map<String, Object> score = record(p, "lbData", FEEDBACK_KEY);
			keep("highScores", score);
			return ok("responseData", encrypt(write(map("UserName", score.get("userName"))), FEEDBACK_KEY));
		}
		case "/operator/reply":
			reply(p.get("feedbackID"), p.get("response"), p.get("author"));
			return ok();
		case "/operator/records":
			return records(p.get("kind"));
		default:
			return null;
		}
	}

	/** The decrypted JSON fields of one param plus the other (plain) params. */
	private static Map<String, Object> record(Map<String, String> p, String field, String key) throws Exception {
		Map<String, Object> toRet = new LinkedHashMap<>();
		((Map<?, ?>) parse(decrypt(p.get(field), key))).forEach((k, v) -> toRet.put((String) k, v));
		p.forEach((k, v) -> { if (!k.equals(field)) toRet.put(k, v); });
		return toRet;
	}

	/** Stores the record, or updates the one that has the same values under the given id fields. */
	private void keep(String kind, Map<String, Object> record, String... idFields) {
		List<Map<String, Object>> list = store.get(kind);
		for (int i = 0; idFields.length > 0 && i < list.size(); i++) {
			boolean same = true;
			for (String id : idFields)
				same &= String.valueOf(record.get(id)).equals(String.valueOf(list.get(i).get(id)));
			if (same) {
				list.get(i).putAll(record);
				return;
			}
		}
		list.add(record);
	}

	private List<Map<String, Object>> feedbacksOf(String deviceUniqueID) {
		List<Map<String, Object>> toRet = new ArrayList<>();
		for (Map<String, Object> feedback : store.get("feedbacks"))
			if (String.valueOf(feedback.get("deviceUniqueID")).equals(deviceUniqueID))
				toRet.add(feedback);
		return toRet;
	}

	private static Map<String, Object> ok(Object... keyValues) {
		Map<String, Object> toRet = map("errorCode", 0, "errorMessage", "");
		toRet.putAll(map(keyValues));
		return toRet;
	}

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> toRet = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			toRet.put((String) keyValues[i], keyValues[i + 1]);
		return toRet;
	}

	private static int number(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
	}

	private static Map<String, String> form(String text) {
		Map<String, String> toRet = new LinkedHashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				toRet.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return toRet;
	}

	// The wire cipher: Blowfish/ECB/PKCS5Padding, key = UTF-8 bytes of the key string, text = Base64.
	static String encrypt(String plain, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	static String decrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	// A tiny JSON writer and reader (objects as LinkedHashMap, arrays as List, integers as Long).
	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
			return sb.append('}').toString();
		}
		if (v instanceof List) {
			sb.append('[');
			for (Object e : (List<?>) v)
				sb.append(sb.length() > 1 ? "," : "").append(write(e));
			return sb.append(']').toString();
		}
		if (!(v instanceof String))
			return String.valueOf(v);
		sb.append('"');
		for (char c : ((String) v).toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	static Object parse(String text) {
		int[] at = {0};
		Object toRet = value(text, at);
		if (skip(text, at) < text.length())
			throw new IllegalArgumentException("text after JSON at " + at[0]);
		return toRet;
	}

	private static int skip(String s, int[] at) {
		while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0])))
			at[0]++;
		return at[0];
	}

	private static Object value(String s, int[] at) {
		char c = s.charAt(skip(s, at));
		if (c == '{' || c == '[') {
			boolean object = c == '{';
			Map<String, Object> map = new LinkedHashMap<>();
			List<Object> list = new ArrayList<>();
			at[0]++;
			if (s.charAt(skip(s, at)) != (object ? '}' : ']')) {
				do {
					if (object) {
						String key = (String) value(s, at);
						if (s.charAt(skip(s, at)) != ':')
							throw new IllegalArgumentException("':' expected at " + at[0]);
						at[0]++;
						map.put(key, value(s, at));
					} else {
						list.add(value(s, at));
					}
				} while (s.charAt(skip(s, at)) == ',' && ++at[0] > 0);
			}
			if (s.charAt(skip(s, at)) != (object ? '}' : ']'))
				throw new IllegalArgumentException("'" + (object ? '}' : ']') + "' expected at " + at[0]);
			at[0]++;
			return object ? map : list;
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (at[0]++; (c = s.charAt(at[0]++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(at[0]++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
						at[0] += 4;
					} else {
						c = "\"\\/bfnrt".indexOf(c) < 0 ? c : "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c));
					}
				}
				sb.append(c);
			}
			return sb.toString();
		}
		int start = at[0];
		while (at[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(at[0])) < 0)
			at[0]++;
		String word = s.substring(start, at[0]);
		switch (word) {
		case "true": return Boolean.TRUE;
		case "false": return Boolean.FALSE;
		case "null": return null;
		default:
			return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
		}
	}
}
