package cn.obsaren.fosun.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.obsaren.customer.entity.EventVoteApply;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;

import com.google.gson.Gson;
import com.melsanor.lib.util.HttpUtil;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;

/**
 * The server requests. Gateway requests are GETs of the form
 * base + "type=…&action=…&req=" + the encoded JSON body of getJSONBodyString.
 */
public class URLUtils {

	private static final int ORDER_PAGE_SIZE = 10;

	public static String createCSGetURLJSON(String baseUrl, String type, String action, String json) {
		try {
			return baseUrl + "type=" + type + "&action=" + action + "&req="
					+ URLEncoder.encode(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * {Locale, UserID, CustomerID, OpenID, Token, Plat, Parameters} of the logged-in user; an
	 * empty map sends Parameters as "".
	 */
	public static String getJSONBodyString(Map<String, ?> special) {
		return body(special, SessionApp.getInstance_2().getUserId_2());
	}

	private static String body(Map<String, ?> special, String userId) {
		SessionApp app = SessionApp.getInstance_2();
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("Locale", SessionApp.Locale);
		body.put("UserID", userId);
		body.put("CustomerID", app.getCustomerId());
		body.put("OpenID", "");
		body.put("Token", "");
		body.put("Plat", "android");
		body.put("Parameters", special == null || special.isEmpty() ? "" : special);
		return new Gson().toJson(body);
	}

	/** The same body for a user who is not logged in. */
	public static String getJSONBodyStrings(Map<String, Object> special) {
		return body(special, "");
	}

	public static String getUserJSONBody(Map<String, Object> special) {
		return getJSONBodyString(special);
	}

	public static String getUserInfoJSONBody(Map<String, Object> special) {
		return getJSONBodyString(special);
	}

	/** The shop's body: {common: {locale, userId, openId, customerId}, special}. */
	public static String getPayJSONBodyString(Map<String, Object> special) {
		SessionApp app = SessionApp.getInstance_2();
		Map<String, Object> common = new HashMap<String, Object>();
		common.put("locale", SessionApp.Locale);
		common.put("userId", app.getUserId_2());
		common.put("openId", SessionApp.openId);
		common.put("customerId", app.getCustomerId());
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("common", common);
		body.put("special", special);
		return new Gson().toJson(body);
	}

	/** A shop request: url + "action=…&ReqContent=" + the encoded json. */
	public static String createCSGetURLJSON(String url, String action, String json) {
		try {
			return url + "action=" + action + "&ReqContent=" + URLEncoder.encode(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Logs in with the user's name or phone and the MD5 of the password; appName names the app. */
	public static String loginUrlJSON(String user, String md5Pwd, String appName) {
		Map<String, Object> special = new HashMap<String, Object>();
		special.put("LoginName", user);
		special.put("Password", md5Pwd);
		special.put("AppName", appName);
		return createCSGetURLJSON(Configuration.getProperty("user_url"), "Product", "Login", getJSONBodyStrings(special));
	}

	/** Binds this device's push channel to the logged-in user. */
	public static String messageBindUrlJSON() {
		return bindUrl("SetMessageBind");
	}

	/** Unbinds this device's push channel from the user who logs out. */
	public static String removeBindJson() {
		return bindUrl("RemoveMessageBind");
	}

	private static String bindUrl(String action) {
		return createCSGetURLJSON(Configuration.getProperty("user_url"), "Product", action,
				getJSONBodyString(special("ChannelID", SessionApp.clientId, "Plat", "android")));
	}

	/** The body of a feedback, posted to Constants.SUBMIT_FEED_BACK(). */
	public static String submitFeedback(String content) {
		return getJSONBodyString(special("Content", content));
	}

	/** The office (OA) server's address. */
	public static String getOaUrl(Context context) {
		return Configuration.getProperty("oa_url");
	}

	/** The share text (title, description, picture, link) of a kind of page. */
	public static String weixinUrlJSON(int type) {
		Map<String, Object> special = new HashMap<String, Object>();
		special.put("Type", type);
		return createCSGetURLJSON(Configuration.getProperty("user_url"), "Product", "GetShareInfo",
				getJSONBodyString(special));
	}

	/** The web page that resets a forgotten password. */
	public static String getForgetPassword() {
		return Configuration.getProperty("root_url") + "/HtmlApps/html/public/allsales/forget_password.html";
	}

	/** A colleague/group/chat request: cwf_url + "action=…&ReqContent=" + the encoded body. */
	private static String cwfUrl(String action, Map<String, Object> special) {
		try {
			return Configuration.getProperty("cwf_url") + "action=" + action + "&ReqContent="
					+ URLEncoder.encode(getJSONBodyString(special), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Map<String, Object> special(Object... keysAndValues) {
		Map<String, Object> special = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			special.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return special;
	}

	/** The groups the user belongs to. */
	public static String getGroupListJson() {
		return cwfUrl("GetGroupList", special());
	}

	/** Every colleague of the store. */
	public static String getAllUserListJson() {
		return cwfUrl("GetAllUserList", special());
	}

	public static String getAllUserListJsonByIncrementAndPage(String timestamp, int page, String keyword) {
		return cwfUrl("GetAllUserList", special("Timestamp", timestamp, "PageIndex", page, "Keyword", keyword));
	}

	/** type "1" friends, "3" everyone matching the keyword. */
	public static String getUserListJson(String type, String keyword, int page) {
		return cwfUrl("GetUserList", special("Type", type, "Keyword", keyword, "PageIndex", page));
	}

	public static String getUserDetailsJson(String userId) {
		return cwfUrl("GetUserDetail", special("UserID", userId));
	}

	public static String getSaveUserJson(String type, String userJson) {
		return cwfUrl("SaveUser", special("Type", type, "User", userJson));
	}

	/** The events of a type ("0" upcoming, "1" past), a page at a time; also an event's votes list. */
	public static String getEventListJson(String eventType, int page) {
		return cwfUrl("GetEventList", special("Type", eventType, "PageIndex", page));
	}

	public static String getGetEventDetailJson(String eventId) {
		return cwfUrl("GetEventDetail", special("EventId", eventId));
	}

	/** The answers to an event's sign-up questions; the caller handles JSONException. */
	public static String SubmitEventApplyInfoJSON(String eventId, List<EventVoteApply> applies) throws JSONException {
		List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
		for (EventVoteApply apply : applies) {
			answers.add(special("applyId", apply.ApplyId, "applyResult", apply.ApplyResult));
		}
		return getJSONBodyString(special("eventId", eventId, "applyList", answers));
	}

	public static String GetEventApplyUserListJson(String eventId, int page) {
		return cwfUrl("GetEventApplyUserList", special("EventId", eventId, "PageIndex", page));
	}

	/** The comments of an event (eventType 2) or an info item (1) older than the given one (all when blank). */
	public static String getEventCommentListJson(String eventId, String timestamp, String displayIndex, int eventType) {
		return cwfUrl("GetEventCommentList", special("EventId", eventId, "Timestamp", timestamp, "DisplayIndex",
				displayIndex, "EventType", eventType));
	}

	public static String submitEventComment(String eventId, int eventType, String content) {
		return getJSONBodyString(special("eventId", eventId, "eventType", eventType, "content", content));
	}

	public static String getGetEventVoteListJson(String eventId) {
		return cwfUrl("GetEventVoteList", special("EventId", eventId));
	}

	public static String submitEventVoteOption(String eventId, String voteId, String optionId) {
		return getJSONBodyString(special("eventId", eventId, "voteId", voteId, "optionId", optionId));
	}

	/** Info items of a type older than endTime (all when blank), matching keywords, or the one infoId. */
	public static String getInfoListJson(int type, String startTime, String endTime, int page, String keywords,
			String infoId, boolean list) {
		return cwfUrl("GetInfoList", special("Type", type, "StartTime", startTime, "EndTime", endTime, "PageIndex",
				page, "Keywords", keywords, "InfoID", infoId, "IsList", list));
	}

	/** The guide nodes under businessId (the top ones when it is empty), a page at a time. */
	public static String getBusinessListJson(String type, String businessId, int page) {
		return getBusinessListJson(type, "", "", page, "", businessId, "");
	}

	public static String getBusinessListJson(String type, String startTime, String endTime, int page, String keywords,
			String businessId, String listType) {
		return cwfUrl("GetBusinessList", special("Type", type, "StartTime", startTime, "EndTime", endTime, "PageIndex",
				page, "Keywords", keywords, "BusinessID", businessId, "ListType", listType));
	}

	/** The first count pictures of a solution's banner. */
	public static String getBusinessMarqueeList(int count, String businessId) {
		return cwfUrl("GetBusinessImageList", special("Count", count, "BusinessID", businessId));
	}

	/** The training categories, each with its courses. */
	public static String getTrainList() {
		return cwfUrl("GetTrainList", special());
	}

	/** The first count pictures of the training banner. */
	public static String getMarqueeList(int count) {
		return cwfUrl("GetMarqueeList", special("Count", count));
	}

	/** A course with its chapters. */
	public static String getCourseDetailJson(String courseId) {
		return cwfUrl("GetCourseDetail", special("CourseID", courseId));
	}

	/** Marks an info item read. */
	public static String getSumitInfoJson(String infoId) {
		return cwfUrl("SubmitInfoRead", special("InfoID", infoId));
	}

	/** The query after the coupon gateway's address. */
	public static String couponDetailUrlJSON(String couponId) {
		return "action=GetCouponDetail&couponID=" + encode(couponId);
	}

	public static String useConponUrl(String couponId) {
		return "action=UseCoupon&couponID=" + encode(couponId);
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Both passwords as the MD5 of what was typed. */
	public static String getResetPasswordJSON(String oldPasswordMd5, String newPasswordMd5) {
		return getJSONBodyString(special("OldPassword", oldPasswordMd5, "NewPassword", newPasswordMd5));
	}

	public static String getEditUserJson() {
		return Configuration.getProperty("root_url") + "/HtmlApps/html/public/user/edit_user.html?userId="
				+ SessionApp.getInstance_2().getUserId_2();
	}

	public static String getSearchUserJson() {
		return Configuration.getProperty("root_url") + "/HtmlApps/html/public/user/search_user.html?userId="
				+ SessionApp.getInstance_2().getUserId_2();
	}

	public static String getGroupUserListJson(String groupId, String keyword, int page) {
		return cwfUrl("GetGroupUserList", special("GroupId", groupId, "Keyword", keyword, "PageIndex", page));
	}

	/** The colleagues a new chat group can be made of. */
	public static String getGroupMemberListAiLiaoUrlJson(int page, int pageSize) {
		return cwfUrl("GetGroupMemberList", special("PageIndex", page, "PageSize", pageSize));
	}

	/** The addresses that take a posted body {userIDList, groupId} or {groupName, userIDList}. */
	public static String joinGroupUrl() {
		return Configuration.getProperty("cwf_url") + "action=JoinGroup";
	}

	public static String createGroupUrl() {
		return Configuration.getProperty("cwf_url") + "action=CreateGroup";
	}

	public static String quitGroupUrl() {
		return Configuration.getProperty("cwf_url") + "action=QuitGroup";
	}

	public static String deleteGroupUrl() {
		return Configuration.getProperty("cwf_url") + "action=DeleteGroup";
	}

	/** The body that creates a chat group of the members named in the comma list. */
	public static String getCreateGroupUrlJson(String groupName, String imageUrl, String userNames) {
		return getJSONBodyString(special("groupName", groupName, "groupImage", imageUrl, "userNameList", userNames));
	}

	public static String getExitGroupAiLiaoUrlJson(String groupId) {
		return getJSONBodyString(special("groupId", groupId));
	}

	/** op "1" adds the colleague as a friend, "2" removes the friend, "3" deletes the conversation. */
	public static String submitPrivateLetter(String userId, String op) {
		return getJSONBodyString(special("userID", userId, "operateType", op));
	}

	/** The private conversations (type "0") or friends (type "1"), a page at a time. */
	public static String getPrivateLetterUserListJson(int page, String type) {
		return cwfUrl("GetPrivateLetterUserList", special("PageIndex", page, "Type", type));
	}

	/** The customer-service messages older than messageId (all when empty). */
	public static String getMessageListJson(int type, int pageSize, int pageIndex, String messageId) {
		return cwfUrl("GetCSMessageList", special("Type", type, "PageSize", pageSize, "PageIndex", pageIndex,
				"CSMessageID", messageId));
	}

	public static String sendMsgUrlJson(int type, String cSMessageID, String contentType, String text, Object imageUrl,
			Object voiceUrl, Object voiceLength) {
		return cwfUrl("SendCSMessage", special("Type", type, "CSMessageID", cSMessageID, "ContentTypeID", contentType,
				"Content", text, "ImageUrl", imageUrl, "VoiceUrl", voiceUrl, "VoiceLength", voiceLength));
	}

	/** The picture as a multipart body for the upload address: the module and the JPEG. */
	public static MultipartEntity uploadImage(String moduleId, Bitmap bitmap) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		MultipartEntity entity = HttpUtil.getEntityForPost();
		HttpUtil.addPart(entity, "moduleId", moduleId);
		HttpUtil.addPart(entity, "image", jpeg.toByteArray(), "image.jpg");
		return entity;
	}

	private static String orderUrl(String action, Map<String, Object> special) {
		return createCSGetURLJSON(Configuration.getProperty("order_url"), "Product", action,
				getJSONBodyString(special));
	}

	/** page counts from 0; each status is {"Status": code}, and code 0 means every status. */
	public static String orderListUrlJSON(int page, String keyword, String orderNo,
			ArrayList<HashMap<String, Integer>> statusList) {
		Map<String, Object> special = new HashMap<String, Object>();
		special.put("PageIndex", page);
		special.put("PageSize", ORDER_PAGE_SIZE);
		special.put("Keyword", keyword);
		special.put("OrderNo", orderNo);
		special.put("StatusList", statusList);
		return orderUrl("GetOrderList", special);
	}

	public static String getOrderDetail(String orderId) {
		return orderUrl("GetOrderDetail", orderSpecial(orderId));
	}

	/** The actions the order's status allows. */
	public static String orderStatusUrlJSON(String orderId) {
		return orderUrl("GetOrderActions", orderSpecial(orderId));
	}

	/** Cancels the order. */
	public static String orderStatusUpdateUrlJSON(String orderId) {
		return orderUrl("CancelOrder", orderSpecial(orderId));
	}

	public static String orderStatusUpdateUrlJSON(String orderId, String status, String statusDesc) {
		Map<String, Object> special = orderSpecial(orderId);
		special.put("Status", status);
		special.put("StatusDesc", statusDesc);
		return orderUrl("SetOrderStatus", special);
	}

	/** Ships the order with its tracking number and courier. */
	public static String orderStatusUpdateUrlJSON(String orderId, String status, String expressNo,
			String expressCom) {
		Map<String, Object> special = orderSpecial(orderId);
		special.put("Status", status);
		special.put("ExpressNo", expressNo);
		special.put("ExpressCom", expressCom);
		return orderUrl("SetOrderStatus", special);
	}

	private static Map<String, Object> orderSpecial(String orderId) {
		Map<String, Object> special = new HashMap<String, Object>();
		special.put("OrderID", orderId);
		return special;
	}
}
