package cn.obsaren.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The office (OA) server at /oa/ (setting oa_url): client.do?method=login checks loginid and
 * password against "OfficeUsers" and answers {"sessionkey"} or {"error"}; home.do?sessionkey=
 * answers the home page of the session's user.
 */
public final class Office {

	private static final Map<String, String> SESSIONS = new HashMap<String, String>();

	private Office() {
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		System.out.println(exchange.getRequestMethod() + " " + path);
		Map<String, String> query = new HashMap<String, String>();
		StubServer.parseForm(exchange.getRequestURI().getRawQuery(), query);
		String reply;
		synchronized (StubServer.lock()) {
			if (path.endsWith("/client.do") && "login".equals(query.get("method"))) {
				reply = login(query.getOrDefault("loginid", ""), query.getOrDefault("password", "")).toString();
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			} else if (path.endsWith("/home.do")) {
				JsonObject user = user(SESSIONS.get(query.get("sessionkey")));
				reply = "<html><head><meta charset=\"utf-8\"></head><body>"
						+ (user == null ? "<p>请重新登录</p>" : "<h1>办公首页</h1><p>" + StubServer.text(user, "Name") + "</p>")
						+ "</body></html>";
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		}
		StubServer.send(exchange, reply.getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject login(String loginId, String password) {
		JsonObject reply = new JsonObject();
		JsonObject user = user(loginId);
		if (user == null || !StubServer.text(user, "Password").equals(password)) {
			reply.addProperty("error", "用户名或密码错误");
		} else {
			String key = UUID.randomUUID().toString().replace("-", "");
			SESSIONS.put(key, loginId);
			reply.addProperty("sessionkey", key);
		}
		return reply;
	}

	private static JsonObject user(String loginId) {
		for (JsonElement e : StubServer.data().getAsJsonArray("OfficeUsers")) {
			if (StubServer.text(e.getAsJsonObject(), "LoginId").equals(loginId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The login of the session key, or null. */
	public static String loginOf(String sessionKey) {
		synchronized (StubServer.lock()) {
			return SESSIONS.get(sessionKey);
		}
	}
}
