/*
 * Answers the member gateway's actions, registered by name into the shared action map, from the
 * JSON arrays "Vips", "DimensionalCodes" and "VipOrders". newCode stores a random paraTmp with an
 * empty VipID and returns a QR image URL on the local port. The scan test hook fills in that
 * VipID, and codeState then reports status "1" with the member's fields for the requesting store.
 * createOrder appends an order numbered VO plus a four-digit count. While an order's Status is
 * "0", setOrderStatus spends the coupon first, caps the balance used at what remains, and stores
 * the rest, rounded to two places, as PayAmount; after that it only changes Status.
 */
package cn.obsaren.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;

/**
 * The member (VIP) gateway: a store's members (data "Vips", each with its CustomerID, balance,
 * points, openId and coupons), the store QR a member scans to make himself known (data
 * "DimensionalCodes": paraTmp, store, the member once scanned), and the cash-back orders taken
 * for an amount (data "VipOrders").
 */
public final class Members {

	/** The path of url_vip: its SetOrderStatus is this gateway's, not the order gateway's. */
	static final String VIP_PATH = "/Gateway/VipGateway.ashx";

	private Members() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("getDimensionalCode", Members::newCode);
		actions.put("getDimensionalCodeByVipInfo", Members::codeState);
		actions.put("VIP.Login.GetMemberInfo", Members::memberInfo);
		actions.put("CreateInventedOrderInfo", Members::createOrder);
		actions.put(VIP_PATH + " SetOrderStatus", Members::setOrderStatus);
	}

	/** The member's phone scanned the code: the code now names the member. */
	public static void scan(String paraTmp, String vipId) {
		synchronized (StubServer.lock()) {
			JsonObject code = code(paraTmp);
			if (code == null) {
				throw new IllegalArgumentException("no code " + paraTmp);
			}
			if (vip(StubServer.text(code, "CustomerID"), vipId) == null) {
				throw new IllegalArgumentException("no member " + vipId + " of " + StubServer.text(code, "CustomerID"));
			}
			code.addProperty("VipID", vipId);
		}
	}

	/** The paraTmp of the code made last, or null. */
	public static String lastParaTmp() {
		synchronized (StubServer.lock()) {
			JsonArray codes = StubServer.data().getAsJsonArray("DimensionalCodes");
			return codes.size() == 0 ? null : StubServer.text(codes.get(codes.size() - 1).getAsJsonObject(), "ParaTmp");
		}
	}

	/** A copy of the cash-back order, or null. */
	public static JsonObject order(String orderId) {
		synchronized (StubServer.lock()) {
			JsonObject order = findOrder(null, orderId);
			return order == null ? null : order.deepCopy();
		}
	}

	/** A copy of the member (balance, points, coupons), or null. */
	public static JsonObject member(String vipId) {
		synchronized (StubServer.lock()) {
			for (JsonElement e : StubServer.data().getAsJsonArray("Vips")) {
				if (StubServer.text(e.getAsJsonObject(), "VipID").equals(vipId)) {
					return e.getAsJsonObject().deepCopy();
				}
			}
			return null;
		}
	}

	static JsonObject newCode(Request r) {
		if (r.customerId().isEmpty()) {
			return cs(false, "请先登录", null);
		}
		String paraTmp = UUID.randomUUID().toString().replace("-", "");
		JsonObject code = new JsonObject();
		code.addProperty("ParaTmp", paraTmp);
		code.addProperty("CustomerID", r.customerId());
		code.addProperty("UserID", r.userId());
		code.addProperty("VipID", "");
		StubServer.data().getAsJsonArray("DimensionalCodes").add(code);

		String base = "http://127.0.0.1:" + StubServer.port();
		String scan = base + "/HtmlApps/html/public/vip/bindVip.html?customerId=" + r.customerId() + "&paraTmp=" + paraTmp;
		JsonObject data = new JsonObject();
		data.addProperty("imageUrl", base + "/qr?text=" + URLEncoder.encode(scan, StandardCharsets.UTF_8));
		data.addProperty("paraTmp", paraTmp);
		return cs(true, "", data);
	}

	// The app nests the code under Parameters.special.
	static JsonObject codeState(Request r) {
		JsonElement special = r.params.get("special");
		String paraTmp = special != null && special.isJsonObject()
				? StubServer.text(special.getAsJsonObject(), "paraTmp") : r.param("paraTmp");
		JsonObject code = code(paraTmp);
		if (code == null || !StubServer.text(code, "CustomerID").equals(r.customerId())) {
			return cs(false, "二维码不存在或已失效", null);
		}
		JsonObject vip = vip(r.customerId(), StubServer.text(code, "VipID"));
		JsonObject content = new JsonObject();
		content.addProperty("status", vip == null ? "0" : "1");
		content.addProperty("userId", vip == null ? "" : StubServer.text(vip, "VipID"));
		content.addProperty("openId", vip == null ? "" : StubServer.text(vip, "OpenID"));
		content.addProperty("vipName", vip == null ? "" : StubServer.text(vip, "VipName"));
		JsonObject data = new JsonObject();
		data.add("content", content);
		return cs(true, "", data);
	}

	static JsonObject memberInfo(Request r) {
		JsonObject vip = vip(r.customerId(), r.param("MemberID"));
		if (vip == null) {
			return cs(false, "会员不存在", null);
		}
		JsonObject info = new JsonObject();
		for (String key : new String[] { "VipID", "VipName", "VipNo", "Mobile", "Name", "Status", "ImageUrl", "Balance",
				"Integration", "IntegrationUsed", "MemberBenefits", "IsActivate" }) {
			info.add(key, vip.get(key));
		}
		JsonArray coupons = new JsonArray();
		for (JsonObject coupon : usableCoupons(vip)) {
			JsonObject row = new JsonObject();
			for (String key : new String[] { "CouponId", "CouponDesc", "StartDate", "EndDate", "CouponAmount" }) {
				row.add(key, coupon.get(key));
			}
			row.addProperty("ValidDateDesc", StubServer.text(coupon, "StartDate") + " 至 " + StubServer.text(coupon, "EndDate"));
			row.addProperty("DisplayIndex", String.valueOf(coupons.size() + 1));
			row.addProperty("EnableFlag", "1");
			coupons.add(row);
		}
		info.addProperty("CouponsCount", coupons.size());
		info.add("CouponList", coupons);
		int unfinished = 0;
		for (JsonElement e : StubServer.data().getAsJsonArray("VipOrders")) {
			JsonObject order = e.getAsJsonObject();
			if (StubServer.text(order, "VipID").equals(StubServer.text(vip, "VipID")) && !Payments.isPaid(order)) {
				unfinished++;
			}
		}
		info.addProperty("UnfinishedOrdersCount", unfinished);
		JsonObject data = new JsonObject();
		data.add("MemberInfo", info);
		return cs(true, "", data);
	}

	// An order for an amount, with or without a member: VipID "" is a guest.
	static JsonObject createOrder(Request r) {
		String customerId = r.param("CustomerID").isEmpty() ? r.customerId() : r.param("CustomerID");
		if (customerId.isEmpty()) {
			return rc("1", "请先登录", null);
		}
		BigDecimal amount = money(r.param("OrderAmount"));
		if (amount == null || amount.signum() < 0) {
			return rc("1", "请输入正确的金额", null);
		}
		String vipId = r.param("VipID");
		if (!vipId.isEmpty() && vip(customerId, vipId) == null) {
			return rc("1", "会员不存在", null);
		}
		JsonArray orders = StubServer.data().getAsJsonArray("VipOrders");
		JsonObject order = new JsonObject();
		order.addProperty("OrderID", String.format("VO%04d", orders.size() + 1));
		order.addProperty("CustomerID", customerId);
		order.addProperty("VipID", vipId);
		order.addProperty("SalesUserID", r.param("UserID"));
		order.addProperty("OrderAmount", amount);
		order.addProperty("CouponId", "");
		order.addProperty("CouponAmount", BigDecimal.ZERO);
		order.addProperty("VipEndAmount", BigDecimal.ZERO);
		order.addProperty("PayAmount", amount);
		order.addProperty("Status", "0");
		order.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		orders.add(order);
		JsonObject data = new JsonObject();
		data.addProperty("OrderID", StubServer.text(order, "OrderID"));
		data.add("OrderAmount", order.get("OrderAmount"));
		return rc("0", "", data);
	}

	/**
	 * Confirms a cash-back order: CouponFlag 1 spends CouponId, VipEndAmountFlag 1 spends VipEndAmount
	 * of the balance, and what is left is PayAmount. An order of the shop (data "Orders") is only
	 * confirmed in the status it has.
	 */
	static JsonObject setOrderStatus(Request r) {
		String customerId = r.customerId();
		String orderId = r.param("OrderId");
		String status = r.param("Status");
		JsonObject order = findOrder(customerId, orderId);
		if (order == null) {
			JsonObject shopOrder = shopOrder(customerId, orderId);
			if (shopOrder == null) {
				return rc("1", "订单不存在: " + orderId, null);
			}
			// A shop order's status moves through the order gateway; here it is only confirmed.
			if (!StubServer.text(shopOrder, "Status").equals(status)) {
				return rc("1", Orders.NOT_ALLOWED, null);
			}
			return rc("0", "", new JsonObject());
		}
		if (Payments.isPaid(order)) {
			return rc("1", "订单已支付", null);
		}
		JsonObject data = new JsonObject();
		data.addProperty("OrderID", orderId);
		if (!"0".equals(StubServer.text(order, "Status"))) {
			// Confirmed before: the coupon and balance it spent stay spent.
			order.addProperty("Status", status);
			data.add("PayAmount", order.get("PayAmount"));
			return rc("0", "", data);
		}
		JsonObject vip = vip(customerId, StubServer.text(order, "VipID"));
		JsonObject coupon = null;
		BigDecimal couponAmount = BigDecimal.ZERO;
		if ("1".equals(r.param("CouponFlag")) && !r.param("CouponId").isEmpty()) {
			for (JsonObject c : vip == null ? new JsonObject[0] : usableCoupons(vip)) {
				if (StubServer.text(c, "CouponId").equals(r.param("CouponId"))) {
					coupon = c;
				}
			}
			if (coupon == null) {
				return rc("1", "优惠券不可用", null);
			}
			couponAmount = money(StubServer.text(coupon, "CouponAmount"));
		}
		BigDecimal balanceUsed = BigDecimal.ZERO;
		if ("1".equals(r.param("VipEndAmountFlag"))) {
			balanceUsed = money(r.param("VipEndAmount"));
			if (vip == null || balanceUsed == null || balanceUsed.signum() < 0
					|| balanceUsed.compareTo(money(StubServer.text(vip, "Balance"))) > 0) {
				return rc("1", "余额不足", null);
			}
		}
		BigDecimal left = money(StubServer.text(order, "OrderAmount")).subtract(couponAmount);
		balanceUsed = balanceUsed.min(left.max(BigDecimal.ZERO));
		left = left.subtract(balanceUsed).max(BigDecimal.ZERO);
		if (coupon != null) {
			coupon.addProperty("Used", true);
			order.addProperty("CouponId", StubServer.text(coupon, "CouponId"));
		}
		if (balanceUsed.signum() > 0) {
			vip.addProperty("Balance", money(StubServer.text(vip, "Balance")).subtract(balanceUsed));
		}
		order.addProperty("CouponAmount", couponAmount);
		order.addProperty("VipEndAmount", balanceUsed);
		order.addProperty("PayAmount", left);
		order.addProperty("Status", status);
		data.add("PayAmount", order.get("PayAmount"));
		return rc("0", "", data);
	}

	/** The cash-back order of the store (any store when customerId is null), or null. */
	static JsonObject findOrder(String customerId, String orderId) {
		for (JsonElement e : StubServer.data().getAsJsonArray("VipOrders")) {
			JsonObject order = e.getAsJsonObject();
			if (StubServer.text(order, "OrderID").equals(orderId)
					&& (customerId == null || StubServer.text(order, "CustomerID").equals(customerId))) {
				return order;
			}
		}
		return null;
	}

	/** The shop's order of the order gateway (data "Orders"), or null. */
	static JsonObject shopOrder(String customerId, String orderId) {
		for (JsonElement e : StubServer.data().getAsJsonArray("Orders")) {
			JsonObject order = e.getAsJsonObject();
			if (StubServer.text(order, "OrderID").equals(orderId)
					&& (customerId == null || StubServer.text(order, "CustomerID").equals(customerId))) {
				return order;
			}
		}
		return null;
	}

	private static JsonObject code(String paraTmp) {
		for (JsonElement e : StubServer.data().getAsJsonArray("DimensionalCodes")) {
			if (StubServer.text(e.getAsJsonObject(), "ParaTmp").equals(paraTmp)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject vip(String customerId, String vipId) {
		for (JsonElement e : StubServer.data().getAsJsonArray("Vips")) {
			JsonObject vip = e.getAsJsonObject();
			if (StubServer.text(vip, "VipID").equals(vipId) && StubServer.text(vip, "CustomerID").equals(customerId)) {
				return vip;
			}
		}
		return null;
	}

	// Unused coupons whose dates include today.
	private static JsonObject[] usableCoupons(JsonObject vip) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JsonArray all = vip.getAsJsonArray("Coupons");
		List<JsonObject> usable = new ArrayList<JsonObject>();
		for (JsonElement e : all) {
			JsonObject coupon = e.getAsJsonObject();
			if (!coupon.get("Used").getAsBoolean() && StubServer.text(coupon, "StartDate").compareTo(today) <= 0
					&& StubServer.text(coupon, "EndDate").compareTo(today) >= 0) {
				usable.add(coupon);
			}
		}
		return usable.toArray(new JsonObject[0]);
	}

	/** The cash-back gateway's reply: {IsSuccess, Message, Data}. */
	static JsonObject cs(boolean success, String message, JsonObject data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("IsSuccess", success);
		reply.addProperty("Message", message);
		reply.add("Data", data);
		return reply;
	}

	/** The VIP order gateway's reply: ResultCode "0" is success (the app reads it as a string). */
	static JsonObject rc(String code, String message, JsonObject data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("ResultCode", code);
		reply.addProperty("Message", message);
		reply.add("Data", data);
		return reply;
	}

	/** Yuan to two places, or null when not a number. */
	static BigDecimal money(String text) {
		try {
			return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
