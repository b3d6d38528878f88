package cn.obsaren.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;

/**
 * The order gateway: a store's orders (data "Orders", each with its CustomerID), their list, detail,
 * the status changes each status allows, shipping and cancelling.
 */
final class Orders {

	static final Map<Integer, String> STATUS_DESC = new LinkedHashMap<Integer, String>();
	static final Map<Integer, String> ACTION_TEXT = new LinkedHashMap<Integer, String>();
	static final Map<Integer, int[]> NEXT = new LinkedHashMap<Integer, int[]>();
	static {
		STATUS_DESC.put(100, "未审核");
		STATUS_DESC.put(500, "未发货");
		STATUS_DESC.put(600, "已发货");
		STATUS_DESC.put(900, "审核不通过");
		STATUS_DESC.put(800, "已取消");
		ACTION_TEXT.put(500, "审核通过");
		ACTION_TEXT.put(900, "审核不通过");
		ACTION_TEXT.put(800, "取消订单");
		ACTION_TEXT.put(600, "发货");
		NEXT.put(100, new int[] { 500, 900, 800 });
		NEXT.put(500, new int[] { 600, 800 });
	}
	static final String NOT_ALLOWED = "该订单当前状态不允许此操作";

	private Orders() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("GetOrderList", Orders::list);
		actions.put("GetOrderDetail", Orders::detail);
		actions.put("GetOrderActions", Orders::actions);
		actions.put("SetOrderStatus", Orders::setStatus);
		actions.put("CancelOrder", Orders::cancel);
	}

	static JsonObject list(Request r) {
		int page = Math.max(0, number(r.param("PageIndex"), 0));
		int size = number(r.param("PageSize"), 10);
		if (size <= 0) {
			size = 10;
		}
		String orderNo = r.param("OrderNo").trim();
		String keyword = r.param("Keyword").trim();
		Set<Integer> statuses = new HashSet<Integer>();
		JsonElement statusList = r.params.get("StatusList");
		if (statusList != null && statusList.isJsonArray()) {
			for (JsonElement e : statusList.getAsJsonArray()) {
				String code = e.isJsonObject() ? StubServer.text(e.getAsJsonObject(), "Status")
						: e.isJsonPrimitive() ? e.getAsString() : "";
				statuses.add(number(code, -1));
			}
		}
		boolean everyStatus = statuses.isEmpty() || statuses.contains(0);

		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject order : ofCustomer(r.customerId())) {
			if (!orderNo.isEmpty() && !StubServer.text(order, "OrderCode").contains(orderNo)) {
				continue;
			}
			if (!keyword.isEmpty() && !mentions(order, keyword)) {
				continue;
			}
			if (!everyStatus && !statuses.contains(status(order))) {
				continue;
			}
			found.add(order);
		}
		found.sort(Comparator.comparing((JsonObject o) -> StubServer.text(o, "OrderDate"))
				.thenComparing(o -> StubServer.text(o, "OrderID")).reversed());

		JsonArray rows = new JsonArray();
		for (int i = page * size; i < found.size() && i < (page + 1) * size; i++) {
			rows.add(row(found.get(i)));
		}
		JsonObject content = new JsonObject();
		content.add("OrderList", rows);
		return StubServer.ok(content);
	}

	static JsonObject detail(Request r) {
		JsonObject order = find(r);
		if (order == null) {
			return unknown(r);
		}
		JsonObject info = order.deepCopy();
		info.remove("CustomerID");
		JsonObject content = new JsonObject();
		content.add("OrderListInfo", info);
		return StubServer.ok(content);
	}

	static JsonObject actions(Request r) {
		JsonObject order = find(r);
		if (order == null) {
			return unknown(r);
		}
		JsonArray list = new JsonArray();
		for (int code : NEXT.getOrDefault(status(order), new int[0])) {
			JsonObject action = new JsonObject();
			action.addProperty("ActionCode", String.valueOf(code));
			action.addProperty("Text", ACTION_TEXT.get(code));
			list.add(action);
		}
		JsonObject content = new JsonObject();
		content.add("Actions", list);
		return StubServer.ok(content);
	}

	static JsonObject setStatus(Request r) {
		JsonObject order = find(r);
		if (order == null) {
			return unknown(r);
		}
		int code = number(r.param("Status"), -1);
		if (!allowed(order, code)) {
			return StubServer.fail(NOT_ALLOWED);
		}
		if (code == 600) {
			String expressNo = r.param("ExpressNo").trim();
			String expressCom = r.param("ExpressCom").trim();
			// Both empty: shipped without logistics (the delivery form's 无需物流).
			if (expressNo.isEmpty() != expressCom.isEmpty()) {
				return StubServer.fail("发货需要填写快递单号和快递公司");
			}
			order.addProperty("ExpressNo", expressNo);
			order.addProperty("ExpressCom", expressCom);
			order.addProperty("CarrierName", expressCom);
			order.addProperty("DeliveryTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		change(order, code);
		return StubServer.ok(new JsonObject());
	}

	static JsonObject cancel(Request r) {
		JsonObject order = find(r);
		if (order == null) {
			return unknown(r);
		}
		if (!allowed(order, 800)) {
			return StubServer.fail(NOT_ALLOWED);
		}
		change(order, 800);
		return StubServer.ok(new JsonObject());
	}

	/** A list row: the keys of OrdersInfo. */
	private static JsonObject row(JsonObject order) {
		JsonObject row = new JsonObject();
		row.addProperty("OrderID", StubServer.text(order, "OrderID"));
		row.addProperty("OrderNO", StubServer.text(order, "OrderCode"));
		row.addProperty("OrderDate", StubServer.text(order, "OrderDate"));
		row.addProperty("VipName", StubServer.text(order, "VipRealName"));
		JsonArray items = order.getAsJsonArray("OrderDetailInfo");
		row.addProperty("Item_name", items == null || items.size() == 0 ? ""
				: StubServer.text(items.get(0).getAsJsonObject(), "ItemName"));
		row.addProperty("DeliveryTypeID", StubServer.text(order, "DeliveryID"));
		row.addProperty("OrderStatus", status(order));
		row.addProperty("OrderStatusDesc", StubServer.text(order, "StatusDesc"));
		row.add("TotalQty", order.get("TotalQty"));
		row.add("TotalAmount", order.get("TotalAmount"));
		return row;
	}

	// Keyword (the app sends it empty) matches the number, the member, the receiver or an item.
	private static boolean mentions(JsonObject order, String keyword) {
		for (String key : new String[] { "OrderCode", "VipRealName", "ReceiverName", "Mobile" }) {
			if (StubServer.text(order, key).contains(keyword)) {
				return true;
			}
		}
		JsonArray items = order.getAsJsonArray("OrderDetailInfo");
		if (items != null) {
			for (JsonElement item : items) {
				if (StubServer.text(item.getAsJsonObject(), "ItemName").contains(keyword)) {
					return true;
				}
			}
		}
		return false;
	}

	private static List<JsonObject> ofCustomer(String customerId) {
		List<JsonObject> orders = new ArrayList<JsonObject>();
		for (JsonElement e : StubServer.data().getAsJsonArray("Orders")) {
			JsonObject order = e.getAsJsonObject();
			if (StubServer.text(order, "CustomerID").equals(customerId)) {
				orders.add(order);
			}
		}
		return orders;
	}

	private static JsonObject find(Request r) {
		String id = r.param("OrderID");
		for (JsonObject order : ofCustomer(r.customerId())) {
			if (StubServer.text(order, "OrderID").equals(id)) {
				return order;
			}
		}
		return null;
	}

	private static JsonObject unknown(Request r) {
		return StubServer.fail("订单不存在: " + r.param("OrderID"));
	}

	private static boolean allowed(JsonObject order, int code) {
		for (int next : NEXT.getOrDefault(status(order), new int[0])) {
			if (next == code) {
				return true;
			}
		}
		return false;
	}

	private static void change(JsonObject order, int code) {
		order.addProperty("Status", String.valueOf(code));
		order.addProperty("StatusDesc", STATUS_DESC.get(code));
	}

	private static int status(JsonObject order) {
		return number(StubServer.text(order, "Status"), -1);
	}

	private static int number(String text, int otherwise) {
		try {
			return (int) Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
