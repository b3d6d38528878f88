package cn.obsaren.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;
import cn.obsaren.stub.StubServer.Upload;

/**
 * The account actions of the user gateway, answered as {IsSuccess, ResultCode, Message, Data}: the
 * profile and avatar of a user (data "Users": HeadimgUrl, Phone), password change, reset by an SMS
 * code (data "Codes": validation id → {Phone, Code}), the identity check (each user's "Auth") and
 * the share texts (data "ShareInfo", by type).
 */
public final class Account {

	static final String[] AUTH_FIELDS = { "OwnerName", "IDCardAccountNumber", "OpenCompany", "BankAccountNumber",
			"TopImageUrl", "BottomImageUrl", "HoldObjectImageUrl" };
	static final String[] STATUS_DESC = { "未认证", "审核中", "已认证" };
	static final String ID_CARD = "^(\\d{14}|\\d{17})(\\d|[xX])$";
	private static final Random RANDOM = new Random();
	private static int validations;

	private Account() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("GetUserInfo", Account::info);
		actions.put("AlterHeadimgUrl", Account::avatar);
		actions.put("AlterPwd", Account::changePassword);
		actions.put("GetCodeByPhone", Account::sendCode);
		actions.put("ForgetPwd", Account::resetPassword);
		actions.put("GetUserAuthInfo", Account::authInfo);
		actions.put("GetUserPassport", Account::passport);
		actions.put("ImgUpload", Account::imageUpload);
		actions.put("UserAuthentication", Account::authenticate);
		actions.put("GetShareInfo", Account::share);
	}

	static JsonObject info(Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return refuse("用户不存在");
		}
		JsonObject content = new JsonObject();
		content.addProperty("user_id", StubServer.text(user, "UserId"));
		content.addProperty("login_name", StubServer.text(user, "LoginName"));
		content.addProperty("user_name", StubServer.text(user, "UserName"));
		content.addProperty("user_telephone", StubServer.text(user, "Phone"));
		content.addProperty("headimg_url", StubServer.text(user, "HeadimgUrl"));
		return answer("", content);
	}

	/** Multipart: the picture is the last file part; it becomes the user's avatar. */
	static JsonObject avatar(Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return refuse("用户不存在");
		}
		Upload picture = lastFile(r);
		if (picture == null) {
			return refuse("没有收到头像图片");
		}
		String url = StubServer.store(picture);
		user.addProperty("HeadimgUrl", url);
		JsonObject content = new JsonObject();
		content.addProperty("HeadimgUrl", url);
		return answer("头像修改成功", content);
	}

	/** OldPwd and NewPwd come plain, as typed. */
	static JsonObject changePassword(Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return refuse("用户不存在");
		}
		if (!Users.passwordMd5(user).equals(Users.md5(r.param("OldPwd")))) {
			return refuse("原密码错误");
		}
		if (r.param("NewPwd").isEmpty()) {
			return refuse("新密码不能为空");
		}
		user.addProperty("Password", r.param("NewPwd"));
		user.remove("PasswordMd5");
		return answer("密码修改成功", new JsonObject());
	}

	/** A new 6-digit code for a user's phone; an earlier code for that phone stops working. */
	static JsonObject sendCode(Request r) {
		String phone = r.param("Phone").trim();
		if (byPhone(phone) == null) {
			return refuse("该手机号未注册");
		}
		JsonObject codes = codes();
		for (String id : validationIds(phone)) {
			codes.remove(id);
		}
		String id = "V" + (++validations);
		JsonObject entry = new JsonObject();
		entry.addProperty("Phone", phone);
		entry.addProperty("Code", String.format("%06d", RANDOM.nextInt(1000000)));
		codes.add(id, entry);
		JsonObject content = new JsonObject();
		content.addProperty("ValidationID", id);
		return answer("验证码已发送", content);
	}

	static JsonObject resetPassword(Request r) {
		JsonElement entry = codes().get(r.param("ValidationID"));
		if (entry == null) {
			return refuse("请先获取验证码");
		}
		JsonObject sent = entry.getAsJsonObject();
		if (!StubServer.text(sent, "Code").equals(r.param("Code").trim())) {
			return refuse("验证码错误");
		}
		if (r.param("NewPwd").isEmpty()) {
			return refuse("新密码不能为空");
		}
		JsonObject user = byPhone(StubServer.text(sent, "Phone"));
		if (user == null) {
			return refuse("该手机号未注册");
		}
		user.addProperty("Password", r.param("NewPwd"));
		user.remove("PasswordMd5");
		codes().remove(r.param("ValidationID"));
		return answer("密码重置成功", new JsonObject());
	}

	static JsonObject authInfo(Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return refuse("用户不存在");
		}
		JsonObject auth = auth(user);
		JsonObject content = new JsonObject();
		for (String key : AUTH_FIELDS) {
			content.addProperty(key, StubServer.text(auth, key));
		}
		content.addProperty("Status", status(auth));
		content.addProperty("StatusDesc", STATUS_DESC[status(auth)]);
		return answer("", content);
	}

	/** ImgType "TopAndBottom" answers both sides of the ID card, "Hold" the hand-held photo. */
	static JsonObject passport(Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return refuse("用户不存在");
		}
		JsonObject auth = auth(user);
		JsonObject content = new JsonObject();
		String type = r.param("ImgType");
		if ("TopAndBottom".equalsIgnoreCase(type)) {
			content.addProperty("TopImageUrl", StubServer.text(auth, "TopImageUrl"));
			content.addProperty("BottomImageUrl", StubServer.text(auth, "BottomImageUrl"));
		} else if ("Hold".equalsIgnoreCase(type)) {
			content.addProperty("HoldObjectImageUrl", StubServer.text(auth, "HoldObjectImageUrl"));
		} else {
			return refuse("未知的图片类型: " + type);
		}
		return answer("", content);
	}

	/**
	 * Multipart, ImgType Top, Bottom or Hold: stores the last file part as that picture. A card
	 * side answers both sides' addresses as "top,bottom", since each side is sent alone and the
	 * verify screen takes the pair from whichever reply comes last.
	 */
	static JsonObject imageUpload(Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return refuse("用户不存在");
		}
		String type = r.param("ImgType");
		String field = "Top".equalsIgnoreCase(type) ? "TopImageUrl"
				: "Bottom".equalsIgnoreCase(type) ? "BottomImageUrl"
						: "Hold".equalsIgnoreCase(type) ? "HoldObjectImageUrl" : null;
		if (field == null) {
			return refuse("未知的图片类型: " + type);
		}
		Upload picture = lastFile(r);
		if (picture == null) {
			return refuse("没有收到图片");
		}
		JsonObject auth = auth(user);
		String url = StubServer.store(picture);
		auth.addProperty(field, url);
		JsonObject content = new JsonObject();
		content.addProperty("ImgUrl", field.equals("HoldObjectImageUrl") ? url
				: StubServer.text(auth, "TopImageUrl") + "," + StubServer.text(auth, "BottomImageUrl"));
		return answer("上传成功", content);
	}

	/** Stores the submitted details and puts the check under review. */
	static JsonObject authenticate(Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return refuse("用户不存在");
		}
		if (r.param("ownerName").trim().isEmpty()) {
			return refuse("请填写姓名");
		}
		if (!r.param("cardId").trim().matches(ID_CARD)) {
			return refuse("身份证号码格式不正确");
		}
		if (r.param("bankName").trim().isEmpty()) {
			return refuse("请选择开户银行");
		}
		if (!r.param("bankId").trim().matches("\\d{12,19}")) {
			return refuse("银行卡号格式不正确");
		}
		if (r.param("topImageUrl").isEmpty() || r.param("bottomImageUrl").isEmpty()) {
			return refuse("请上传身份证正反面照片");
		}
		if (r.param("holdObjectImageUrl").isEmpty()) {
			return refuse("请上传手持身份证照片");
		}
		JsonObject auth = auth(user);
		auth.addProperty("OwnerName", r.param("ownerName").trim());
		auth.addProperty("IDCardAccountNumber", r.param("cardId").trim());
		auth.addProperty("OpenCompany", r.param("bankName").trim());
		auth.addProperty("BankAccountNumber", r.param("bankId").trim());
		auth.addProperty("TopImageUrl", r.param("topImageUrl"));
		auth.addProperty("BottomImageUrl", r.param("bottomImageUrl"));
		auth.addProperty("HoldObjectImageUrl", r.param("holdObjectImageUrl"));
		auth.addProperty("Status", "1");
		JsonObject content = new JsonObject();
		content.addProperty("Status", 1);
		content.addProperty("StatusDesc", STATUS_DESC[1]);
		return answer("认证资料已提交，等待审核", content);
	}

	/** The share text of a kind of page; links carry {0}, {1}… for the callers to fill in. */
	static JsonObject share(Request r) {
		String type = r.param("Type");
		try {
			type = String.valueOf((int) Double.parseDouble(type));
		} catch (NumberFormatException e) {
			// an unknown type, refused below
		}
		JsonElement info = StubServer.data().getAsJsonObject("ShareInfo").get(type);
		if (info == null) {
			return StubServer.fail("未知的分享类型: " + r.param("Type"));
		}
		JsonObject content = new JsonObject();
		content.add("ShareInfo", info.deepCopy());
		return StubServer.ok(content);
	}

	/** The code last sent to the phone (the SMS the user would read), or null. */
	public static String lastCode(String phone) {
		List<String> ids = validationIds(phone);
		return ids.isEmpty() ? null : StubServer.text(codes().getAsJsonObject(ids.get(ids.size() - 1)), "Code");
	}

	/** The user's avatar address, or null for an unknown user. */
	public static String avatarUrl(String userId) {
		JsonObject user = byId(userId);
		return user == null ? null : StubServer.text(user, "HeadimgUrl");
	}

	/** A copy of the user's identity check (the AUTH_FIELDS and Status "0", "1" or "2"), or null. */
	public static JsonObject authOf(String userId) {
		JsonObject user = byId(userId);
		return user == null ? null : auth(user).deepCopy();
	}

	static JsonObject answer(String message, JsonObject content) {
		JsonObject reply = new JsonObject();
		reply.addProperty("IsSuccess", true);
		reply.addProperty("ResultCode", 0);
		reply.addProperty("Message", message);
		reply.add("Data", content);
		return reply;
	}

	static JsonObject refuse(String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("IsSuccess", false);
		reply.addProperty("ResultCode", 1);
		reply.addProperty("Message", message);
		reply.add("Data", JsonNull.INSTANCE);
		return reply;
	}

	// The user of the request; GetUserInfo also names it in Parameters.
	private static JsonObject user(Request r) {
		return byId(r.userId().isEmpty() ? r.param("UserID") : r.userId());
	}

	private static JsonObject byId(String userId) {
		return find("UserId", userId);
	}

	private static JsonObject byPhone(String phone) {
		return phone.isEmpty() ? null : find("Phone", phone);
	}

	private static JsonObject find(String key, String value) {
		for (JsonElement e : StubServer.data().getAsJsonArray("Users")) {
			JsonObject user = e.getAsJsonObject();
			if (StubServer.text(user, key).equals(value)) {
				return user;
			}
		}
		return null;
	}

	private static JsonObject auth(JsonObject user) {
		if (!user.has("Auth") || !user.get("Auth").isJsonObject()) {
			user.add("Auth", new JsonObject());
		}
		return user.getAsJsonObject("Auth");
	}

	private static int status(JsonObject auth) {
		try {
			int status = Integer.parseInt(StubServer.text(auth, "Status"));
			return status >= 0 && status < STATUS_DESC.length ? status : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonObject codes() {
		return StubServer.data().getAsJsonObject("Codes");
	}

	// In the order they were sent.
	private static List<String> validationIds(String phone) {
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, JsonElement> e : codes().entrySet()) {
			if (StubServer.text(e.getValue().getAsJsonObject(), "Phone").equals(phone)) {
				ids.add(e.getKey());
			}
		}
		return ids;
	}

	private static Upload lastFile(Request r) {
		for (int i = r.files.size() - 1; i >= 0; i--) {
			if (r.files.get(i).bytes.length > 0) {
				return r.files.get(i);
			}
		}
		return null;
	}
}
