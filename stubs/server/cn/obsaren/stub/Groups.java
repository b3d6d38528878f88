package cn.obsaren.stub;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;

/**
 * The group actions of the CWF gateway, answered as Colleagues answers. Groups are the chat
 * relay's data "ChatGroups" ({GroupId, CustomerId, GroupName, GroupDesc, OwnerId, CanChat, Members:
 * [{UserId, UserName}]}), so a group made here is one the chat knows; this side adds GroupImage,
 * GroupPhone, GroupEmail, GroupWebsite, GroupType ("1"; "2" has no member list),
 * InvitationLevel ("1": only the owner invites, "0": every member does), AuditLevel and CreateTime.
 * A group goes out as a GroupBean computed for the asking user: userStatus "3" owner, "1" member,
 * "0" outsider, with what he may do.
 */
public final class Groups {

	private Groups() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("GetGroupList", Groups::list);
		actions.put("GetGroupUserList", Groups::members);
		actions.put("CreateGroup", Groups::create);
		actions.put("CreateChatGroup", Groups::createChatGroup);
		actions.put("JoinGroup", Groups::join);
		actions.put("QuitGroup", Groups::quit);
		actions.put("ExitChatGroup", Groups::exit);
		actions.put("DeleteGroup", Groups::delete);
		actions.put("EditGroup", Groups::edit);
	}

	// ---- test hooks ----

	/** The member ids of the group, in the order they joined; null for an unknown group. */
	public static List<String> memberIds(String groupId) {
		synchronized (StubServer.lock()) {
			JsonObject group = group(groupId);
			return group == null ? null : memberIdList(group);
		}
	}

	/** A copy of the group's entry in "ChatGroups", or null. */
	public static JsonObject groupInfo(String groupId) {
		synchronized (StubServer.lock()) {
			JsonObject group = group(groupId);
			return group == null ? null : group.deepCopy();
		}
	}

	/** A copy of the group as GetGroupList sends it to the user, or null. */
	public static JsonObject groupBean(String groupId, String userId) {
		synchronized (StubServer.lock()) {
			JsonObject group = group(groupId);
			return group == null ? null : bean(group, userId);
		}
	}

	/** The id of the group of that name (the latest made, when several), or null. */
	public static String groupIdByName(String groupName) {
		synchronized (StubServer.lock()) {
			String found = null;
			for (JsonObject g : all()) {
				if (StubServer.text(g, "GroupName").equals(groupName)) {
					found = StubServer.text(g, "GroupId");
				}
			}
			return found;
		}
	}

	/** The ids of the groups the user is a member of. */
	public static List<String> groupIdsOf(String userId) {
		synchronized (StubServer.lock()) {
			List<String> ids = new ArrayList<String>();
			for (JsonObject g : all()) {
				if (memberIdList(g).contains(userId)) {
					ids.add(StubServer.text(g, "GroupId"));
				}
			}
			return ids;
		}
	}

	// ---- actions ----

	/** The groups the user is a member of, as GroupBeans in content.groupList. */
	static JsonObject list(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		String myId = StubServer.text(me, "UserId");
		JsonArray groups = new JsonArray();
		int index = 0;
		for (JsonObject g : all()) {
			if (memberIdList(g).contains(myId)) {
				JsonObject bean = bean(g, myId);
				bean.addProperty("displayIndex", String.valueOf(++index));
				groups.add(bean);
			}
		}
		JsonObject content = new JsonObject();
		content.add("groupList", groups);
		content.addProperty("IsAll", "1");
		return Colleagues.reply("200", "", Colleagues.now(), 1, content);
	}

	/** GroupId's members as UserTags (owner first), Keyword filtering, PageIndex paging; for the store's colleagues. */
	static JsonObject members(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		String myId = StubServer.text(me, "UserId");
		JsonObject g = group(r.param("GroupId"));
		if (g == null) {
			return Colleagues.fail("群不存在");
		}
		if (!StubServer.text(g, "CustomerId").equals(StubServer.text(me, "CustomerId"))) {
			return Colleagues.fail("群不存在");
		}
		String keyword = r.param("Keyword").trim();
		List<String> ids = new ArrayList<String>();
		for (String id : memberIdList(g)) {
			if (keyword.isEmpty() || memberName(g, id).contains(keyword)) {
				ids.add(id);
			}
		}
		int pageIndex = Math.max(1, Colleagues.number(r.param("PageIndex")));
		int pageSize = Colleagues.pageSize(r);
		JsonObject content = new JsonObject();
		content.add("userList", Colleagues.userTags(myId, Colleagues.page(ids, pageIndex, pageSize)));
		content.addProperty("IsAll", pageIndex >= Colleagues.totalPages(ids.size(), pageSize) ? "1" : "0");
		return Colleagues.reply("200", "", Colleagues.now(), Colleagues.totalPages(ids.size(), pageSize), content);
	}

	/** {groupName, userIDList}: a group of the requester (its owner) and the listed colleagues. */
	static JsonObject create(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		List<String> ids = new ArrayList<String>();
		for (String id : split(r.param("userIDList"))) {
			if (!sameStore(me, id)) {
				return Colleagues.fail("用户不存在: " + id);
			}
			ids.add(id);
		}
		return made(me, r.param("groupName"), "", ids);
	}

	/** {groupName, groupImage, userNameList}: a chat group of the requester and the colleagues named (a comma list of names). */
	static JsonObject createChatGroup(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		List<String> ids = new ArrayList<String>();
		for (String name : split(r.param("userNameList"))) {
			String id = byName(me, name);
			if (id == null) {
				return Colleagues.fail("用户不存在: " + name);
			}
			ids.add(id);
		}
		return made(me, r.param("groupName"), r.param("groupImage"), ids);
	}

	/**
	 * {userIDList, groupId}: adds the listed colleagues. A member invites when he owns the group or
	 * its InvitationLevel isn't "1"; a colleague may also add himself alone.
	 */
	static JsonObject join(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		String myId = StubServer.text(me, "UserId");
		JsonObject g = group(r.param("groupId"));
		if (g == null) {
			return Colleagues.fail("群不存在");
		}
		List<String> ids = split(r.param("userIDList"));
		if (ids.isEmpty()) {
			return Colleagues.fail("请选择人员");
		}
		for (String id : ids) {
			if (!sameStore(me, id) || !StubServer.text(g, "CustomerId").equals(StubServer.text(me, "CustomerId"))) {
				return Colleagues.fail("用户不存在: " + id);
			}
		}
		boolean self = ids.size() == 1 && ids.get(0).equals(myId);
		if (!self && !mayInvite(g, myId)) {
			return Colleagues.fail(memberIdList(g).contains(myId) ? "只有群主可以邀请成员" : "您不是该群成员");
		}
		int added = 0;
		for (String id : ids) {
			if (!memberIdList(g).contains(id)) {
				addMember(g, id);
				added++;
			}
		}
		return groupReply(added == 0 ? "已在群中" : "加入成功", g, myId);
	}

	/** {userIDList, groupId}: the requester alone leaves; the owner removes the listed members. */
	static JsonObject quit(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		return remove(me, r.param("groupId"), split(r.param("userIDList")));
	}

	/** {groupId}: the requester leaves the group. */
	static JsonObject exit(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		List<String> self = new ArrayList<String>();
		self.add(StubServer.text(me, "UserId"));
		return remove(me, r.param("groupId"), self);
	}

	/** {userIDList, groupId}: the owner dissolves the group. */
	static JsonObject delete(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		JsonObject g = group(r.param("groupId"));
		if (g == null) {
			return Colleagues.fail("群不存在");
		}
		if (!StubServer.text(g, "OwnerId").equals(StubServer.text(me, "UserId"))) {
			return Colleagues.fail("只有群主可以解散群");
		}
		JsonArray groups = StubServer.data().getAsJsonArray("ChatGroups");
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i) == g) {
				groups.remove(i);
				break;
			}
		}
		return Colleagues.reply("200", "群已解散", Colleagues.now(), 0, new JsonObject());
	}

	/**
	 * {groupId, groupName, groupImage, groupDescription, groupPhone, groupEmail, groupWebsite,
	 * invitationPublicLevel}: a key left out keeps its value. Any member edits the description and
	 * contacts; the name, picture and invitation level only the owner.
	 */
	static JsonObject edit(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		String myId = StubServer.text(me, "UserId");
		JsonObject g = group(r.param("groupId"));
		if (g == null) {
			return Colleagues.fail("群不存在");
		}
		if (!memberIdList(g).contains(myId)) {
			return Colleagues.fail("您不是该群成员");
		}
		boolean owner = StubServer.text(g, "OwnerId").equals(myId);
		String[][] fields = { { "groupName", "GroupName" }, { "groupImage", "GroupImage" },
				{ "invitationPublicLevel", "InvitationLevel" }, { "groupDescription", "GroupDesc" },
				{ "groupPhone", "GroupPhone" }, { "groupEmail", "GroupEmail" }, { "groupWebsite", "GroupWebsite" } };
		for (int i = 0; i < 3; i++) {
			String key = fields[i][0];
			if (r.params.has(key) && !owner && !r.param(key).equals(field(g, fields[i][1]))) {
				return Colleagues.fail("只有群主可以修改" + ("groupName".equals(key) ? "群名称" : "groupImage".equals(key) ? "群头像" : "邀请设置"));
			}
		}
		if (r.params.has("groupName") && r.param("groupName").trim().isEmpty()) {
			return Colleagues.fail("群名称不能为空");
		}
		String level = r.param("invitationPublicLevel");
		if (r.params.has("invitationPublicLevel") && !level.isEmpty() && !level.matches("[012]")) {
			return Colleagues.fail("邀请设置不正确: " + level);
		}
		String email = r.param("groupEmail").trim();
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Colleagues.fail("邮箱格式不正确");
		}
		for (String[] f : fields) {
			if (r.params.has(f[0]) && !r.params.get(f[0]).isJsonNull()) {
				String value = "groupName".equals(f[0]) ? r.param(f[0]).trim() : r.param(f[0]);
				if (!"invitationPublicLevel".equals(f[0]) || !value.isEmpty()) {
					g.addProperty(f[1], value);
				}
			}
		}
		return groupReply("保存成功", g, myId);
	}

	// ---- groups ----

	static List<JsonObject> all() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray groups = StubServer.data().getAsJsonArray("ChatGroups");
		if (groups != null) {
			for (JsonElement e : groups) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	static JsonObject group(String groupId) {
		for (JsonObject g : all()) {
			if (StubServer.text(g, "GroupId").equals(groupId)) {
				return g;
			}
		}
		return null;
	}

	static List<String> memberIdList(JsonObject g) {
		List<String> ids = new ArrayList<String>();
		JsonArray members = g.getAsJsonArray("Members");
		if (members != null) {
			for (JsonElement e : members) {
				ids.add(StubServer.text(e.getAsJsonObject(), "UserId"));
			}
		}
		return ids;
	}

	// The colleague's name as the directory has it, else as the group remembers it.
	private static String memberName(JsonObject g, String userId) {
		String name = Colleagues.name(userId);
		if (!name.isEmpty()) {
			return name;
		}
		for (JsonElement e : g.getAsJsonArray("Members")) {
			if (StubServer.text(e.getAsJsonObject(), "UserId").equals(userId)) {
				return StubServer.text(e.getAsJsonObject(), "UserName");
			}
		}
		return "";
	}

	private static String field(JsonObject g, String key) {
		if ("InvitationLevel".equals(key)) {
			return StubServer.text(g, key).isEmpty() ? "0" : StubServer.text(g, key);
		}
		if ("GroupType".equals(key) || "AuditLevel".equals(key)) {
			return StubServer.text(g, key).isEmpty() ? "1" : StubServer.text(g, key);
		}
		return StubServer.text(g, key);
	}

	private static boolean mayInvite(JsonObject g, String userId) {
		return memberIdList(g).contains(userId)
				&& (StubServer.text(g, "OwnerId").equals(userId) || !"1".equals(field(g, "InvitationLevel")));
	}

	/** The group as GroupBean reads it, for the user. */
	static JsonObject bean(JsonObject g, String userId) {
		boolean member = memberIdList(g).contains(userId);
		boolean owner = member && StubServer.text(g, "OwnerId").equals(userId);
		JsonObject b = new JsonObject();
		b.addProperty("displayIndex", "");
		b.addProperty("groupId", StubServer.text(g, "GroupId"));
		b.addProperty("groupType", field(g, "GroupType"));
		b.addProperty("groupName", StubServer.text(g, "GroupName"));
		b.addProperty("groupDescription", StubServer.text(g, "GroupDesc"));
		b.addProperty("groupImage", StubServer.text(g, "GroupImage"));
		b.addProperty("groupEmail", StubServer.text(g, "GroupEmail"));
		b.addProperty("groupPhone", StubServer.text(g, "GroupPhone"));
		b.addProperty("groupWebsite", StubServer.text(g, "GroupWebsite"));
		b.addProperty("userCount", String.valueOf(memberIdList(g).size()));
		b.addProperty("userStatus", owner ? "3" : member ? "1" : "0");
		b.addProperty("canDelete", owner ? "1" : "0");
		b.addProperty("canChat", member && !"0".equals(StubServer.text(g, "CanChat")) ? "1" : "0");
		b.addProperty("canInvite", mayInvite(g, userId) ? "1" : "0");
		b.addProperty("canQuit", member && !owner ? "1" : "0");
		b.addProperty("canViewLog", member ? "1" : "0");
		b.addProperty("auditNeededLevel", field(g, "AuditLevel"));
		b.addProperty("invitationPublicLevel", field(g, "InvitationLevel"));
		JsonArray avatars = new JsonArray();
		List<String> ids = memberIdList(g);
		String ownerId = StubServer.text(g, "OwnerId");
		if (ids.remove(ownerId)) {
			ids.add(0, ownerId);
		}
		for (String id : ids) {
			JsonObject a = new JsonObject();
			// GroupBean.OtherAvatar.userID is an int: an id that isn't a number can't go there.
			if (id.matches("\\d{1,9}")) {
				a.addProperty("userID", Integer.parseInt(id));
			}
			a.addProperty("userName", memberName(g, id));
			a.addProperty("headerImage", Colleagues.avatar(id));
			avatars.add(a);
		}
		b.add("otherAvatar", avatars);
		return b;
	}

	private static JsonObject groupReply(String description, JsonObject g, String userId) {
		JsonArray groups = new JsonArray();
		groups.add(bean(g, userId));
		JsonObject content = new JsonObject();
		content.add("groupList", groups);
		return Colleagues.reply("200", description, Colleagues.now(), 1, content);
	}

	// A new group of me (the owner, first) and the others; its id a number, as the chat screens read it.
	private static JsonObject made(JsonObject me, String groupName, String image, List<String> others) {
		String name = groupName == null ? "" : groupName.trim();
		if (name.isEmpty()) {
			return Colleagues.fail("请输入群名称");
		}
		String myId = StubServer.text(me, "UserId");
		long highest = 100;
		for (JsonObject g : all()) {
			try {
				highest = Math.max(highest, Long.parseLong(StubServer.text(g, "GroupId")));
			} catch (NumberFormatException e) {
				// not a number: no bearing on the next one
			}
		}
		JsonObject g = new JsonObject();
		g.addProperty("GroupId", String.valueOf(highest + 1));
		g.addProperty("CustomerId", StubServer.text(me, "CustomerId"));
		g.addProperty("GroupName", name);
		g.addProperty("GroupDesc", "");
		g.addProperty("OwnerId", myId);
		g.addProperty("CanChat", "1");
		g.add("Members", new JsonArray());
		g.addProperty("GroupImage", image == null ? "" : image);
		g.addProperty("GroupPhone", "");
		g.addProperty("GroupEmail", "");
		g.addProperty("GroupWebsite", "");
		g.addProperty("GroupType", "1");
		g.addProperty("InvitationLevel", "0");
		g.addProperty("AuditLevel", "1");
		g.addProperty("CreateTime", Colleagues.now());
		addMember(g, myId);
		for (String id : others) {
			if (!memberIdList(g).contains(id)) {
				addMember(g, id);
			}
		}
		if (StubServer.data().getAsJsonArray("ChatGroups") == null) {
			StubServer.data().add("ChatGroups", new JsonArray());
		}
		StubServer.data().getAsJsonArray("ChatGroups").add(g);
		return groupReply("创建成功", g, myId);
	}

	private static JsonObject remove(JsonObject me, String groupId, List<String> ids) {
		String myId = StubServer.text(me, "UserId");
		JsonObject g = group(groupId);
		if (g == null) {
			return Colleagues.fail("群不存在");
		}
		if (!memberIdList(g).contains(myId)) {
			return Colleagues.fail("您不是该群成员");
		}
		if (ids.isEmpty()) {
			return Colleagues.fail("请选择人员");
		}
		boolean owner = StubServer.text(g, "OwnerId").equals(myId);
		boolean self = ids.size() == 1 && ids.get(0).equals(myId);
		if (self && owner) {
			return Colleagues.fail("群主不能退出群，请解散该群");
		}
		if (!self) {
			if (!owner) {
				return Colleagues.fail("只有群主可以移除成员");
			}
			if (ids.contains(myId)) {
				return Colleagues.fail("群主不能移除自己");
			}
		}
		for (String id : ids) {
			if (!memberIdList(g).contains(id)) {
				return Colleagues.fail("不是群成员: " + id);
			}
		}
		JsonArray members = g.getAsJsonArray("Members");
		for (int i = members.size() - 1; i >= 0; i--) {
			if (ids.contains(StubServer.text(members.get(i).getAsJsonObject(), "UserId"))) {
				members.remove(i);
			}
		}
		return Colleagues.reply("200", self ? "已退出该群" : "已移除", Colleagues.now(), 0, new JsonObject());
	}

	private static void addMember(JsonObject g, String userId) {
		JsonObject m = new JsonObject();
		m.addProperty("UserId", userId);
		m.addProperty("UserName", Colleagues.name(userId));
		g.getAsJsonArray("Members").add(m);
	}

	private static boolean sameStore(JsonObject me, String userId) {
		JsonObject person = Colleagues.person(userId);
		return person != null && StubServer.text(person, "CustomerId").equals(StubServer.text(me, "CustomerId"));
	}

	// A colleague of me's store by name (or by id, which some callers send instead); null if none.
	private static String byName(JsonObject me, String name) {
		for (String id : Colleagues.colleagueIds(me)) {
			if (Colleagues.name(id).equals(name)) {
				return id;
			}
		}
		return sameStore(me, name) ? name : null;
	}

	// A comma list, trimmed, without empties or repeats.
	private static List<String> split(String list) {
		Set<String> items = new LinkedHashSet<String>();
		for (String item : list.split(",")) {
			if (!item.trim().isEmpty()) {
				items.add(item.trim());
			}
		}
		return new ArrayList<String>(items);
	}
}
