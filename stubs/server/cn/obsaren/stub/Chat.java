package cn.obsaren.stub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;
import cn.obsaren.stub.StubServer.Upload;

/**
 * Stands in for the chat SDK's server (the client is stubs/sdk com.mmi.sdk.qplus, at qplus_url).
 * Groups are data "ChatGroups" ({GroupId, CustomerId, GroupName, GroupDesc, OwnerId, CanChat,
 * Members: [{UserId, UserName}]}); messages are data "ChatMessages" ({MsgID, Type TEXT|BIG_IMAGE,
 * SenderID, TargetID, ToGroup "1"|"0", Date in seconds, Text, Thumb base64, ResURL}), numbered by
 * this server. Chat users are those of "Users" and the groups' members.
 */
public final class Chat {

	static final int THUMB_SIZE = 120;
	// The highest MsgID ever given: numbers keep rising across resets, so a logged-in client misses none.
	private static long issued;

	private Chat() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("QPlus.Login", Chat::login);
		actions.put("QPlus.Send", Chat::sendAction);
		actions.put("QPlus.Poll", Chat::poll);
		actions.put("QPlus.History", Chat::history);
	}

	/**
	 * Another member's client sends text: to is a group id when such a group exists, else a user id.
	 * Refused as the server refuses a client; returns a copy of the stored message.
	 */
	public static JsonObject send(String fromUserId, String to, String text) {
		synchronized (StubServer.lock()) {
			boolean toGroup = group(to) != null;
			String refusal = refusal(fromUserId, toGroup, to);
			if (refusal != null) {
				throw new IllegalArgumentException(refusal);
			}
			return add(fromUserId, toGroup, to, "TEXT", text, "", "").deepCopy();
		}
	}

	/** Another member's client sends a picture (JPEG or PNG bytes), as send does text. */
	public static JsonObject sendPicture(String fromUserId, String to, byte[] image) {
		synchronized (StubServer.lock()) {
			boolean toGroup = group(to) != null;
			String refusal = refusal(fromUserId, toGroup, to);
			if (refusal != null) {
				throw new IllegalArgumentException(refusal);
			}
			String url = StubServer.store(new Upload("chat.jpg", image));
			return add(fromUserId, toGroup, to, "BIG_IMAGE", "", Base64.getEncoder().encodeToString(Colleagues.scaled(image, THUMB_SIZE)), url)
					.deepCopy();
		}
	}

	/** Copies of the group's messages, oldest first. */
	public static List<JsonObject> messages(String groupId) {
		synchronized (StubServer.lock()) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject m : all()) {
				if (isGroup(m) && StubServer.text(m, "TargetID").equals(groupId)) {
					list.add(m.deepCopy());
				}
			}
			return list;
		}
	}

	/** Copies of the messages between two users, oldest first. */
	public static List<JsonObject> messagesBetween(String userA, String userB) {
		synchronized (StubServer.lock()) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject m : all()) {
				if (between(m, userA, userB)) {
					list.add(m.deepCopy());
				}
			}
			return list;
		}
	}

	static JsonObject login(Request r) {
		if (!known(r.userId())) {
			return StubServer.fail("用户不存在");
		}
		JsonObject data = new JsonObject();
		data.addProperty("UserID", r.userId());
		data.addProperty("LastMsgID", lastMsgID());
		return StubServer.ok(data);
	}

	static JsonObject sendAction(Request r) {
		boolean toGroup = "1".equals(r.param("ToGroup"));
		String target = r.param("TargetID");
		String refusal = refusal(r.userId(), toGroup, target);
		if (refusal != null) {
			return StubServer.fail(refusal);
		}
		String type = r.param("Type");
		JsonObject message;
		if ("TEXT".equals(type)) {
			message = add(r.userId(), toGroup, target, type, r.param("Text"), "", "");
		} else if ("BIG_IMAGE".equals(type)) {
			byte[] image;
			try {
				image = Base64.getDecoder().decode(r.param("Image"));
			} catch (IllegalArgumentException e) {
				image = new byte[0];
			}
			if (image.length == 0) {
				return StubServer.fail("图片为空");
			}
			String thumb = r.param("Thumb").isEmpty() ? Base64.getEncoder().encodeToString(Colleagues.scaled(image, THUMB_SIZE)) : r.param("Thumb");
			message = add(r.userId(), toGroup, target, type, "", thumb, StubServer.store(new Upload("chat.jpg", image)));
		} else {
			return StubServer.fail("不支持的消息类型: " + type);
		}
		JsonObject data = new JsonObject();
		for (String key : new String[] { "MsgID", "Date", "ResURL" }) {
			data.add(key, message.get(key));
		}
		return StubServer.ok(data);
	}

	// What others sent after After: to the user, or to a group he is a member of.
	static JsonObject poll(Request r) {
		String user = r.userId();
		if (!known(user)) {
			return StubServer.fail("请先登录");
		}
		long after = number(r.param("After"));
		JsonArray list = new JsonArray();
		for (JsonObject m : all()) {
			if (m.get("MsgID").getAsLong() > after && !StubServer.text(m, "SenderID").equals(user)
					&& (isGroup(m) ? member(group(StubServer.text(m, "TargetID")), user)
							: StubServer.text(m, "TargetID").equals(user))) {
				list.add(m.deepCopy());
			}
		}
		return messagesReply(list);
	}

	// Type 3: the group's messages; else those between the user and TargetID. Count before Before (0: the newest), oldest first.
	static JsonObject history(Request r) {
		String user = r.userId();
		String target = r.param("TargetID");
		boolean ofGroup = "3".equals(r.param("Type"));
		if (!known(user)) {
			return StubServer.fail("请先登录");
		}
		if (ofGroup && !member(group(target), user)) {
			return StubServer.fail("不是群成员");
		}
		long before = number(r.param("Before"));
		long count = r.param("Count").isEmpty() ? 20 : number(r.param("Count"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject m : all()) {
			boolean ours = ofGroup ? isGroup(m) && StubServer.text(m, "TargetID").equals(target) : between(m, user, target);
			if (ours && (before <= 0 || m.get("MsgID").getAsLong() < before)) {
				found.add(m);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject m : found.subList((int) Math.max(0, found.size() - Math.max(0, count)), found.size())) {
			list.add(m.deepCopy());
		}
		return messagesReply(list);
	}

	private static JsonObject messagesReply(JsonArray list) {
		JsonObject data = new JsonObject();
		data.add("Messages", list);
		return StubServer.ok(data);
	}

	// Why the server refuses the send, or null.
	private static String refusal(String from, boolean toGroup, String target) {
		if (!known(from)) {
			return "请先登录";
		}
		if (!toGroup) {
			return known(target) ? null : "用户不存在: " + target;
		}
		JsonObject group = group(target);
		if (group == null) {
			return "群不存在: " + target;
		}
		if (!member(group, from)) {
			return "不是群成员";
		}
		return "0".equals(StubServer.text(group, "CanChat")) ? "本群禁止发言" : null;
	}

	private static JsonObject add(String from, boolean toGroup, String target, String type, String text, String thumb,
			String resUrl) {
		JsonObject m = new JsonObject();
		issued = Math.max(issued, lastMsgID()) + 1;
		m.addProperty("MsgID", issued);
		m.addProperty("Type", type);
		m.addProperty("SenderID", from);
		m.addProperty("TargetID", target);
		m.addProperty("ToGroup", toGroup ? "1" : "0");
		m.addProperty("Date", System.currentTimeMillis() / 1000);
		m.addProperty("Text", text);
		m.addProperty("Thumb", thumb);
		m.addProperty("ResURL", resUrl);
		StubServer.data().getAsJsonArray("ChatMessages").add(m);
		return m;
	}

	private static List<JsonObject> all() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : StubServer.data().getAsJsonArray("ChatMessages")) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static long lastMsgID() {
		long last = 0;
		for (JsonObject m : all()) {
			last = Math.max(last, m.get("MsgID").getAsLong());
		}
		return last;
	}

	private static boolean isGroup(JsonObject m) {
		return "1".equals(StubServer.text(m, "ToGroup"));
	}

	private static boolean between(JsonObject m, String a, String b) {
		String from = StubServer.text(m, "SenderID");
		String to = StubServer.text(m, "TargetID");
		return !isGroup(m) && (from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a));
	}

	static JsonObject group(String groupId) {
		for (JsonElement e : StubServer.data().getAsJsonArray("ChatGroups")) {
			if (StubServer.text(e.getAsJsonObject(), "GroupId").equals(groupId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static boolean member(JsonObject group, String userId) {
		if (group == null) {
			return false;
		}
		for (JsonElement e : group.getAsJsonArray("Members")) {
			if (StubServer.text(e.getAsJsonObject(), "UserId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	static boolean known(String userId) {
		if (userId == null || userId.isEmpty()) {
			return false;
		}
		if (Colleagues.person(userId) != null) {
			return true;
		}
		for (JsonElement e : StubServer.data().getAsJsonArray("ChatGroups")) {
			if (member(e.getAsJsonObject(), userId)) {
				return true;
			}
		}
		return false;
	}

	private static long number(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
