// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 with the
// data in memory, seeded from stubs/server/data/*.json. Every answer is the app's JSON envelope
// (success, msg, code, result); the session is the PHPSESSID cookie that a=login sets.
package net.draneria.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** An action: returns the envelope's result, or throws Fail for an answer with success false. */
	public interface Action {
		Object handle(Request request) throws Exception;
	}

	/** An answer with success false, its code (0 unless 700, 701 or 702) and its message. */
	public static class Fail extends RuntimeException {
		final int code;

		public Fail(String msg) {
			this(0, msg);
		}

		public Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One call: its query, its JSON body or multipart fields, and the session's member. */
	public class Request {
		public final Map<String, String> query = new HashMap<String, String>();
		public final Map<String, String> fields = new HashMap<String, String>();
		public JsonElement body;
		String sessionId;

		/** A value from the query, the multipart fields or the JSON body, in that order. */
		public String param(String name) {
			if (query.containsKey(name)) {
				return query.get(name);
			}
			if (fields.containsKey(name)) {
				return fields.get(name);
			}
			if (body != null && body.isJsonObject() && body.getAsJsonObject().has(name)
					&& !body.getAsJsonObject().get(name).isJsonNull()) {
				JsonElement value = body.getAsJsonObject().get(name);
				return value.isJsonPrimitive() ? value.getAsString() : value.toString();
			}
			return null;
		}

		public JsonObject bodyObject() {
			return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
		}

		/** The logged-in member, or the 700 answer that logs the app out. */
		public JsonObject me() {
			Long uid = sessionId == null ? null : sessions.get(sessionId);
			if (uid == null) {
				throw new Fail(700, "请先登录");
			}
			return store.member(uid);
		}

		public long myUid() {
			return me().get("uid").getAsLong();
		}

		public void startSession(long uid) {
			sessionId = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sessionId, uid);
			newCookie = sessionId;
		}

		public void endSession() {
			if (sessionId != null) {
				sessions.remove(sessionId);
			}
		}

		String newCookie;
	}

	public final Store store = new Store();
	final Map<String, Action> actions = new HashMap<String, Action>();
	final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final File dataDir;
	private HttpServer http;

	public StandInServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public void on(String action, Action handler) {
		actions.put(action, handler);
	}

	/**
	 * Loads the starting data and the actions again and forgets every upload. Sessions stay, so that
	 * a late call of an earlier run is not answered with 700.
	 */
	public synchronized void reset() throws IOException {
		actions.clear();
		Accounts.register(this);
		Members.register(this);
		Discover.register(this);
		HelpCircle.register(this);
		Messages.register(this);
		Settings.register(this);
		store.load(dataDir);
		files.clear();
	}

	public int start(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The prefix the app appends "&a=<action>" to. */
	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/main/?m=mobile";
	}

	/** Stores an upload and gives its URL on this server. */
	public String saveFile(String fileName, byte[] data) {
		String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String name = UUID.randomUUID().toString().replace("-", "") + ext;
		files.put(name, data);
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name;
	}

	void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				byte[] data = files.get(path.substring("/files/".length()));
				send(exchange, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
				return;
			}
			Request request = new Request();
			parseQuery(exchange.getRequestURI().getRawQuery(), request.query);
			request.sessionId = cookie(exchange, "PHPSESSID");
			byte[] bytes = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Multipart.parse(this, type, bytes, request.fields);
			} else if (bytes.length > 0) {
				String text = new String(bytes, StandardCharsets.UTF_8).trim();
				if (text.startsWith("{") || text.startsWith("[")) {
					request.body = JsonParser.parseString(text);
				} else {
					parseQuery(text, request.fields);
				}
			}
			JsonObject answer = new JsonObject();
			Action action = actions.get(request.query.get("a"));
			try {
				if (action == null) {
					throw new Fail("未知操作：" + request.query.get("a"));
				}
				Object result;
				synchronized (this) {
					result = action.handle(request);
				}
				answer.addProperty("success", true);
				answer.addProperty("msg", "");
				answer.addProperty("code", 0);
				answer.add("result", GSON.toJsonTree(result));
			} catch (Fail fail) {
				answer.addProperty("success", false);
				answer.addProperty("msg", fail.getMessage());
				answer.addProperty("code", fail.code);
			}
			if (request.newCookie != null) {
				exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + request.newCookie + "; path=/");
			}
			send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static String cookie(HttpExchange exchange, String name) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	static void parseQuery(String raw, Map<String, String> into) throws IOException {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	/**
	 * A page of a paged list: one after the first that holds no rows is no result, which the app's
	 * lists take as the end; an empty first page stays an empty list.
	 */
	static JsonArray page(JsonArray rows, int page) {
		return rows.size() == 0 && page > 1 ? null : rows;
	}

	/** The time as the app's dates are written. */
	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** Runs the server: java net.draneria.standin.StandInServer [port] [data folder]. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args.length > 1 ? args[1] : "stubs/server/data"));
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("stand-in server at " + server.address());
	}
}
