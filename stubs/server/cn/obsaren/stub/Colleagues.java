/*
 * Answers colleague-directory, friend, private-message, customer-service and picture-upload
 * requests by name through the map that register fills, reading and changing in place the shared
 * JSON tree from StubServer.data(). Every handler but uploadImage first finds the requester in
 * "Users" and fails with code "400" when there is none. A card is built from the person's own
 * entry plus a per-user profile object that profile creates on first use, so even reads can add
 * empty profiles, friend lists or chat rows to the data. Lists are cut with page and totalPages,
 * and times are turned into epoch milliseconds by millis. The public test hooks take
 * StubServer.lock() around their work, while the action methods take no lock themselves.
 */
package cn.obsaren.stub;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;
import cn.obsaren.stub.StubServer.Upload;

/**
 * The colleague actions of the CWF gateway (cwf_url "action=…&ReqContent=…", or a JSON body posted
 * to cwf_url "action=…"), answered as {code ("200" ok), description, timestamp, totalPage, content}.
 * <p>
 * Colleagues are the people of a store: data "Users" and the ranking-only "SalesStaff". Their card
 * is the person's own entry (UserName, Phone and HeadimgUrl of a user) with the rest in data
 * "Colleagues" (user id → {enName, phone, email, weixin, city, address, company, department,
 * position, portraitName, UpdateTime}); a card goes out as a UserTag whose properties carry the
 * codes ConvertBeanByResponseUtil reads. Friends are data "Friends" (user id → [user id]). A private
 * conversation is the chat relay's private "ChatMessages" between two users, with data
 * "PrivateChats" ([{UserId, OtherId, ReadUpTo, DeletedUpTo, Hidden}]) for one side's deletion and
 * reading. Customer service is data "CSConversations" ([{CSMessageID, UserId (the user serving),
 * PersonID, Person, HeadImageUrl, OpenId, ClientID, QueueID, Messages: [{cSConversationID, isCS,
 * content, contentTypeID, timeStamp (ms), IsRead}]}]). Pictures posted to /UploadImage.aspx are kept
 * in three sizes.
 */
public final class Colleagues {

	static final int PAGE_SIZE = 20;
	static final String[] BASIC = { "chName", "enName", "phone", "email", "weixin", "city", "address" };
	static final String[] WORK = { "company", "department", "position" };
	static final Map<String, String> LABELS = new LinkedHashMap<String, String>();
	static {
		LABELS.put("chName", "姓名");
		LABELS.put("enName", "英文名");
		LABELS.put("phone", "手机");
		LABELS.put("email", "邮箱");
		LABELS.put("weixin", "微信");
		LABELS.put("city", "城市");
		LABELS.put("address", "地址");
		LABELS.put("company", "公司");
		LABELS.put("department", "部门");
		LABELS.put("position", "职位");
		LABELS.put("portraitName", "头像");
	}
	static final int MIDDLE_SIZE = 400;
	static final int THUMB_SIZE = 120;
	// The highest customer-service message number given: numbers keep rising across resets, as a phone's store keys on them.
	private static int csIssued;

