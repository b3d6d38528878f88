package cn.obsaren.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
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
		/** The file parts of a multipart post, in the order sent; empty for other requests. */
		public final List<Upload> files;

		Request(String action, JsonObject body) {
			this(action, body, new ArrayList<Upload>());
		}

		Request(String action, JsonObject body, List<Upload> files) {
			this.action = action;
			this.body = body;
			this.files = files;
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

	/** A file part of a multipart post: its file name and bytes. */
	public static class Upload {
		public final String fileName;
		public final byte[] bytes;

		Upload(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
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
	// Uploaded files by name, served under /upload/; kept across resets, since names never repeat.
	private static final Map<String, Upload> UPLOADS = new HashMap<String, Upload>();
	private static StubServer running;

	static {
		Orders.register(ACTIONS);
		Users.register(ACTIONS);
		Members.register(ACTIONS);
		Payments.register(ACTIONS);
		Account.register(ACTIONS);
		Shop.register(ACTIONS);
		Addresses.register(ACTIONS);
		Sales.register(ACTIONS);
		Chat.register(ACTIONS);
		Colleagues.register(ACTIONS);
		Groups.register(ACTIONS);
		Circle.register(ACTIONS);
		Training.register(ACTIONS);
	}

	private final HttpServer server;
	public final int port;

	private StubServer(int port) throws IOException {
		this.port = port;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/img/", this::image);
		server.createContext("/qr", this::qr);
		server.createContext("/upload/", this::upload);
		server.createContext("/HtmlApps/html/public/user/", this::page);
		server.createContext("/oa/", Office::handle);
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
				Circle.startFtp(port + 1);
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

	/** The lock requests are answered under; test hooks that change the data take it too. */
	static Object lock() {
		return LOCK;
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

	// {server} in the seed stands for this server's address, so image URLs follow the port; {ftp} for its FTP side.
	private static JsonObject loadSeed(int port) {
		try (InputStream in = seedStream()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
					.replace("{server}", "http://127.0.0.1:" + port).replace("{ftp}", "ftp://127.0.0.1:" + (port + 1));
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

	/** Keeps an uploaded file and returns the address this server serves it at. */
	public static String store(Upload file) {
		synchronized (UPLOADS) {
			String name = (UPLOADS.size() + 1) + "-" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
			UPLOADS.put(name, file);
			return "http://127.0.0.1:" + port() + "/upload/" + name;
		}
	}

	/** The bytes of an uploaded file, by the address store gave it, or null. */
	public static byte[] uploaded(String url) {
		synchronized (UPLOADS) {
			Upload file = UPLOADS.get(url.substring(url.lastIndexOf('/') + 1));
			return file == null ? null : file.bytes;
		}
	}

	private void upload(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		System.out.println(exchange.getRequestMethod() + " " + path);
		byte[] bytes = uploaded(path);
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
		if (type == null) {
			type = URLConnection.guessContentTypeFromName(path);
		}
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		send(exchange, bytes);
	}

	/** The user pages (pages/*.html), each {code} filled with that card value of the query's userId. */
	private void page(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		System.out.println(exchange.getRequestMethod() + " " + path);
		InputStream in = StubServer.class.getResourceAsStream("/pages/" + path.substring(path.lastIndexOf('/') + 1));
		if (in == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		Map<String, String> query = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), query);
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		Matcher code = Pattern.compile("\\{(\\w+)\\}").matcher(page);
		StringBuffer filled = new StringBuffer();
		synchronized (LOCK) {
			while (code.find()) {
				String value = Colleagues.property(query.getOrDefault("userId", ""), code.group(1));
				code.appendReplacement(filled, Matcher.quoteReplacement(value.replace("&", "&amp;")
						.replace("\"", "&quot;").replace("<", "&lt;")));
			}
		}
		code.appendTail(filled);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		send(exchange, filled.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A PNG of the QR code of the query's text: the store's member code, the payment codes. */
	private void qr(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), query);
		String text = query.getOrDefault("text", "");
		System.out.println(exchange.getRequestMethod() + " /qr " + text);
		BitMatrix matrix;
		try {
			matrix = text.isEmpty() ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		} catch (WriterException e) {
			matrix = null;
		}
		if (matrix == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		send(exchange, png.toByteArray());
	}

	private void gateway(HttpExchange exchange) throws IOException {
		JsonObject reply;
		String action = "";
		try {
			Map<String, String> form = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), form);
			byte[] raw = exchange.getRequestBody().readAllBytes();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			List<Upload> files = new ArrayList<Upload>();
			String posted = "";
			if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(raw, contentType, form, files);
			} else {
				posted = new String(raw, StandardCharsets.UTF_8);
				parseForm(posted, form);
			}
			action = form.getOrDefault("action", "");
			if (action.isEmpty()) {
				// url_vip and invented_order send "type=Product&Action=…&Req=…".
				action = form.getOrDefault("Action", "");
			}
			JsonObject body = jsonBody(form, posted);
			if (body == null) {
				// Plain fields (the image upload's moduleId, the coupon gateway's query): they are its Parameters.
				body = new JsonObject();
				body.add("Parameters", GSON.toJsonTree(form));
			}
			// An action two gateways name alike is registered as "<path> <action>" for one of them.
			Action handler = ACTIONS.get(exchange.getRequestURI().getPath() + " " + action);
			if (handler == null) {
				handler = ACTIONS.get(action);
			}
			if (handler == null) {
				reply = reply(1, "unknown action " + action, JsonNull.INSTANCE);
			} else if (body == null) {
				reply = fail("bad request body");
			} else {
				synchronized (LOCK) {
					reply = handler.handle(new Request(action, body, files));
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
		if (body == null) {
			body = asObject(form.get("Req"));
		}
		int at = posted.indexOf("ReqContent=");
		if (body == null && at >= 0) {
			body = asObject(posted.substring(at + "ReqContent=".length()));
		}
		if (body == null && posted.trim().startsWith("{")) {
			// A raw JSON body posted to "cwf_url action=…".
			body = asObject(posted.trim());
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

	/**
	 * A multipart/form-data body: parts with a filename go to files, the others (such as "req")
	 * to form. Text parts are read as UTF-8.
	 */
	private static void parseMultipart(byte[] raw, String contentType, Map<String, String> form,
			List<Upload> files) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!b.find()) {
			return;
		}
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(raw, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(raw, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(raw, start, headersEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(raw, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
				Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
				Matcher fileName = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
				if (fileName.find()) {
					files.add(new Upload(fileName.group(1), content));
				} else if (name.find()) {
					form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void parseForm(String encoded, Map<String, String> into) {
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

	static void send(HttpExchange exchange, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
