package cn.obsaren.stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;

/**
 * The user gateway: the sales people (data "Users", with their plain passwords, store and roles),
 * login by name or phone with the password's MD5, and the push channel each user is bound to
 * (data "Binds": user id → channel id).
 */
public final class Users {

	private Users() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("Login", Users::login);
		actions.put("SetMessageBind", Users::bind);
		actions.put("RemoveMessageBind", Users::unbind);
		actions.put("SubmitFeedback", Users::feedback);
	}

	static JsonObject login(Request r) {
		String name = r.param("LoginName").toLowerCase();
		for (JsonElement e : StubServer.data().getAsJsonArray("Users")) {
			JsonObject user = e.getAsJsonObject();
			if (name.equals(StubServer.text(user, "LoginName").toLowerCase()) || name.equals(StubServer.text(user, "Phone"))) {
				if (!passwordMd5(user).equals(r.param("Password").toLowerCase())) {
					break;
				}
				JsonObject bean = new JsonObject();
				for (String key : new String[] { "UserId", "CustomerId", "CustomerName", "UserName", "UnitId", "loginName" }) {
					bean.add(key, user.get(key));
				}
				JsonArray roles = new JsonArray();
				for (JsonElement role : user.getAsJsonArray("Roles")) {
					JsonObject code = new JsonObject();
					code.add("RoleCode", role);
					roles.add(code);
				}
				bean.add("RoleCodeList", roles);
				return cwf("0", "", bean);
			}
		}
		return cwf("1", "用户名或密码错误", null);
	}

	static JsonObject bind(Request r) {
		if (r.userId().isEmpty() || r.param("ChannelID").isEmpty()) {
			return StubServer.fail("缺少用户或推送通道");
		}
		StubServer.data().getAsJsonObject("Binds").addProperty(r.userId(), r.param("ChannelID"));
		return StubServer.ok(new JsonObject());
	}

	static JsonObject unbind(Request r) {
		if (r.userId().isEmpty()) {
			return StubServer.fail("缺少用户");
		}
		StubServer.data().getAsJsonObject("Binds").remove(r.userId());
		return StubServer.ok(new JsonObject());
	}

	/** {Content}: kept in "Feedback" with the user and the time. */
	static JsonObject feedback(Request r) {
		if (r.userId().isEmpty() || r.param("Content").isEmpty()) {
			return cwf("400", "请输入反馈内容", null);
		}
		JsonObject feedback = new JsonObject();
		feedback.addProperty("UserId", r.userId());
		feedback.addProperty("Content", r.param("Content"));
		feedback.addProperty("Time", Colleagues.now());
		StubServer.data().getAsJsonArray("Feedback").add(feedback);
		return cwf("200", "", new JsonObject());
	}

	/** The texts of the user's feedback, oldest first. */
	public static List<String> feedback(String userId) {
		synchronized (StubServer.lock()) {
			List<String> texts = new ArrayList<String>();
			for (JsonElement e : StubServer.data().getAsJsonArray("Feedback")) {
				if (StubServer.text(e.getAsJsonObject(), "UserId").equals(userId)) {
					texts.add(StubServer.text(e.getAsJsonObject(), "Content"));
				}
			}
			return texts;
		}
	}

	/** The channel the user is bound to, or null. */
	public static String boundChannel(String userId) {
		JsonElement channel = StubServer.data().getAsJsonObject("Binds").get(userId);
		return channel == null ? null : channel.getAsString();
	}

	static JsonObject cwf(String code, String message, JsonObject bean) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("message", message);
		reply.add("bean", bean);
		return reply;
	}

	/** The MD5 of the user's password; kept as such once a client has set it by its MD5. */
	static String passwordMd5(JsonObject user) {
		return user.has("PasswordMd5") ? StubServer.text(user, "PasswordMd5") : md5(StubServer.text(user, "Password"));
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