	private Colleagues() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("GetAllUserList", Colleagues::allUsers);
		actions.put("GetUserList", Colleagues::userList);
		actions.put("GetUserDetail", Colleagues::detail);
		actions.put("SaveUser", Colleagues::save);
		actions.put("GetGroupMemberList", Colleagues::groupMemberCandidates);
		actions.put("GetPrivateLetterUserList", Colleagues::privateLetters);
		actions.put("SubmitPrivateLetter", Colleagues::submitPrivateLetter);
		actions.put("GetCSMessageList", Colleagues::csMessageList);
		actions.put("SendCSMessage", Colleagues::sendCSMessage);
		actions.put("ResetPassword", Colleagues::resetPassword);
		// The upload address names no action: "<path> <action>" with the action empty.
		actions.put("/UploadImage.aspx ", Colleagues::uploadImage);
	}

	// ---- test hooks ----

	/** Takes on a member of staff at the store c001, wangxiao's. */
	public static void hire(String userId, String userName) {
		synchronized (StubServer.lock()) {
			JsonObject staff = new JsonObject();
			staff.addProperty("UserId", userId);
			staff.addProperty("CustomerId", "c001");
			staff.addProperty("UserName", userName);
			StubServer.data().getAsJsonArray("SalesStaff").add(staff);
		}
	}

	/** Adds otherId to the user's friends. */
	public static void befriend(String userId, String otherId) {
		synchronized (StubServer.lock()) {
			friendIds(userId).add(otherId);
		}
	}

	/** The user's friends, in the order they were added. */
	public static List<String> friends(String userId) {
		synchronized (StubServer.lock()) {
			List<String> list = new ArrayList<String>();
			for (JsonElement e : friendIds(userId)) {
				list.add(e.getAsString());
			}
			return list;
		}
	}

	/** The other users of the private conversations the user's list shows, latest first. */
	public static List<String> privateConversations(String userId) {
		synchronized (StubServer.lock()) {
			List<String> list = new ArrayList<String>();
			for (JsonObject row : conversations(userId)) {
				list.add(StubServer.text(row, "userId"));
			}
			return list;
		}
	}

	/** The colleague's card as property code → value (chName, phone, position …), or null. */
	public static Map<String, String> card(String userId) {
		synchronized (StubServer.lock()) {
			if (person(userId) == null) {
				return null;
			}
			Map<String, String> card = new LinkedHashMap<String, String>();
			for (String code : LABELS.keySet()) {
				card.put(code, property(userId, code));
			}
			return card;
		}
	}

	/**
	 * The member served in the user's latest customer-service conversation writes text to the
	 * user (isCS 0); returns a copy of the message as GetCSMessageList sends it.
	 */
	public static JsonObject csReply(String userId, String text) {
		synchronized (StubServer.lock()) {
			JsonObject latest = null;
			long latestTime = Long.MIN_VALUE;
			for (JsonObject c : csConversationsOf(userId)) {
				long time = lastTime(c);
				if (latest == null || time > latestTime) {
					latest = c;
					latestTime = time;
				}
			}
			if (latest == null) {
				throw new IllegalArgumentException("没有客服会话: " + userId);
			}
			return csItem(latest, csAdd(latest, 0, text, "3")).deepCopy();
		}
	}

	/** As csReply, in the conversation with that CSMessageID. */
	public static JsonObject csReply(String userId, String csMessageId, String text) {
		synchronized (StubServer.lock()) {
			JsonObject c = csConversation(csMessageId);
			if (c == null || !StubServer.text(c, "UserId").equals(userId)) {
				throw new IllegalArgumentException("没有客服会话: " + csMessageId);
			}
			return csItem(c, csAdd(c, 0, text, "3")).deepCopy();
		}
	}

	/** Copies of a customer-service conversation's messages, oldest first, as GetCSMessageList sends them. */
	public static List<JsonObject> csMessages(String csMessageId) {
		synchronized (StubServer.lock()) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			JsonObject c = csConversation(csMessageId);
			if (c != null) {
				for (JsonElement m : c.getAsJsonArray("Messages")) {
					list.add(csItem(c, m.getAsJsonObject()).deepCopy());
				}
			}
			return list;
		}
	}

	/** The CSMessageIDs of the user's customer-service conversations. */
	public static List<String> csConversationIds(String userId) {
		synchronized (StubServer.lock()) {
			List<String> list = new ArrayList<String>();
			for (JsonObject c : csConversationsOf(userId)) {
				list.add(StubServer.text(c, "CSMessageID"));
			}
			return list;
		}
	}

	/** The last picture posted to the upload address: {moduleId, originalImage, middleImage, thumbnailImage} (URLs), or null. */
	public static JsonObject lastUpload() {
		synchronized (StubServer.lock()) {
			JsonElement last = StubServer.data().get("LastUpload");
			return last == null || !last.isJsonObject() ? null : last.getAsJsonObject().deepCopy();
		}
	}

	// ---- actions ----

	/** Every colleague of the user's store; Timestamp keeps those changed after it, Keyword filters, PageIndex pages. */
	static JsonObject allUsers(Request r) {
		JsonObject me = requester(r);
		if (me == null) {
			return fail("请先登录");
		}
		String since = r.param("Timestamp");
		String keyword = r.param("Keyword").trim();
		List<String> ids = new ArrayList<String>();
		for (String id : colleagueIds(me)) {
			if ((since.isEmpty() || millis(updateTime(id)) > millis(since)) && matches(id, keyword)) {
				ids.add(id);
			}
		}
		int pageIndex = r.param("PageIndex").isEmpty() ? 0 : number(r.param("PageIndex"));
		int pageSize = pageSize(r);
		List<String> page = pageIndex <= 0 ? ids : page(ids, pageIndex, pageSize);
		JsonObject content = new JsonObject();
		content.add("userList", userTags(StubServer.text(me, "UserId"), page));
		boolean all = since.isEmpty() && keyword.isEmpty() && (pageIndex <= 0 || pageIndex >= totalPages(ids.size(), pageSize));
		content.addProperty("IsAll", all ? "1" : "0");
		return reply("200", "", usersTimestamp(me), pageIndex <= 0 ? 1 : totalPages(ids.size(), pageSize), content);
	}

	/** Type "1" the user's friends, "3" the colleagues whose name, English name, phone, department or position holds Keyword. */
	static JsonObject userList(Request r) {
		JsonObject me = requester(r);
		if (me == null) {
			return fail("请先登录");
		}
		String myId = StubServer.text(me, "UserId");
		String type = r.param("Type");
		String keyword = r.param("Keyword").trim();
		List<String> ids = new ArrayList<String>();
		if ("1".equals(type)) {
			for (JsonElement e : friendIds(myId)) {
				if (person(e.getAsString()) != null && matches(e.getAsString(), keyword)) {
					ids.add(e.getAsString());
				}
			}
			ids.sort(byName());
		} else if ("3".equals(type)) {
			for (String id : colleagueIds(me)) {
				if (matches(id, keyword)) {
					ids.add(id);
				}
			}
		} else {
			return fail("不支持的类型: " + type);
		}
		int pageIndex = Math.max(1, number(r.param("PageIndex")));
		JsonObject content = new JsonObject();
		content.add("userList", userTags(myId, page(ids, pageIndex, pageSize(r))));
		content.addProperty("IsAll", pageIndex >= totalPages(ids.size(), pageSize(r)) ? "1" : "0");
		return reply("200", "", usersTimestamp(me), totalPages(ids.size(), pageSize(r)), content);
	}

	/** The card of UserID (the requester's own when absent), with isFriend as the requester sees it. */
	static JsonObject detail(Request r) {
		JsonObject me = requester(r);
		if (me == null) {
			return fail("请先登录");
		}
		String id = r.param("UserID").isEmpty() ? StubServer.text(me, "UserId") : r.param("UserID");
		JsonObject person = person(id);
		if (person == null || !StubServer.text(person, "CustomerId").equals(StubServer.text(me, "CustomerId"))) {
			return fail("用户不存在");
		}
		List<String> one = new ArrayList<String>();
		one.add(id);
		JsonObject content = new JsonObject();
		content.add("userList", userTags(StubServer.text(me, "UserId"), one));
		return reply("200", "", usersTimestamp(me), 1, content);
	}

	/** OldPassword and NewPassword come as the MD5 of what was typed. */
	static JsonObject resetPassword(Request r) {
		JsonObject me = requester(r);
		if (me == null) {
			return fail("请先登录");
		}
		if (!Users.passwordMd5(me).equals(r.param("OldPassword").toLowerCase())) {
			return fail("原密码错误");
		}
		me.addProperty("PasswordMd5", r.param("NewPassword").toLowerCase());
		return reply("200", "密码修改成功", now(), 0, new JsonObject());
	}

	/**
	 * Type "4": the requester saves his own card. User is JSON text: property codes with their
	 * values ({"chName": …, "phone": …}), or a UserTag's propertyGroup/propertyList of
	 * {propertyCode, propertyValue}.
	 */
	static JsonObject save(Request r) {
		JsonObject me = requester(r);
		if (me == null) {
			return fail("请先登录");
		}
		if (!"4".equals(r.param("Type"))) {
			return fail("不支持的保存类型: " + r.param("Type"));
		}
		JsonElement user;
		JsonElement sent = r.params.get("User");
		try {
			user = sent != null && sent.isJsonPrimitive() ? JsonParser.parseString(sent.getAsString()) : sent;
		} catch (RuntimeException e) {
			return fail("用户资料格式不正确");
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		String saving = collect(user, values);
		if (!saving.isEmpty() && !saving.equals(StubServer.text(me, "UserId"))) {
			return fail("只能修改自己的资料");
		}
		if (values.isEmpty()) {
			return fail("没有可保存的资料");
		}
		if (values.containsKey("chName") && values.get("chName").trim().isEmpty()) {
			return fail("姓名不能为空");
		}
		String phone = values.get("phone");
		if (phone != null && !phone.trim().isEmpty() && !phone.trim().matches("[0-9+\\- ]{7,20}")) {
			return fail("手机号码格式不正确");
		}
		String email = values.get("email");
		if (email != null && !email.trim().isEmpty() && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail("邮箱格式不正确");
		}
		String id = StubServer.text(me, "UserId");
		for (Map.Entry<String, String> v : values.entrySet()) {
			setProperty(id, v.getKey(), v.getValue().trim());
		}
		profile(id).addProperty("UpdateTime", now());
		return reply("200", "保存成功", usersTimestamp(me), 0, new JsonObject());
	}

	/** For a new chat group: the requester's colleagues but himself, as JSONUtil.parseUsersListBean reads them (content.users). */
	static JsonObject groupMemberCandidates(Request r) {
		JsonObject me = requester(r);
		if (me == null) {
			return fail("请先登录");
		}
		List<String> ids = colleagueIds(me);
		ids.remove(StubServer.text(me, "UserId"));
		int pageIndex = Math.max(1, number(r.param("PageIndex")));
		int pageSize = pageSize(r);
		JsonArray users = new JsonArray();
		for (String id : page(ids, pageIndex, pageSize)) {
			JsonObject u = new JsonObject();
			u.addProperty("userId", id);
			u.addProperty("userName", name(id));
			u.addProperty("companyName", property(id, "company"));
			u.addProperty("jobTitle", property(id, "position"));
			u.addProperty("headerImage", property(id, "portraitName"));
			users.add(u);
		}
		JsonObject content = new JsonObject();
		content.add("users", users);
		return reply("200", "", usersTimestamp(me), totalPages(ids.size(), pageSize), content);
	}

	/**
	 * Type "0" the user's private conversations (latest first; lastMsg, lastMsgBy, lastTime in
	 * seconds and unreadCount besides the PirvateCharUser keys), "1" his friends.
	 */
	static JsonObject privateLetters(Request r) {
		JsonObject me = requester(r);
		if (me == null) {
			return fail("请先登录");
		}
		String myId = StubServer.text(me, "UserId");
		String type = r.param("Type");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if ("0".equals(type)) {
			rows = conversations(myId);
		} else if ("1".equals(type)) {
			List<String> ids = new ArrayList<String>();
			for (JsonElement e : friendIds(myId)) {
				if (person(e.getAsString()) != null) {
					ids.add(e.getAsString());
				}
			}
			ids.sort(byName());
			for (String id : ids) {
				rows.add(letterRow(id));
			}
		} else {
			return fail("不支持的类型: " + type);
		}
		int pageIndex = Math.max(1, number(r.param("PageIndex")));
		int pageSize = pageSize(r);
		JsonArray list = new JsonArray();
		int index = (pageIndex - 1) * pageSize;
		for (JsonObject row : page(rows, pageIndex, pageSize)) {
			row.addProperty("displayIndex", String.valueOf(++index));
			list.add(row);
		}
		JsonObject content = new JsonObject();
		content.add("userList", list);
		content.addProperty("IsAll", pageIndex >= totalPages(rows.size(), pageSize) ? "1" : "0");
		return reply("200", "", now(), totalPages(rows.size(), pageSize), content);
	}

	/** operateType "1" adds userID as a friend, "2" removes the friend, "3" deletes the conversation with him. */
	static JsonObject submitPrivateLetter(Request r) {
		JsonObject me = requester(r);
		if (me == null) {
			return fail("请先登录");
		}
		String myId = StubServer.text(me, "UserId");
		String other = r.param("userID");
		String op = r.param("operateType");
		JsonObject person = person(other);
		if (person == null || !StubServer.text(person, "CustomerId").equals(StubServer.text(me, "CustomerId"))) {
			return fail("用户不存在");
		}
		if (other.equals(myId)) {
			return fail("不能对自己操作");
		}
		JsonArray friends = friendIds(myId);
		int at = indexOf(friends, other);
		if ("1".equals(op)) {
			if (at >= 0) {
				return reply("200", "已是好友", now(), 0, new JsonObject());
			}
			friends.add(other);
			return reply("200", "添加好友成功", now(), 0, new JsonObject());
		} else if ("2".equals(op)) {
			if (at < 0) {
				return fail("对方不是您的好友");
			}
			friends.remove(at);
			return reply("200", "删除好友成功", now(), 0, new JsonObject());
		} else if ("3".equals(op)) {
			if (!privateConversations(myId).contains(other)) {
				return fail("没有与该用户的私信");
			}
			JsonObject chat = privateChat(myId, other, true);
			long last = 0;
			for (JsonObject m : privateMessages(myId, other, 0)) {
				last = Math.max(last, m.get("MsgID").getAsLong());
			}
			chat.addProperty("DeletedUpTo", last);
			chat.addProperty("ReadUpTo", Math.max(last, number(StubServer.text(chat, "ReadUpTo"))));
			chat.addProperty("Hidden", true);
			return reply("200", "删除私信成功", now(), 0, new JsonObject());
		}
		return fail("不支持的操作: " + op);
	}

	/**
	 * The user's customer-service messages, newest PageSize first by PageIndex and returned oldest
	 * first: of the conversation CSMessageID (whose member's messages are then read), or of all his
	 * conversations when it is empty.
	 */
	static JsonObject csMessageList(Request r) {
		JsonObject me = requester(r);
		if (me == null) {
			return fail("请先登录");
		}
		String myId = StubServer.text(me, "UserId");
		String csId = r.param("CSMessageID");
		List<JsonObject[]> items = new ArrayList<JsonObject[]>();
		if (csId.isEmpty()) {
			for (JsonObject c : csConversationsOf(myId)) {
				for (JsonElement m : c.getAsJsonArray("Messages")) {
					items.add(new JsonObject[] { c, m.getAsJsonObject() });
				}
			}
		} else {
			JsonObject c = csConversation(csId);
			if (c == null || !StubServer.text(c, "UserId").equals(myId)) {
				return fail("客服会话不存在");
			}
			markRead(c);
			for (JsonElement m : c.getAsJsonArray("Messages")) {
				items.add(new JsonObject[] { c, m.getAsJsonObject() });
			}
		}
		items.sort(Comparator.comparingLong((JsonObject[] i) -> i[1].get("timeStamp").getAsLong()).reversed());
		int pageIndex = Math.max(1, number(r.param("PageIndex")));
		int pageSize = pageSize(r);
		List<JsonObject[]> page = page(items, pageIndex, pageSize);
		JsonArray list = new JsonArray();
		for (int i = page.size() - 1; i >= 0; i--) {
			list.add(csItem(page.get(i)[0], page.get(i)[1]));
		}
		JsonObject content = new JsonObject();
		content.add("conversationList", list);
		content.addProperty("IsAll", pageIndex >= totalPages(items.size(), pageSize) ? "1" : "0");
		return reply("200", "", now(), totalPages(items.size(), pageSize), content);
	}

	/** The user answers in conversation CSMessageID: Content (ContentTypeID "3" text); the member's messages are then read. */
	static JsonObject sendCSMessage(Request r) {
		JsonObject me = requester(r);
		if (me == null) {
			return fail("请先登录");
		}
		if (!hasRole(me, "CustomerService")) {
			return fail("您没有客服权限");
		}
		JsonObject c = csConversation(r.param("CSMessageID"));
		if (c == null || !StubServer.text(c, "UserId").equals(StubServer.text(me, "UserId"))) {
			return fail("客服会话不存在");
		}
		String type = r.param("ContentTypeID").isEmpty() ? "3" : r.param("ContentTypeID");
		if (!"3".equals(type)) {
			return fail("不支持的消息类型: " + type);
		}
		if (r.param("Content").isEmpty()) {
			return fail("消息内容不能为空");
		}
		markRead(c);
		JsonObject m = csAdd(c, 1, r.param("Content"), type);
		JsonArray list = new JsonArray();
		list.add(csItem(c, m));
		JsonObject content = new JsonObject();
		content.add("conversationList", list);
		return reply("200", "发送成功", now(), 0, content);
	}

	/** Multipart moduleId and image: the picture kept in three sizes, answered as JSONUtil.parseImageUrl reads it. */
	static JsonObject uploadImage(Request r) {
		Upload picture = null;
		for (Upload file : r.files) {
			if (file.bytes.length > 0) {
				picture = file;
			}
		}
		if (picture == null) {
			return reply("400", "没有收到图片", now(), 0, JsonNull.INSTANCE);
		}
		String module = r.param("moduleId").isEmpty() ? "image" : r.param("moduleId");
		String base = module.replaceAll("[^A-Za-z0-9_]", "_").toLowerCase(Locale.ROOT);
		String original = StubServer.store(new Upload(base + "-original-" + picture.fileName, picture.bytes));
		String middle = StubServer.store(new Upload(base + "-middle.jpg", scaled(picture.bytes, MIDDLE_SIZE)));
		String thumb = StubServer.store(new Upload(base + "-thumb.jpg", scaled(picture.bytes, THUMB_SIZE)));
		JsonObject reply = new JsonObject();
		reply.addProperty("code", "200");
		reply.addProperty("description", "上传成功");
		reply.add("thumbnailImage", imageUrl(thumb));
		reply.add("middleImage", imageUrl(middle));
		reply.add("originalImage", imageUrl(original));
		// Kept with the data, so a reset forgets it.
		JsonObject last = new JsonObject();
		last.addProperty("moduleId", module);
		last.addProperty("originalImage", original);
		last.addProperty("middleImage", middle);
		last.addProperty("thumbnailImage", thumb);
		StubServer.data().add("LastUpload", last);
		return reply;
	}

	// ---- the directory ----

	/** The logged-in user of the request (an entry of "Users"), or null. */
	static JsonObject requester(Request r) {
		return userEntry(r.userId());
	}

	static JsonObject userEntry(String userId) {
		if (userId == null || userId.isEmpty()) {
			return null;
		}
		for (JsonElement e : StubServer.data().getAsJsonArray("Users")) {
			if (StubServer.text(e.getAsJsonObject(), "UserId").equals(userId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A colleague's own entry: in "Users", else in "SalesStaff"; null for an unknown id. */
	static JsonObject person(String userId) {
		JsonObject user = userEntry(userId);
		if (user != null || userId == null || userId.isEmpty()) {
			return user;
		}
		JsonArray staff = StubServer.data().getAsJsonArray("SalesStaff");
		if (staff != null) {
			for (JsonElement e : staff) {
				if (StubServer.text(e.getAsJsonObject(), "UserId").equals(userId)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The ids of the people of me's store, ordered by name. */
	static List<String> colleagueIds(JsonObject me) {
		String store = StubServer.text(me, "CustomerId");
		Set<String> ids = new LinkedHashSet<String>();
		for (String key : new String[] { "Users", "SalesStaff" }) {
			JsonArray people = StubServer.data().getAsJsonArray(key);
			if (people == null) {
				continue;
			}
			for (JsonElement e : people) {
				if (StubServer.text(e.getAsJsonObject(), "CustomerId").equals(store)) {
					ids.add(StubServer.text(e.getAsJsonObject(), "UserId"));
				}
			}
		}
		List<String> list = new ArrayList<String>(ids);
		list.sort(byName());
		return list;
	}

	static String name(String userId) {
		JsonObject person = person(userId);
		return person == null ? "" : StubServer.text(person, "UserName");
	}

	static String avatar(String userId) {
		return property(userId, "portraitName");
	}

	/** A card value by its property code. */
	static String property(String userId, String code) {
		JsonObject person = person(userId);
		if (person == null) {
			return "";
		}
		boolean user = userEntry(userId) != null;
		JsonObject profile = profile(userId);
		switch (code) {
		case "chName":
			return StubServer.text(person, "UserName");
		case "phone":
			return user ? StubServer.text(person, "Phone") : StubServer.text(profile, "phone");
		case "portraitName":
			return user ? StubServer.text(person, "HeadimgUrl") : StubServer.text(profile, "portraitName");
		case "company":
			if (!StubServer.text(profile, "company").isEmpty()) {
				return StubServer.text(profile, "company");
			}
			return storeName(StubServer.text(person, "CustomerId"));
		default:
			return StubServer.text(profile, code);
		}
	}

	// A user's own entry keeps his name, phone and avatar, which login and the account screens read too.
	private static void setProperty(String userId, String code, String value) {
		JsonObject person = person(userId);
		boolean user = userEntry(userId) != null;
		if ("chName".equals(code)) {
			person.addProperty("UserName", value);
		} else if ("phone".equals(code) && user) {
			person.addProperty("Phone", value);
		} else if ("portraitName".equals(code) && user) {
			person.addProperty("HeadimgUrl", value);
		} else {
			profile(userId).addProperty(code, value);
		}
	}

	private static String storeName(String customerId) {
		for (JsonElement e : StubServer.data().getAsJsonArray("Users")) {
			JsonObject u = e.getAsJsonObject();
			if (StubServer.text(u, "CustomerId").equals(customerId) && !StubServer.text(u, "CustomerName").isEmpty()) {
				return StubServer.text(u, "CustomerName");
			}
		}
		return "";
	}

	private static JsonObject profile(String userId) {
		JsonObject all = StubServer.data().getAsJsonObject("Colleagues");
		if (all == null) {
			all = new JsonObject();
			StubServer.data().add("Colleagues", all);
		}
		JsonElement p = all.get(userId);
		if (p == null || !p.isJsonObject()) {
			p = new JsonObject();
			all.add(userId, p);
		}
		return p.getAsJsonObject();
	}

	private static String updateTime(String userId) {
		return StubServer.text(profile(userId), "UpdateTime");
	}

	// When the store's colleagues last changed.
	private static String usersTimestamp(JsonObject me) {
		String latest = "";
		for (String id : colleagueIds(me)) {
			if (updateTime(id).compareTo(latest) > 0) {
				latest = updateTime(id);
			}
		}
		return latest;
	}

	private static boolean matches(String userId, String keyword) {
		if (keyword.isEmpty()) {
			return true;
		}
		String k = keyword.toLowerCase(Locale.ROOT);
		for (String code : new String[] { "chName", "enName", "phone", "department", "position" }) {
			if (property(userId, code).toLowerCase(Locale.ROOT).contains(k)) {
				return true;
			}
		}
		return false;
	}

	static Comparator<String> byName() {
		Collator collator = Collator.getInstance(Locale.CHINA);
		return (a, b) -> {
			int c = collator.compare(name(a), name(b));
			return c != 0 ? c : a.compareTo(b);
		};
	}

	/** UserTags: the basic group (chName first, which the detail screen shows as its title), the work group, the avatar. */
	static JsonArray userTags(String viewerId, List<String> ids) {
		JsonArray tags = new JsonArray();
		JsonArray friends = friendIds(viewerId);
		for (String id : ids) {
			JsonObject tag = new JsonObject();
			tag.addProperty("userID", id);
			tag.addProperty("isActivation", 1);
			tag.addProperty("isFriend", indexOf(friends, id) >= 0 ? "1" : "0");
			JsonArray groups = new JsonArray();
			groups.add(propertyGroup("基本资料", id, BASIC));
			groups.add(propertyGroup("工作信息", id, WORK));
			groups.add(propertyGroup("头像", id, new String[] { "portraitName" }));
			tag.add("propertyGroup", groups);
			tags.add(tag);
		}
		return tags;
	}

	private static JsonObject propertyGroup(String title, String userId, String[] codes) {
		JsonObject group = new JsonObject();
		group.addProperty("groupName", title);
		JsonArray list = new JsonArray();
		for (String code : codes) {
			JsonObject p = new JsonObject();
			p.addProperty("propertyCode", code);
			p.addProperty("propertyName", LABELS.get(code));
			p.addProperty("propertyValue", property(userId, code));
			list.add(p);
		}
		group.add("propertyList", list);
		return group;
	}

	// The values the User of SaveUser names, by property code; returns the user id it names, if any.
	private static String collect(JsonElement user, Map<String, String> values) {
		String id = "";
		if (user == null || user.isJsonNull()) {
			return id;
		}
		if (user.isJsonArray()) {
			for (JsonElement e : user.getAsJsonArray()) {
				String named = collect(e, values);
				id = named.isEmpty() ? id : named;
			}
			return id;
		}
		if (!user.isJsonObject()) {
			return id;
		}
		JsonObject o = user.getAsJsonObject();
		if (o.has("propertyCode")) {
			String code = StubServer.text(o, "propertyCode");
			if (LABELS.containsKey(code)) {
				values.put(code, StubServer.text(o, "propertyValue"));
			}
			return id;
		}
		for (String key : new String[] { "userID", "userId", "UserId", "UserID" }) {
			if (!StubServer.text(o, key).isEmpty()) {
				id = StubServer.text(o, key);
			}
		}
		for (String code : LABELS.keySet()) {
			if (o.has(code) && (o.get(code).isJsonPrimitive() || o.get(code).isJsonNull())) {
				values.put(code, StubServer.text(o, code));
			}
		}
		for (String nested : new String[] { "propertyGroup", "propertyList" }) {
			if (o.has(nested)) {
				collect(o.get(nested), values);
			}
		}
		return id;
	}

	private static boolean hasRole(JsonObject user, String role) {
		JsonElement roles = user.get("Roles");
		if (roles != null && roles.isJsonArray()) {
			for (JsonElement e : roles.getAsJsonArray()) {
				if (role.equals(e.getAsString())) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- friends and private conversations ----

	static JsonArray friendIds(String userId) {
		JsonObject all = StubServer.data().getAsJsonObject("Friends");
		if (all == null) {
			all = new JsonObject();
			StubServer.data().add("Friends", all);
		}
		JsonElement list = all.get(userId);
		if (list == null || !list.isJsonArray()) {
			list = new JsonArray();
			all.add(userId, list);
		}
		return list.getAsJsonArray();
	}

	private static int indexOf(JsonArray ids, String id) {
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).getAsString().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static JsonObject privateChat(String userId, String otherId, boolean create) {
		JsonArray all = StubServer.data().getAsJsonArray("PrivateChats");
		if (all == null) {
			all = new JsonArray();
			StubServer.data().add("PrivateChats", all);
		}
		for (JsonElement e : all) {
			JsonObject c = e.getAsJsonObject();
			if (StubServer.text(c, "UserId").equals(userId) && StubServer.text(c, "OtherId").equals(otherId)) {
				return c;
			}
		}
		if (!create) {
			return null;
		}
		JsonObject c = new JsonObject();
		c.addProperty("UserId", userId);
		c.addProperty("OtherId", otherId);
		c.addProperty("ReadUpTo", 0);
		c.addProperty("DeletedUpTo", 0);
		c.addProperty("Hidden", false);
		all.add(c);
		return c;
	}

	// The private messages between the two after MsgID `after`, oldest first.
	private static List<JsonObject> privateMessages(String a, String b, long after) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray all = StubServer.data().getAsJsonArray("ChatMessages");
		if (all == null) {
			return list;
		}
		for (JsonElement e : all) {
			JsonObject m = e.getAsJsonObject();
			String from = StubServer.text(m, "SenderID");
			String to = StubServer.text(m, "TargetID");
			if (!"1".equals(StubServer.text(m, "ToGroup")) && m.get("MsgID").getAsLong() > after
					&& (from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a))) {
				list.add(m);
			}
		}
		return list;
	}

	// The rows of the user's conversation list: those with messages latest first, then those without.
	private static List<JsonObject> conversations(String userId) {
		Set<String> others = new LinkedHashSet<String>();
		JsonArray chats = StubServer.data().getAsJsonArray("PrivateChats");
		if (chats != null) {
			for (JsonElement e : chats) {
				if (StubServer.text(e.getAsJsonObject(), "UserId").equals(userId)) {
					others.add(StubServer.text(e.getAsJsonObject(), "OtherId"));
				}
			}
		}
		JsonArray messages = StubServer.data().getAsJsonArray("ChatMessages");
		if (messages != null) {
			for (JsonElement e : messages) {
				JsonObject m = e.getAsJsonObject();
				if ("1".equals(StubServer.text(m, "ToGroup"))) {
					continue;
				}
				if (StubServer.text(m, "SenderID").equals(userId)) {
					others.add(StubServer.text(m, "TargetID"));
				} else if (StubServer.text(m, "TargetID").equals(userId)) {
					others.add(StubServer.text(m, "SenderID"));
				}
			}
		}
		List<JsonObject> withMessages = new ArrayList<JsonObject>();
		List<JsonObject> without = new ArrayList<JsonObject>();
		for (String other : others) {
			if (other.equals(userId) || person(other) == null) {
				continue;
			}
			JsonObject chat = privateChat(userId, other, false);
			long deletedUpTo = chat == null ? 0 : number(StubServer.text(chat, "DeletedUpTo"));
			boolean hidden = chat != null && "true".equals(StubServer.text(chat, "Hidden"));
			List<JsonObject> shown = privateMessages(userId, other, deletedUpTo);
			if (hidden && shown.isEmpty()) {
				continue;
			}
			JsonObject row = letterRow(other);
			if (shown.isEmpty()) {
				without.add(row);
				continue;
			}
			JsonObject last = shown.get(shown.size() - 1);
			long read = chat == null ? 0 : number(StubServer.text(chat, "ReadUpTo"));
			for (JsonObject m : shown) {
				if (StubServer.text(m, "SenderID").equals(userId)) {
					read = Math.max(read, m.get("MsgID").getAsLong());
				}
			}
			int unread = 0;
			for (JsonObject m : shown) {
				if (StubServer.text(m, "SenderID").equals(other) && m.get("MsgID").getAsLong() > read) {
					unread++;
				}
			}
			row.addProperty("lastMsg", "BIG_IMAGE".equals(StubServer.text(last, "Type")) ? "[图片]" : StubServer.text(last, "Text"));
			row.addProperty("lastMsgBy", name(StubServer.text(last, "SenderID")));
			row.addProperty("lastTime", StubServer.text(last, "Date"));
			row.addProperty("unreadCount", unread);
			row.addProperty("LastMsgID", last.get("MsgID").getAsLong());
			withMessages.add(row);
		}
		withMessages.sort(Comparator.comparingLong((JsonObject row) -> row.get("LastMsgID").getAsLong()).reversed());
		for (JsonObject row : withMessages) {
			row.remove("LastMsgID");
		}
		withMessages.addAll(without);
		return withMessages;
	}

	private static JsonObject letterRow(String userId) {
		JsonObject row = new JsonObject();
		row.addProperty("userId", userId);
		row.addProperty("displayIndex", "");
		row.addProperty("userName", name(userId));
		row.addProperty("userImageUrl", avatar(userId));
		row.addProperty("company", property(userId, "company"));
		row.addProperty("lastMsg", "");
		row.addProperty("lastMsgBy", "");
		row.addProperty("lastTime", "");
		row.addProperty("unreadCount", 0);
		return row;
	}

	// ---- customer service ----

	private static List<JsonObject> csConversationsOf(String userId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray all = StubServer.data().getAsJsonArray("CSConversations");
		if (all != null) {
			for (JsonElement e : all) {
				if (StubServer.text(e.getAsJsonObject(), "UserId").equals(userId)) {
					list.add(e.getAsJsonObject());
				}
			}
		}
		return list;
	}

	private static JsonObject csConversation(String csMessageId) {
		JsonArray all = StubServer.data().getAsJsonArray("CSConversations");
		if (all != null && csMessageId != null && !csMessageId.isEmpty()) {
			for (JsonElement e : all) {
				if (StubServer.text(e.getAsJsonObject(), "CSMessageID").equals(csMessageId)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static long lastTime(JsonObject conversation) {
		long last = 0;
		for (JsonElement m : conversation.getAsJsonArray("Messages")) {
			last = Math.max(last, m.getAsJsonObject().get("timeStamp").getAsLong());
		}
		return last;
	}

	private static void markRead(JsonObject conversation) {
		for (JsonElement m : conversation.getAsJsonArray("Messages")) {
			m.getAsJsonObject().addProperty("IsRead", true);
		}
	}

	// Message ids go on from the highest in the data; a time never before the conversation's last.
	private static JsonObject csAdd(JsonObject conversation, int isCS, String text, String contentType) {
		int highest = csIssued;
		JsonArray all = StubServer.data().getAsJsonArray("CSConversations");
		for (JsonElement c : all) {
			for (JsonElement m : c.getAsJsonObject().getAsJsonArray("Messages")) {
				String id = StubServer.text(m.getAsJsonObject(), "cSConversationID").replaceAll("\\D", "");
				highest = Math.max(highest, id.isEmpty() ? 0 : Integer.parseInt(id));
			}
		}
		csIssued = highest + 1;
		JsonObject m = new JsonObject();
		m.addProperty("cSConversationID", String.format("CSM%03d", csIssued));
		m.addProperty("isCS", isCS);
		m.addProperty("content", text);
		m.addProperty("contentTypeID", contentType);
		m.addProperty("timeStamp", Math.max(System.currentTimeMillis(), lastTime(conversation) + 1));
		m.addProperty("IsRead", isCS == 1);
		conversation.getAsJsonArray("Messages").add(m);
		return m;
	}

	// A message as PersonListEntity.Content.ConverSationItem reads it: the person is its writer.
	private static JsonObject csItem(JsonObject c, JsonObject m) {
		boolean fromService = "1".equals(StubServer.text(m, "isCS"));
		String agent = StubServer.text(c, "UserId");
		String writer = fromService ? agent : StubServer.text(c, "PersonID");
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date(m.get("timeStamp").getAsLong()));
		boolean read = "true".equals(StubServer.text(m, "IsRead"));
		JsonObject item = new JsonObject();
		item.addProperty("personID", writer);
		item.addProperty("person", fromService ? name(agent) : StubServer.text(c, "Person"));
		item.addProperty("clientID", StubServer.text(c, "ClientID"));
		item.addProperty("headImageUrl", fromService ? avatar(agent) : StubServer.text(c, "HeadImageUrl"));
		item.addProperty("openId", fromService ? "" : StubServer.text(c, "OpenId"));
		item.addProperty("cSConversationID", StubServer.text(m, "cSConversationID"));
		item.addProperty("cSMessageID", StubServer.text(c, "CSMessageID"));
		item.addProperty("cSQueueID", StubServer.text(c, "QueueID"));
		item.addProperty("messageTypeID", "1");
		item.addProperty("content", StubServer.text(m, "content"));
		item.addProperty("isCS", fromService ? 1 : 0);
		item.addProperty("isPush", 0);
		item.addProperty("createBy", writer);
		item.addProperty("createTime", time);
		item.addProperty("lastUpdateBy", writer);
		item.addProperty("lastUpdateTime", time);
		item.addProperty("isDelete", "0");
		item.addProperty("contentTypeID", StubServer.text(m, "contentTypeID").isEmpty() ? "3" : StubServer.text(m, "contentTypeID"));
		item.addProperty("timeStamp", m.get("timeStamp").getAsLong());
		JsonObject handle = new JsonObject();
		handle.addProperty("Status", 0);
		handle.addProperty("IsTemporary", false);
		handle.addProperty("IsRead", read);
		handle.addProperty("IsDirty", false);
		handle.addProperty("IsNew", !read);
		handle.addProperty("IsDestory", false);
		handle.addProperty("IsExists", true);
		item.add("persistenceHandle", handle);
		return item;
	}

	// ---- replies and helpers ----

	static JsonObject reply(String code, String description, String timestamp, int totalPage, JsonElement content) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("description", description);
		reply.addProperty("timestamp", String.valueOf(millis(timestamp)));
		reply.addProperty("totalPage", totalPage);
		reply.add("content", content);
		return reply;
	}

	static JsonObject fail(String description) {
		return reply("400", description, now(), 0, JsonNull.INSTANCE);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** A time of the data ("yyyy-MM-dd HH:mm:ss") as epoch milliseconds, the form replies carry; a number stays one. */
	static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			try {
				return Long.parseLong(time.trim());
			} catch (NumberFormatException notNumber) {
				return 0;
			}
		}
	}

	static int number(String text) {
		try {
			return (int) Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int pageSize(Request r) {
		int size = number(r.param("PageSize"));
		return size > 0 ? size : PAGE_SIZE;
	}

	static int totalPages(int count, int pageSize) {
		return Math.max(1, (count + pageSize - 1) / pageSize);
	}

	/** Page pageIndex (from 1) of the list; empty past the end. */
	static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
		int from = Math.max(0, (pageIndex - 1) * pageSize);
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}

	private static JsonObject imageUrl(String url) {
		JsonObject o = new JsonObject();
		o.addProperty("imageUrl", url);
		return o;
	}

	// A JPEG at most size on a side; the bytes as given when they aren't a picture Java reads.
	static byte[] scaled(byte[] image, int size) {
		try {
			BufferedImage full = ImageIO.read(new ByteArrayInputStream(image));
			if (full == null) {
				return image;
			}
			double k = Math.min(1.0, (double) size / Math.max(full.getWidth(), full.getHeight()));
			int w = Math.max(1, (int) Math.round(full.getWidth() * k));
			int h = Math.max(1, (int) Math.round(full.getHeight() * k));
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			small.getGraphics().drawImage(full.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return image;
		}
	}
}
