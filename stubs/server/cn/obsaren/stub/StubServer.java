package cn.obsaren.stub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the company's servers: the HTTP gateways the app calls, on 127.0.0.1 at the
 * server_port of src/main/assets/config.properties. Data lives in memory, seeded from data.json;
 * every reply is computed from it, so a change shows in the next read.
 */
public class StubServer {

	/** One gateway action: gets the parsed request, returns the whole reply. */
	public interface Action {
		JsonObject handle(Request request);
	}

	/** A gateway request: the action and the JSON body ({Locale, UserID, CustomerID, ..., Parameters}). */
	public static class Request {
		public final String action;
		public final JsonObject body;
		/** Parameters, or an empty object when they were sent as "". */
		public final JsonObject params;

		Request(String action, JsonObject body) {
			this.action = action;
			this.body = body;
			JsonElement p = body.get("Parameters");
			this.params = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
		}

		public String customerId() {
			return text(body, "CustomerID");
		}

		public String userId() {
			return text(body, "UserID");
		}

		public String param(String name) {
			return text(params, name);
		}
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final String SETTINGS = "src/main/assets/config.properties";
	static final String SEED_FILE = "stubs/server/data.json";
	// A 1×1 PNG, served for every /img/ address the data names.
	static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

	private static final Map<String, Action> ACTIONS = new TreeMap<String, Action>(
			String.CASE_INSENSITIVE_ORDER);
	private static final Object LOCK = new Object();
	private static final Map<String, Integer> COUNTS = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
	private static JsonObject data;
	private static StubServer running;

	static {
		Orders.register(ACTIONS);
		Users.register(ACTIONS);
	}

	private final HttpServer server;
	public final int port;

	private StubServer(int port) throws IOException {
		this.port = port;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/img/", this::image);
		server.createContext("/", this::gateway);
		server.start();
	}

	public static synchronized StubServer start() {
		if (running == null) {
			try {
				int port = port();
				synchronized (LOCK) {
					if (data == null) {
						data = loadSeed(port);
					}
				}
				running = new StubServer(port);
				System.out.println("stub server on http://127.0.0.1:" + port);
			} catch (IOException e) {
				throw new IllegalStateException("stub server cannot start", e);
			}
		}
		return running;
	}

	/** Puts the data back to the seed. */
	public static void reset() {
		synchronized (LOCK) {
			data = loadSeed(port());
			COUNTS.clear();
		}
	}

	/** How many requests of the action were answered since the last reset. */
	public static int count(String action) {
		synchronized (LOCK) {
			return COUNTS.getOrDefault(action, 0);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	/** The live data; callers hold no reference across requests, since reset replaces it. */
	static JsonObject data() {
		return data;
	}

	public static JsonObject ok(JsonObject content) {
		return reply(0, "", content);
	}

	public static JsonObject fail(String message) {
		return reply(1, message, JsonNull.INSTANCE);
	}

	static JsonObject reply(int code, String message, JsonElement content) {
		JsonObject reply = new JsonObject();
		reply.addProperty("ResultCode", code);
		reply.addProperty("Message", message);
		reply.add("Data", content);
		return reply;
	}

	/** The string value of a key: "" when absent or null. */
	public static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int port() {
		Properties settings = new Properties();
		try (Reader in = Files.newBufferedReader(Paths.get(SETTINGS), StandardCharsets.UTF_8)) {
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + SETTINGS + " (run from the project root)", e);
		}
		return Integer.parseInt(settings.getProperty("server_port").trim());
	}

	// {server} in the seed stands for this server's address, so image URLs follow the port.
	private static JsonObject loadSeed(int port) {
		try (InputStream in = seedStream()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
					.replace("{server}", "http://127.0.0.1:" + port);
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the seed data", e);
		}
	}

	private static InputStream seedStream() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/data.json");
		return in != null ? in : new FileInputStream(SEED_FILE);
	}

	private void image(HttpExchange exchange) throws IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		send(exchange, PLACEHOLDER_PNG);
	}

	private void gateway(HttpExchange exchange) throws IOException {
		JsonObject reply;
		String action = "";
		try {
			Map<String, String> form = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), form);
			String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			parseForm(posted, form);
			action = form.getOrDefault("action", "");
			JsonObject body = jsonBody(form, posted);
			Action handler = ACTIONS.get(action);
			if (handler == null) {
				reply = reply(1, "unknown action " + action, JsonNull.INSTANCE);
			} else if (body == null) {
				reply = fail("bad request body");
			} else {
				synchronized (LOCK) {
					reply = handler.handle(new Request(action, body));
					COUNTS.merge(action, 1, Integer::sum);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = fail("server error: " + e);
		}
		System.out.println(exchange.getRequestMethod() + " " + action + " -> "
				+ reply.get("ResultCode") + " " + text(reply, "Message"));
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		send(exchange, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The JSON of req or ReqContent. The app sometimes posts ReqContent raw, unencoded, so when the
	 * decoded value isn't a JSON object everything after "ReqContent=" is taken as it is.
	 */
	private static JsonObject jsonBody(Map<String, String> form, String posted) {
		JsonObject body = asObject(form.get("req"));
		if (body == null) {
			body = asObject(form.get("ReqContent"));
		}
		int at = posted.indexOf("ReqContent=");
		if (body == null && at >= 0) {
			body = asObject(posted.substring(at + "ReqContent=".length()));
		}
		return body;
	}

	private static JsonObject asObject(String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		try {
			JsonElement e = JsonParser.parseString(text);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void parseForm(String encoded, Map<String, String> into) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// A raw value with a stray '%' stays as sent.
				into.put(key, value);
			}
		}
	}

	private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
