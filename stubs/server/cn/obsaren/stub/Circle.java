package cn.obsaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;

/**
 * The store's circle on the CWF gateway: events ("Events": sign-up questions, applicants, votes
 * in "EventVotes", comments in "EventComments"), industry info ("Infos") and the marketing and
 * business guides (the tree "Business", banner pictures "BusinessImages") whose pages are zips on
 * this server's FTP side, and the coupon gateway (the coupons of "Vips"). Lists go out 5 a page;
 * IsAll "0" marks a first page, whose reply replaces what a client kept.
 */
public final class Circle {

	static final int PAGE_SIZE = 5;
	/** Bytes a second the FTP side sends, so that a chapter's video takes a few seconds, as over a phone's line. */
	static final int RATE = 100000;
	private static final String TIME = "yyyy-MM-dd HH:mm";

	private Circle() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("GetEventList", Circle::events);
		actions.put("GetEventDetail", Circle::event);
		actions.put("SubmitEventApply", Circle::apply);
		actions.put("GetEventApplyUserList", Circle::applicants);
		actions.put("GetEventVoteList", Circle::votes);
		actions.put("SubmitEventVote", Circle::vote);
		actions.put("GetEventCommentList", Circle::comments);
		actions.put("SubmitEventComment", Circle::comment);
		actions.put("GetInfoList", Circle::infos);
		actions.put("SubmitInfoRead", Circle::read);
		actions.put("GetCouponDetail", Circle::coupon);
		actions.put("UseCoupon", Circle::useCoupon);
		actions.put("GetBusinessList", Circle::businesses);
		actions.put("GetBusinessImageList", Circle::businessImages);
	}

	// ---- test hooks ----

	/** A copy of the event, or null. */
	public static JsonObject event(String eventId) {
		synchronized (StubServer.lock()) {
			JsonObject e = find("Events", "EventId", eventId);
			return e == null ? null : e.deepCopy();
		}
	}

	/** The option the user chose in the vote, or null. */
	public static String vote(String voteId, String userId) {
		synchronized (StubServer.lock()) {
			for (JsonObject v : all("EventVotes")) {
				if (StubServer.text(v, "VoteId").equals(voteId) && v.getAsJsonObject("Voters").has(userId)) {
					return StubServer.text(v.getAsJsonObject("Voters"), userId);
				}
			}
			return null;
		}
	}

	/** Copies of the comments on an event or info item, oldest first. */
	public static List<JsonObject> commentsOn(String id) {
		synchronized (StubServer.lock()) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject c : all("EventComments")) {
				if (StubServer.text(c, "EventId").equals(id)) {
					list.add(c.deepCopy());
				}
			}
			return list;
		}
	}

	/** Another colleague's comment on an event (eventType 2) or info item (1), written now. */
	public static void commentAs(String userId, String id, int eventType, String text) {
		synchronized (StubServer.lock()) {
			JsonObject c = new JsonObject();
			c.addProperty("EventId", id);
			c.addProperty("EventType", eventType);
			c.addProperty("UserId", userId);
			c.addProperty("Content", text);
			c.addProperty("Time", Colleagues.now());
			StubServer.data().getAsJsonArray("EventComments").add(c);
		}
	}

	/** A copy of the info item, or null. */
	public static JsonObject info(String id) {
		synchronized (StubServer.lock()) {
			JsonObject i = find("Infos", "ID", id);
			return i == null ? null : i.deepCopy();
		}
	}

	// ---- events ----

	static JsonObject events(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		String type = r.param("Type");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject e : all("Events")) {
			if (StubServer.text(e, "Type").equals(type)) {
				rows.add(e);
			}
		}
		Comparator<JsonObject> byStart = Comparator.comparingLong(e -> millis(StubServer.text(e, "Start")));
		rows.sort("1".equals(type) ? byStart.reversed() : byStart);
		int page = Math.max(1, Colleagues.number(r.param("PageIndex")));
		JsonArray list = new JsonArray();
		int index = (page - 1) * PAGE_SIZE;
		for (JsonObject e : Colleagues.page(rows, page, PAGE_SIZE)) {
			JsonObject bean = bean(e, StubServer.text(me, "UserId"));
			bean.addProperty("displayIndex", String.valueOf(++index));
			list.add(bean);
		}
		return listReply("eventList", list, page, rows.size());
	}

	static JsonObject event(Request r) {
		JsonObject me = Colleagues.requester(r);
		JsonObject e = find("Events", "EventId", r.param("EventId"));
		if (me == null || e == null) {
			return beanReply("400", me == null ? "请先登录" : "活动不存在", JsonNull.INSTANCE);
		}
		return beanReply("200", "", bean(e, StubServer.text(me, "UserId")));
	}

	/** {eventId, applyList: [{applyId, applyResult}]}: every question answered, once per user. */
	static JsonObject apply(Request r) {
		JsonObject me = Colleagues.requester(r);
		JsonObject e = find("Events", "EventId", r.param("eventId"));
		if (me == null || e == null) {
			return Colleagues.fail(me == null ? "请先登录" : "活动不存在");
		}
		String myId = StubServer.text(me, "UserId");
		if (!"0".equals(StubServer.text(e, "Type"))) {
			return Colleagues.fail("活动已结束");
		}
		if (applied(e, myId)) {
			return Colleagues.fail("您已报名");
		}
		JsonObject answers = new JsonObject();
		JsonElement sent = r.params.get("applyList");
		for (JsonElement a : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
			answers.addProperty(StubServer.text(a.getAsJsonObject(), "applyId"),
					StubServer.text(a.getAsJsonObject(), "applyResult").trim());
		}
		for (JsonElement q : e.getAsJsonArray("Apply")) {
			String id = StubServer.text(q.getAsJsonObject(), "ApplyId");
			if (!answers.has(id) || answers.get(id).getAsString().isEmpty()) {
				return Colleagues.fail("请填写" + StubServer.text(q.getAsJsonObject(), "ApplyTitle"));
			}
		}
		JsonObject applicant = new JsonObject();
		applicant.addProperty("UserId", myId);
		applicant.add("Answers", answers);
		e.getAsJsonArray("Applicants").add(applicant);
		e.addProperty("ApplyCount", e.get("ApplyCount").getAsInt() + 1);
		return Colleagues.reply("200", "报名成功", Colleagues.now(), 0, new JsonObject());
	}

	static JsonObject applicants(Request r) {
		JsonObject e = find("Events", "EventId", r.param("EventId"));
		if (Colleagues.requester(r) == null || e == null) {
			return Colleagues.fail("活动不存在");
		}
		JsonArray users = new JsonArray();
		for (JsonElement a : e.getAsJsonArray("Applicants")) {
			String id = StubServer.text(a.getAsJsonObject(), "UserId");
			JsonObject u = new JsonObject();
			u.addProperty("userName", Colleagues.name(id));
			u.addProperty("userImageUrl", Colleagues.avatar(id));
			users.add(u);
		}
		JsonObject content = new JsonObject();
		content.add("userList", users);
		return Colleagues.reply("200", "", Colleagues.now(), 1, content);
	}

	static JsonObject votes(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		JsonArray list = new JsonArray();
		for (JsonObject v : all("EventVotes")) {
			if (StubServer.text(v, "EventId").equals(r.param("EventId"))) {
				JsonObject vote = new JsonObject();
				vote.addProperty("eventId", StubServer.text(v, "EventId"));
				vote.addProperty("voteId", StubServer.text(v, "VoteId"));
				vote.addProperty("voteTitle", StubServer.text(v, "Title"));
				vote.addProperty("voteFlag", v.getAsJsonObject("Voters").has(StubServer.text(me, "UserId")) ? "1" : "0");
				JsonArray options = new JsonArray();
				for (JsonElement o : v.getAsJsonArray("Options")) {
					JsonObject option = new JsonObject();
					option.addProperty("optionId", StubServer.text(o.getAsJsonObject(), "OptionId"));
					option.addProperty("optionTitle", StubServer.text(o.getAsJsonObject(), "Title"));
					options.add(option);
				}
				vote.add("optionList", options);
				list.add(vote);
			}
		}
		return listReply("eventList", list, 1, list.size());
	}

	/** {eventId, voteId, optionId}: one of the vote's options, once per user. */
	static JsonObject vote(Request r) {
		JsonObject me = Colleagues.requester(r);
		JsonObject v = null;
		for (JsonObject candidate : all("EventVotes")) {
			if (StubServer.text(candidate, "VoteId").equals(r.param("voteId"))) {
				v = candidate;
			}
		}
		if (me == null || v == null) {
			return Colleagues.fail(me == null ? "请先登录" : "投票不存在");
		}
		boolean known = false;
		for (JsonElement o : v.getAsJsonArray("Options")) {
			known |= StubServer.text(o.getAsJsonObject(), "OptionId").equals(r.param("optionId"));
		}
		if (!known) {
			return Colleagues.fail("请选择选项");
		}
		if (v.getAsJsonObject("Voters").has(StubServer.text(me, "UserId"))) {
			return Colleagues.fail("您已投票");
		}
		v.getAsJsonObject("Voters").addProperty(StubServer.text(me, "UserId"), r.param("optionId"));
		return Colleagues.reply("200", "投票成功", Colleagues.now(), 0, new JsonObject());
	}

	/** Newest first, 10 a page; DisplayIndex names the last one a client has. */
	static JsonObject comments(Request r) {
		if (Colleagues.requester(r) == null) {
			return Colleagues.fail("请先登录");
		}
		List<JsonObject> rows = commentsOn(r.param("EventId"));
		rows.sort(Comparator.comparingLong((JsonObject c) -> Colleagues.millis(StubServer.text(c, "Time"))).reversed());
		int after = Colleagues.number(r.param("DisplayIndex"));
		JsonArray list = new JsonArray();
		for (int i = after; i < rows.size() && list.size() < 10; i++) {
			JsonObject c = rows.get(i);
			String id = StubServer.text(c, "UserId");
			JsonObject item = new JsonObject();
			item.addProperty("userName", Colleagues.name(id));
			item.addProperty("userImageUrl", Colleagues.avatar(id));
			item.addProperty("content", StubServer.text(c, "Content"));
			item.addProperty("createTime", StubServer.text(c, "Time"));
			item.addProperty("displayIndex", String.valueOf(i + 1));
			item.addProperty("timestamp", String.valueOf(Colleagues.millis(StubServer.text(c, "Time"))));
			list.add(item);
		}
		return listReply("eventList", list, 1, rows.size());
	}

	/** {eventId, eventType, content}: refused when empty. */
	static JsonObject comment(Request r) {
		JsonObject me = Colleagues.requester(r);
		if (me == null) {
			return Colleagues.fail("请先登录");
		}
		String content = r.param("content").trim();
		if (content.isEmpty()) {
			return Colleagues.fail("评论内容不能为空");
		}
		if (find("Events", "EventId", r.param("eventId")) == null && find("Infos", "ID", r.param("eventId")) == null) {
			return Colleagues.fail("评论对象不存在");
		}
		JsonObject c = new JsonObject();
		c.addProperty("EventId", r.param("eventId"));
		c.addProperty("EventType", Colleagues.number(r.param("eventType")));
		c.addProperty("UserId", StubServer.text(me, "UserId"));
		c.addProperty("Content", content);
		c.addProperty("Time", Colleagues.now());
		StubServer.data().getAsJsonArray("EventComments").add(c);
		return Colleagues.reply("200", "评论成功", Colleagues.now(), 0, new JsonObject());
	}

	// ---- info ----

	/**
	 * Newest first; Type keeps that type, EndTime (ms; else StartTime) those older, Keywords those
	 * whose title holds it, InfoID the one item.
	 */
	static JsonObject infos(Request r) {
		if (Colleagues.requester(r) == null) {
			return Colleagues.fail("请先登录");
		}
		long before = Colleagues.millis(r.param("EndTime").isEmpty() ? r.param("StartTime") : r.param("EndTime"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject i : all("Infos")) {
			if ((r.param("InfoID").isEmpty() || StubServer.text(i, "ID").equals(r.param("InfoID")))
					&& (r.param("Type").isEmpty() || StubServer.text(i, "Type").equals(r.param("Type")))
					&& (before == 0 || Colleagues.millis(StubServer.text(i, "Time")) < before)
					&& StubServer.text(i, "Title").contains(r.param("Keywords"))) {
				rows.add(i);
			}
		}
		rows.sort(Comparator.comparingLong((JsonObject i) -> Colleagues.millis(StubServer.text(i, "Time"))).reversed());
		JsonArray list = new JsonArray();
		for (JsonObject i : rows.subList(0, Math.min(PAGE_SIZE, rows.size()))) {
			JsonObject item = new JsonObject();
			item.addProperty("param1", StubServer.text(i, "ID"));
			item.addProperty("param2", StubServer.text(i, "Type"));
			item.addProperty("param5", String.valueOf(i.get("Reads").getAsInt()));
			item.addProperty("param6", String.valueOf(commentsOn(StubServer.text(i, "ID")).size()));
			item.addProperty("param8", StubServer.text(i, "ZipURL"));
			item.addProperty("param10", String.valueOf(Colleagues.millis(StubServer.text(i, "Time"))));
			item.addProperty("param11", StubServer.text(i, "Title"));
			item.addProperty("param12", "0");
			item.addProperty("param21", StubServer.text(i, "BookImageUrl"));
			item.addProperty("param22", StubServer.text(i, "BookTitle"));
			item.addProperty("param23", StubServer.text(i, "BookType"));
			item.addProperty("param24", StubServer.text(i, "BookSummary"));
			list.add(item);
		}
		return listReply("itemList", list, before == 0 ? 1 : 2, rows.size());
	}

	static JsonObject read(Request r) {
		JsonObject i = find("Infos", "ID", r.param("InfoID"));
		if (Colleagues.requester(r) == null || i == null) {
			return Colleagues.fail("资讯不存在");
		}
		i.addProperty("Reads", i.get("Reads").getAsInt() + 1);
		return Colleagues.reply("200", "", Colleagues.now(), 0, new JsonObject());
	}

	// ---- the marketing and business guides ----

	/** The nodes under BusinessID (the top ones when it is empty), each with the nodes under it. */
	static JsonObject businesses(Request r) {
		if (Colleagues.requester(r) == null) {
			return Colleagues.fail("请先登录");
		}
		JsonArray nodes = r.param("BusinessID").isEmpty() ? StubServer.data().getAsJsonArray("Business")
				: itemsOf(StubServer.data().getAsJsonArray("Business"), r.param("BusinessID"));
		if (nodes == null) {
			return Colleagues.fail("方案不存在");
		}
		return listReply("itemList", businessBeans(nodes), 1, nodes.size());
	}

	/** The first Count banner pictures of the solution BusinessID. */
	static JsonObject businessImages(Request r) {
		List<JsonObject> images = new ArrayList<JsonObject>();
		for (JsonObject i : all("BusinessImages")) {
			if (StubServer.text(i, "BusinessId").equals(r.param("BusinessID"))) {
				images.add(i);
			}
		}
		return banner(images, Integer.parseInt(r.param("Count")));
	}

	/** The first count pictures as banner items (MarqueeBean's param1–6). */
	static JsonObject banner(List<JsonObject> images, int count) {
		JsonArray list = new JsonArray();
		for (JsonObject i : images.subList(0, Math.min(count, images.size()))) {
			JsonObject item = new JsonObject();
			item.addProperty("param1", StubServer.text(i, "ImageId"));
			item.addProperty("param2", StubServer.text(i, "ImageURL"));
			item.addProperty("param3", StubServer.text(i, "Title"));
			item.addProperty("param4", StubServer.text(i, "SortOrder"));
			item.addProperty("param5", StubServer.text(i, "Target"));
			item.addProperty("param6", "0");
			list.add(item);
		}
		return listReply("itemList", list, 1, list.size());
	}

	private static JsonArray itemsOf(JsonArray nodes, String id) {
		for (JsonElement e : nodes) {
			JsonObject node = e.getAsJsonObject();
			JsonArray found = StubServer.text(node, "ID").equals(id) ? node.getAsJsonArray("Items")
					: node.has("Items") ? itemsOf(node.getAsJsonArray("Items"), id) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static JsonArray businessBeans(JsonArray nodes) {
		JsonArray beans = new JsonArray();
		for (JsonElement e : nodes) {
			JsonObject node = e.getAsJsonObject();
			JsonObject bean = new JsonObject();
			bean.addProperty("param1", StubServer.text(node, "ID"));
			bean.addProperty("param2", StubServer.text(node, "Name"));
			bean.addProperty("param3", StubServer.text(node, "ZipURL"));
			bean.addProperty("param4", StubServer.text(node, "Summary"));
			bean.add("itemList", businessBeans(node.has("Items") ? node.getAsJsonArray("Items") : new JsonArray()));
			beans.add(bean);
		}
		return beans;
	}

	/** Serves each page of an info item or guide node at its ZipURL's path, as a zip holding ID.html. */
	static void startFtp(int port) throws IOException {
		File root = Files.createTempDirectory("stub-ftp").toFile();
		List<JsonObject> pages = all("Infos");
		addPages(StubServer.data().getAsJsonArray("Business"), pages);
		for (JsonObject i : pages) {
			writePage(ftpFile(root, StubServer.text(i, "ZipURL")), StubServer.text(i, "ID"), StubServer.text(i, "Body"));
		}
		Training.writeFiles(root);
		FtpServerFactory server = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		server.addListener("default", listener.createListener());
		server.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(root.getAbsolutePath());
		anonymous.setAuthorities(Collections.<Authority>singletonList(new TransferRatePermission(RATE, 0)));
		try {
			server.getUserManager().save(anonymous);
			server.createServer().start();
		} catch (FtpException e) {
			throw new IOException(e);
		}
	}

	// ---- coupons ----

	static JsonObject coupon(Request r) {
		JsonObject vip = owner(r.param("couponID"));
		if (vip == null) {
			return couponReply("404", "优惠券不存在", null);
		}
		JsonObject c = couponOf(vip, r.param("couponID"));
		JsonObject detail = new JsonObject();
		detail.addProperty("couponID", StubServer.text(c, "CouponId"));
		detail.addProperty("couponDesc", StubServer.text(c, "CouponDesc"));
		detail.addProperty("vipName", StubServer.text(vip, "VipName"));
		detail.addProperty("beginDate", StubServer.text(c, "StartDate") + "T00:00:00");
		detail.addProperty("endDate", StubServer.text(c, "EndDate") + "T23:59:59");
		detail.addProperty("isexpired", expired(c) ? "1" : "0");
		detail.addProperty("status", c.get("Used").getAsBoolean() ? 1 : 0);
		detail.addProperty("qRUrl", "http://127.0.0.1:" + StubServer.port() + "/qr?text=" + StubServer.text(c, "CouponId"));
		return couponReply("200", "", detail);
	}

	static JsonObject useCoupon(Request r) {
		JsonObject vip = owner(r.param("couponID"));
		if (vip == null) {
			return couponReply("404", "优惠券不存在", null);
		}
		JsonObject c = couponOf(vip, r.param("couponID"));
		if (c.get("Used").getAsBoolean()) {
			return couponReply("400", "优惠券已使用", null);
		}
		if (expired(c)) {
			return couponReply("400", "优惠券已过期", null);
		}
		c.addProperty("Used", true);
		return couponReply("200", "使用成功", null);
	}

	// ---- helpers ----

	private static JsonObject bean(JsonObject e, String userId) {
		JsonObject b = new JsonObject();
		b.addProperty("eventId", StubServer.text(e, "EventId"));
		b.addProperty("eventTitle", StubServer.text(e, "Title"));
		b.addProperty("eventDescription", StubServer.text(e, "Description"));
		b.addProperty("eventAddress", StubServer.text(e, "Address"));
		b.addProperty("startTimeStr", StubServer.text(e, "Start"));
		b.addProperty("endTimeStr", StubServer.text(e, "End"));
		b.addProperty("startTime", String.valueOf(millis(StubServer.text(e, "Start"))));
		b.addProperty("endTime", String.valueOf(millis(StubServer.text(e, "End"))));
		b.addProperty("topics", StubServer.text(e, "Topics"));
		b.addProperty("objectives", StubServer.text(e, "Objectives"));
		b.addProperty("participants", StubServer.text(e, "Participants"));
		b.addProperty("applyCount", String.valueOf(e.get("ApplyCount").getAsInt()));
		b.addProperty("applyStatus", applied(e, userId) ? "1" : "0");
		b.addProperty("status", "1");
		b.addProperty("eventsType", StubServer.text(e, "Type"));
		b.addProperty("eventUrl", StubServer.text(e, "Url"));
		b.addProperty("isDelete", "0");
		JsonArray images = new JsonArray();
		for (JsonElement url : e.getAsJsonArray("Images")) {
			JsonObject image = new JsonObject();
			image.addProperty("imageUrl", url.getAsString());
			image.addProperty("IsDelete", "0");
			images.add(image);
		}
		b.add("imageList", images);
		JsonArray applies = new JsonArray();
		for (JsonElement q : e.getAsJsonArray("Apply")) {
			JsonObject apply = new JsonObject();
			apply.addProperty("applyId", StubServer.text(q.getAsJsonObject(), "ApplyId"));
			apply.addProperty("applyTitle", StubServer.text(q.getAsJsonObject(), "ApplyTitle"));
			apply.addProperty("applyResult", "");
			apply.addProperty("isDelete", "0");
			applies.add(apply);
		}
		b.add("applyList", applies);
		return b;
	}

	private static boolean applied(JsonObject e, String userId) {
		for (JsonElement a : e.getAsJsonArray("Applicants")) {
			if (StubServer.text(a.getAsJsonObject(), "UserId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject listReply(String key, JsonArray list, int page, int total) {
		JsonObject content = new JsonObject();
		content.add(key, list);
		content.addProperty("IsAll", page == 1 ? "0" : "1");
		return Colleagues.reply("200", "", Colleagues.now(), Colleagues.totalPages(total, PAGE_SIZE), content);
	}

	private static JsonObject beanReply(String code, String message, JsonElement bean) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("message", message);
		reply.add("bean", bean);
		return reply;
	}

	private static JsonObject couponReply(String code, String message, JsonObject detail) {
		JsonObject reply = new JsonObject();
		reply.addProperty("resultCode", code);
		reply.addProperty("message", message);
		reply.add("couponDetail", detail == null ? JsonNull.INSTANCE : detail);
		return reply;
	}

	private static JsonObject owner(String couponId) {
		for (JsonObject vip : all("Vips")) {
			if (couponOf(vip, couponId) != null) {
				return vip;
			}
		}
		return null;
	}

	private static JsonObject couponOf(JsonObject vip, String couponId) {
		JsonArray coupons = vip.getAsJsonArray("Coupons");
		for (JsonElement c : coupons == null ? new JsonArray() : coupons) {
			if (StubServer.text(c.getAsJsonObject(), "CouponId").equals(couponId)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean expired(JsonObject coupon) {
		return StubServer.text(coupon, "EndDate").compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())) < 0;
	}

	private static JsonObject find(String key, String idKey, String id) {
		for (JsonObject o : all(key)) {
			if (StubServer.text(o, idKey).equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The file under root that the FTP address (ftp://host:port\dir\name) names; its folder is made. */
	static File ftpFile(File root, String url) {
		File file = new File(root, url.substring(url.indexOf('\\')).replace('\\', '/'));
		file.getParentFile().mkdirs();
		return file;
	}

	/** A zip holding ID.html, the body as a page. */
	static void writePage(File file, String id, String body) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry(id + ".html"));
			zip.write(("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void addPages(JsonArray nodes, List<JsonObject> pages) {
		for (JsonElement e : nodes) {
			if (e.getAsJsonObject().has("Body")) {
				pages.add(e.getAsJsonObject());
			}
			if (e.getAsJsonObject().has("Items")) {
				addPages(e.getAsJsonObject().getAsJsonArray("Items"), pages);
			}
		}
	}

	static List<JsonObject> all(String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonArray array = StubServer.data().getAsJsonArray(key);
		for (JsonElement e : array == null ? new JsonArray() : array) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat(TIME, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
