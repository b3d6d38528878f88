package cn.obsaren.stub;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;

/**
 * The shop's payment gateway: each store's payment methods (data "PaymentTypes"), the payment asked
 * for an order (data "Payments": the method, the amount in cents, the QR to scan) and its state.
 * Payment is billing: every payment stays unpaid; only a test's own markPaid pays it.
 */
public final class Payments {

	private Payments() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("GetPaymentListBycId", Payments::methods);
		actions.put("SetPayOrder", Payments::pay);
		actions.put("isOrderPaid", Payments::paidState);
		actions.put("QueryOrderStatus", Payments::orderState);
	}

	/** The customer paid the order (as his bank would tell the real server). */
	public static void markPaid(String orderId) {
		synchronized (StubServer.lock()) {
			JsonObject order = order(null, orderId);
			if (order == null) {
				throw new IllegalArgumentException("no order " + orderId);
			}
			JsonObject payment = payment(StubServer.text(order, "CustomerID"), orderId);
			if (payment == null) {
				payment = newPayment(StubServer.text(order, "CustomerID"), orderId);
			}
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			payment.addProperty("IsPaid", true);
			payment.addProperty("PayTime", now);
			if (order.has("IsPayment")) {
				order.addProperty("IsPayment", "1");
				order.addProperty("PaymentTime", now);
				order.addProperty("PaymentTypeName", StubServer.text(payment, "PaymentTypeName"));
			}
		}
	}

	/** A copy of the payment asked for the order, or null. */
	public static JsonObject payment(String orderId) {
		synchronized (StubServer.lock()) {
			JsonObject payment = payment(null, orderId);
			return payment == null ? null : payment.deepCopy();
		}
	}

	static JsonObject methods(Request r) {
		String customerId = common(r, "customerId");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : StubServer.data().getAsJsonArray("PaymentTypes")) {
			if (StubServer.text(e.getAsJsonObject(), "CustomerID").equals(customerId)) {
				found.add(e.getAsJsonObject());
			}
		}
		if (found.isEmpty()) {
			return wap("201", "该商户没有可用的支付方式", null);
		}
		found.sort((a, b) -> a.get("displayIndex").getAsInt() - b.get("displayIndex").getAsInt());
		JsonArray list = new JsonArray();
		for (JsonObject type : found) {
			JsonObject row = type.deepCopy();
			row.remove("CustomerID");
			list.add(row);
		}
		JsonObject content = new JsonObject();
		content.add("paymentList", list);
		return wap("200", "", content);
	}

	/** Asks for the payment: a QR to scan (WeChat's as weixin:// text), or a voice call to the phone. */
	static JsonObject pay(Request r) {
		JsonObject special = special(r);
		String customerId = StubServer.text(special, "ClientID");
		String orderId = StubServer.text(special, "OrderID");
		JsonObject order = order(customerId, orderId);
		if (order == null) {
			return wap("201", "订单不存在: " + orderId, null);
		}
		JsonObject type = null;
		for (JsonElement e : StubServer.data().getAsJsonArray("PaymentTypes")) {
			JsonObject t = e.getAsJsonObject();
			if (StubServer.text(t, "CustomerID").equals(customerId)
					&& StubServer.text(t, "paymentTypeId").equals(StubServer.text(special, "PaymentTypeID"))) {
				type = t;
			}
		}
		if (type == null) {
			return wap("201", "支付方式不可用", null);
		}
		String code = StubServer.text(type, "paymentTypeCode");
		if ("payOnArrive".equals(code)) {
			return wap("201", "货到付款无需在线支付", null);
		}
		BigDecimal amount = Members.money(StubServer.text(special, "Amount"));
		if (amount == null || amount.signum() <= 0) {
			return wap("201", "支付金额不正确", null);
		}
		if ("CupVoice".equals(code) && StubServer.text(special, "MobileNo").trim().isEmpty()) {
			return wap("201", "语音支付需要手机号", null);
		}
		JsonObject payment = payment(customerId, orderId);
		if (payment == null) {
			payment = newPayment(customerId, orderId);
		} else if (payment.get("IsPaid").getAsBoolean()) {
			return wap("201", "订单已支付", null);
		}
		String base = "http://127.0.0.1:" + StubServer.port();
		String payId = StubServer.text(payment, "PayID");
		String qr = "CupVoice".equals(code) ? ""
				: code.startsWith("WX") ? "weixin://wxpay/bizpayurl?pr=" + payId
				: base + "/qr?text=" + URLEncoder.encode(base + "/Pay/Scan?payId=" + payId, StandardCharsets.UTF_8);
		payment.addProperty("Amount", amount.intValue());
		payment.addProperty("PaymentTypeID", StubServer.text(type, "paymentTypeId"));
		payment.addProperty("PaymentTypeCode", code);
		payment.addProperty("PaymentTypeName", StubServer.text(type, "paymentTypeName"));
		payment.addProperty("MobileNo", StubServer.text(special, "MobileNo"));
		payment.addProperty("QrCodeUrl", qr);
		JsonObject content = new JsonObject();
		content.addProperty("OrderID", orderId);
		content.addProperty("PayID", payId);
		if (!qr.isEmpty()) {
			content.addProperty("QrCodeUrl", qr);
		}
		return wap("200", "", content);
	}

	// PayScanActivity's poll: Status "1" once paid.
	static JsonObject paidState(Request r) {
		String customerId = common(r, "customerId");
		String orderId = StubServer.text(special(r), "orderId");
		JsonObject order = order(customerId, orderId);
		if (order == null) {
			return wap("201", "订单不存在: " + orderId, null);
		}
		JsonObject content = new JsonObject();
		content.addProperty("orderId", orderId);
		content.addProperty("Status", isPaid(order) ? "1" : "0");
		return wap("200", "", content);
	}

	// The member gateway's view of the order (OrdersInfoEntity); its body names no store.
	static JsonObject orderState(Request r) {
		String orderId = r.param("SourceOrderID");
		JsonObject order = order(null, orderId);
		if (order == null) {
			return StubServer.reply(201, "订单不存在: " + orderId, JsonNull.INSTANCE);
		}
		boolean paid = isPaid(order);
		BigDecimal total = Members.money(StubServer.text(order, order.has("OrderAmount") ? "OrderAmount" : "TotalAmount"));
		BigDecimal toPay = order.has("PayAmount") ? Members.money(StubServer.text(order, "PayAmount")) : total;
		JsonObject info = new JsonObject();
		info.addProperty("OrdersID", orderId);
		info.addProperty("SourceOrdersID", orderId);
		info.addProperty("SourceClientID", StubServer.text(order, "CustomerID"));
		info.addProperty("MemberID", StubServer.text(order, "VipID"));
		info.addProperty("Status", StubServer.text(order, "Status"));
		info.addProperty("OrderTotalAmount", total);
		info.addProperty("OrderFactAmount", toPay);
		info.addProperty("IsPaid", paid);
		return StubServer.reply(200, "", info);
	}

	static boolean isPaid(JsonObject order) {
		JsonObject payment = payment(StubServer.text(order, "CustomerID"), StubServer.text(order, "OrderID"));
		return payment != null && payment.get("IsPaid").getAsBoolean();
	}

	// A cash-back order, else a shop order; any store when customerId is null.
	private static JsonObject order(String customerId, String orderId) {
		JsonObject order = Members.findOrder(customerId, orderId);
		return order != null ? order : Members.shopOrder(customerId, orderId);
	}

	private static JsonObject payment(String customerId, String orderId) {
		for (JsonElement e : StubServer.data().getAsJsonArray("Payments")) {
			JsonObject payment = e.getAsJsonObject();
			if (StubServer.text(payment, "OrderID").equals(orderId)
					&& (customerId == null || StubServer.text(payment, "CustomerID").equals(customerId))) {
				return payment;
			}
		}
		return null;
	}

	private static JsonObject newPayment(String customerId, String orderId) {
		JsonArray payments = StubServer.data().getAsJsonArray("Payments");
		JsonObject payment = new JsonObject();
		payment.addProperty("PayID", String.format("PAY%04d", payments.size() + 1));
		payment.addProperty("OrderID", orderId);
		payment.addProperty("CustomerID", customerId);
		payment.addProperty("IsPaid", false);
		payments.add(payment);
		return payment;
	}

	/** A value of the shop body's common part. */
	private static String common(Request r, String key) {
		JsonElement common = r.body.get("common");
		return common != null && common.isJsonObject() ? StubServer.text(common.getAsJsonObject(), key) : "";
	}

	/** The shop body's special part, or an empty object when it was sent as "". */
	private static JsonObject special(Request r) {
		JsonElement special = r.body.get("special");
		return special != null && special.isJsonObject() ? special.getAsJsonObject() : new JsonObject();
	}

	/** The shop gateway's reply: {code, description, content}, code "200" is success. */
	static JsonObject wap(String code, String description, JsonObject content) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("description", description);
		reply.add("content", content);
		return reply;
	}
}
