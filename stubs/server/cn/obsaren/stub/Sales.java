package cn.obsaren.stub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;

/**
 * The sales gateway of the "my account" screens, and the two order actions they open on the member
 * gateway. A sales person's orders are the store's "Orders" whose sales_userPhone is his Phone,
 * less those cancelled (800) or refused (900). His income is data "SalesIncomes" ({UserId, Date,
 * Kind "Order" or "Vip", Amount}; a Date starting "{month}" falls in the current month). The members
 * he won are the "Vips" whose SalesUserID is his; "SalesStaff" are more sales people of a store,
 * there for the rankings only, each with the VipCount it ranks by.
 * <p>
 * VIP.Order.GetOrders groups a store's orders: 600 (shipped) is 3 "finished"; 100 and 500 are 2
 * "to receive" when paid (IsPayment "1"), else 1 "to pay"; 800 and 900 are in no group.
 */
public final class Sales {

	private static final BigDecimal NONE = BigDecimal.ZERO.setScale(2);

	private Sales() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("GetEveryOneAmount", Sales::summary);
		actions.put("GetOrderAmount", Sales::orderMonths);
		actions.put("GetAmountDetail", Sales::incomeMonths);
		actions.put("GetVipAccount", Sales::incomeRanking);
		actions.put("GetVipCount", Sales::vipRanking);
		actions.put("VIP.Order.GetOrders", Sales::groupOrders);
		actions.put("Order.Order.GetOrderDetail", Sales::orderDetail);
	}

	/** The user earned amount today; kind is "Order" or "Vip". */
	public static void addIncome(String userId, String kind, double amount) {
		synchronized (StubServer.lock()) {
			JsonObject income = new JsonObject();
			income.addProperty("UserId", userId);
			income.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			income.addProperty("Kind", kind);
			income.addProperty("Amount", amount);
			income.addProperty("Ref", "");
			StubServer.data().getAsJsonArray("SalesIncomes").add(income);
		}
	}

	// Orders and income of the logged-in user, all told and this month.
	static JsonObject summary(Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return noUser(r);
		}
		String month = thisMonth();
		int count = 0;
		int monthCount = 0;
		for (JsonObject order : ordersOf(user)) {
			count++;
			if (StubServer.text(order, "OrderDate").startsWith(month)) {
				monthCount++;
			}
		}
		BigDecimal total = NONE;
		BigDecimal monthTotal = NONE;
		for (JsonObject income : incomesOf(StubServer.text(user, "UserId"))) {
			total = total.add(amount(income));
			if (date(income).startsWith(month)) {
				monthTotal = monthTotal.add(amount(income));
			}
		}
		JsonObject content = new JsonObject();
		content.addProperty("OrderCount", count);
		content.addProperty("OrderMonthCount", monthCount);
		content.addProperty("Account", total);
		content.addProperty("MonthAccount", monthTotal);
		return StubServer.ok(content);
	}

	// A row per month with orders or order income, newest first.
	static JsonObject orderMonths(Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return noUser(r);
		}
		Map<String, JsonObject> months = new TreeMap<String, JsonObject>(Comparator.reverseOrder());
		for (JsonObject order : ordersOf(user)) {
			JsonObject row = monthRow(months, StubServer.text(order, "OrderDate"), "OrderCount", "OrderAmount",
					"OrderMonthIncome");
			row.addProperty("OrderCount", row.get("OrderCount").getAsInt() + 1);
			add(row, "OrderAmount", money(order, "TotalAmount"));
		}
		for (JsonObject income : incomesOf(StubServer.text(user, "UserId"))) {
			if ("Order".equals(StubServer.text(income, "Kind"))) {
				add(monthRow(months, date(income), "OrderCount", "OrderAmount", "OrderMonthIncome"), "OrderMonthIncome",
						amount(income));
			}
		}
		JsonObject content = new JsonObject();
		content.add("OrderMonthList", page(r, new ArrayList<JsonObject>(months.values())));
		return StubServer.ok(content);
	}

	// A row per month with income, newest first: from members won, from orders, and both.
	static JsonObject incomeMonths(Request r) {
		JsonObject user = user(r);
		if (user == null) {
			return noUser(r);
		}
		Map<String, JsonObject> months = new TreeMap<String, JsonObject>(Comparator.reverseOrder());
		for (JsonObject income : incomesOf(StubServer.text(user, "UserId"))) {
			JsonObject row = monthRow(months, date(income), "GetVipAmount", "OrderAmount", "TotalAmount");
			add(row, "Vip".equals(StubServer.text(income, "Kind")) ? "GetVipAmount" : "OrderAmount", amount(income));
			add(row, "TotalAmount", amount(income));
		}
		JsonObject content = new JsonObject();
		content.add("AmountMonthList", page(r, new ArrayList<JsonObject>(months.values())));
		return StubServer.ok(content);
	}

	// The store's sales people by all their income, most first.
	static JsonObject incomeRanking(Request r) {
		String customerId = customerId(r);
		if (customerId.isEmpty()) {
			return StubServer.fail("请先登录");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject person : people(customerId)) {
			BigDecimal total = NONE;
			for (JsonObject income : incomesOf(StubServer.text(person, "UserId"))) {
				total = total.add(amount(income));
			}
			JsonObject row = new JsonObject();
			row.addProperty("Name", StubServer.text(person, "UserName"));
			row.addProperty("Amount", total);
			rows.add(row);
		}
		rows.sort(Comparator.comparing((JsonObject row) -> row.get("Amount").getAsBigDecimal()).reversed());
		JsonObject content = new JsonObject();
		content.add("UserAccountList", page(r, rows));
		return StubServer.ok(content);
	}

	// The store's sales people by the members they won, most first.
	static JsonObject vipRanking(Request r) {
		String customerId = customerId(r);
		if (customerId.isEmpty()) {
			return StubServer.fail("请先登录");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject person : people(customerId)) {
			int count = person.has("VipCount") ? person.get("VipCount").getAsInt() : 0;
			for (JsonElement e : StubServer.data().getAsJsonArray("Vips")) {
				JsonObject vip = e.getAsJsonObject();
				if (StubServer.text(vip, "CustomerID").equals(customerId)
						&& StubServer.text(vip, "SalesUserID").equals(StubServer.text(person, "UserId"))) {
					count++;
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("Name", StubServer.text(person, "UserName"));
			row.addProperty("VipCount", count);
			rows.add(row);
		}
		rows.sort(Comparator.comparing((JsonObject row) -> row.get("VipCount").getAsInt()).reversed());
		JsonObject content = new JsonObject();
		content.add("UserList", page(r, rows));
		return StubServer.ok(content);
	}

	// One group of the store's orders, newest first; PageIndex 0 is the first page.
	static JsonObject groupOrders(Request r) {
		String customerId = customerId(r);
		if (customerId.isEmpty()) {
			return StubServer.fail("请先登录");
		}
		int type = Shop.number(r.param("GroupingType"), 0);
		if (type < 1 || type > 3) {
			return StubServer.fail("GroupingType 应为 1、2 或 3");
		}
		int[] counts = new int[4];
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : StubServer.data().getAsJsonArray("Orders")) {
			JsonObject order = e.getAsJsonObject();
			if (StubServer.text(order, "CustomerID").equals(customerId)) {
				int group = group(order);
				counts[group]++;
				if (group == type) {
					found.add(order);
				}
			}
		}
		found.sort(Comparator.comparing((JsonObject o) -> StubServer.text(o, "OrderDate"))
				.thenComparing(o -> StubServer.text(o, "OrderID")).reversed());
		int index = Math.max(0, Shop.number(r.param("PageIndex"), 0));
		int size = pageSize(r);
		JsonArray orders = new JsonArray();
		for (int i = index * size; i < found.size() && i < (index + 1) * size; i++) {
			JsonObject order = found.get(i);
			JsonObject row = new JsonObject();
			row.addProperty("OrderID", StubServer.text(order, "OrderID"));
			row.addProperty("OrderNO", StubServer.text(order, "OrderCode"));
			row.addProperty("OrderDate", StubServer.text(order, "OrderDate"));
			row.addProperty("OrderStatusDesc", StubServer.text(order, "StatusDesc"));
			row.add("TotalQty", order.get("TotalQty"));
			row.add("TotalAmount", order.get("TotalAmount"));
			JsonArray lines = new JsonArray();
			for (JsonElement l : order.getAsJsonArray("OrderDetailInfo")) {
				JsonObject line = l.getAsJsonObject();
				JsonObject sub = new JsonObject();
				sub.addProperty("ImageUrl", image(line));
				sub.addProperty("ItemName", StubServer.text(line, "ItemName"));
				sub.add("Qty", line.get("Qty"));
				sub.add("SalesPrice", line.get("SalesPrice"));
				lines.add(sub);
			}
			row.add("OrderDetails", lines);
			orders.add(row);
		}
		JsonArray groups = new JsonArray();
		for (int g = 1; g <= 3; g++) {
			JsonObject count = new JsonObject();
			count.addProperty("GroupingType", g);
			count.addProperty("OrderCount", counts[g]);
			groups.add(count);
		}
		JsonObject content = new JsonObject();
		content.add("Orders", orders);
		content.add("GroupingOrderCounts", groups);
		return StubServer.ok(content);
	}

	// The app sends the id as Parameters.orderId. A pickup order's address is its store's.
	static JsonObject orderDetail(Request r) {
		String orderId = r.param("orderId").isEmpty() ? r.param("OrderID") : r.param("orderId");
		JsonObject order = Members.shopOrder(customerId(r), orderId);
		if (order == null) {
			return StubServer.fail("订单不存在: " + orderId);
		}
		JsonObject info = new JsonObject();
		info.addProperty("OrderDate", StubServer.text(order, "OrderDate"));
		info.addProperty("StatusDesc", StubServer.text(order, "StatusDesc"));
		info.addProperty("ReceiverName", StubServer.text(order, "ReceiverName"));
		info.addProperty("Phone", StubServer.text(order, "Mobile"));
		String address = StubServer.text(order, "DeliveryAddress");
		info.addProperty("DeliveryAddress", address.isEmpty() ? StubServer.text(order, "StoreAddress") : address);
		info.addProperty("DeliveryTime", StubServer.text(order, "DeliveryTime"));
		info.addProperty("Remark", StubServer.text(order, "Remark"));
		info.add("TotalAmount", order.get("TotalAmount"));
		info.add("TotalQty", order.get("TotalQty"));
		for (String key : new String[] { "DeliveryAmount", "CouponAmount", "UseIntegralToAmount", "VipEndAmount" }) {
			info.addProperty(key, money(order, key));
		}
		JsonArray lines = new JsonArray();
		for (JsonElement l : order.getAsJsonArray("OrderDetailInfo")) {
			JsonObject line = l.getAsJsonObject();
			JsonObject sub = new JsonObject();
			sub.addProperty("ItemName", StubServer.text(line, "ItemName"));
			sub.add("Qty", line.get("Qty"));
			sub.add("SalesPrice", line.get("SalesPrice"));
			JsonArray images = new JsonArray();
			JsonObject image = new JsonObject();
			image.addProperty("ImageUrl", image(line));
			images.add(image);
			sub.add("ImageInfo", images);
			lines.add(sub);
		}
		info.add("OrderDetailInfo", lines);
		JsonObject content = new JsonObject();
		content.add("Info", info);
		return StubServer.ok(content);
	}

	// 3 finished, 2 to receive, 1 to pay, 0 none.
	static int group(JsonObject order) {
		String status = StubServer.text(order, "Status");
		if ("600".equals(status)) {
			return 3;
		}
		if ("100".equals(status) || "500".equals(status)) {
			return "1".equals(StubServer.text(order, "IsPayment")) ? 2 : 1;
		}
		return 0;
	}

	// generateReqUrl sends userId and customerId at the top level, in lower camel case.
	private static JsonObject user(Request r) {
		String userId = r.userId().isEmpty() ? StubServer.text(r.body, "userId") : r.userId();
		for (JsonElement e : StubServer.data().getAsJsonArray("Users")) {
			if (StubServer.text(e.getAsJsonObject(), "UserId").equals(userId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject noUser(Request r) {
		boolean sent = !r.userId().isEmpty() || !StubServer.text(r.body, "userId").isEmpty();
		return StubServer.fail(sent ? "用户不存在" : "请先登录");
	}

	private static String customerId(Request r) {
		if (!r.param("customerId").isEmpty()) {
			return r.param("customerId");
		}
		return r.customerId().isEmpty() ? StubServer.text(r.body, "customerId") : r.customerId();
	}

	// The store's users, then its ranking-only staff.
	private static List<JsonObject> people(String customerId) {
		List<JsonObject> people = new ArrayList<JsonObject>();
		for (String key : new String[] { "Users", "SalesStaff" }) {
			for (JsonElement e : StubServer.data().getAsJsonArray(key)) {
				if (StubServer.text(e.getAsJsonObject(), "CustomerId").equals(customerId)) {
					people.add(e.getAsJsonObject());
				}
			}
		}
		return people;
	}

	private static List<JsonObject> ordersOf(JsonObject user) {
		List<JsonObject> orders = new ArrayList<JsonObject>();
		for (JsonElement e : StubServer.data().getAsJsonArray("Orders")) {
			JsonObject order = e.getAsJsonObject();
			String status = StubServer.text(order, "Status");
			if (StubServer.text(order, "CustomerID").equals(StubServer.text(user, "CustomerId"))
					&& StubServer.text(order, "sales_userPhone").equals(StubServer.text(user, "Phone"))
					&& !"800".equals(status) && !"900".equals(status)) {
				orders.add(order);
			}
		}
		return orders;
	}

	private static List<JsonObject> incomesOf(String userId) {
		List<JsonObject> incomes = new ArrayList<JsonObject>();
		for (JsonElement e : StubServer.data().getAsJsonArray("SalesIncomes")) {
			if (StubServer.text(e.getAsJsonObject(), "UserId").equals(userId)) {
				incomes.add(e.getAsJsonObject());
			}
		}
		return incomes;
	}

	// The month's row, with 0 under each key when first asked for.
	private static JsonObject monthRow(Map<String, JsonObject> months, String date, String... keys) {
		String month = date.substring(0, 7);
		JsonObject row = months.get(month);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("YearID", Integer.parseInt(month.substring(0, 4)));
			row.addProperty("MonthID", Integer.parseInt(month.substring(5, 7)));
			for (String key : keys) {
				row.addProperty(key, key.endsWith("Count") ? (Number) 0 : NONE);
			}
			months.put(month, row);
		}
		return row;
	}

	private static void add(JsonObject row, String key, BigDecimal amount) {
		row.addProperty(key, row.get(key).getAsBigDecimal().add(amount));
	}

	// PageIndex 1 is the first page.
	private static JsonArray page(Request r, List<JsonObject> rows) {
		int index = Math.max(1, Shop.number(r.param("PageIndex"), 1));
		int size = pageSize(r);
		JsonArray list = new JsonArray();
		for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) {
			list.add(rows.get(i));
		}
		return list;
	}

	private static int pageSize(Request r) {
		int size = Shop.number(r.param("PageSize"), 15);
		return size > 0 ? size : 15;
	}

	private static String date(JsonObject income) {
		return StubServer.text(income, "Date").replace("{month}", thisMonth());
	}

	private static String thisMonth() {
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}

	private static BigDecimal amount(JsonObject income) {
		return money(income, "Amount");
	}

	// Yuan to two places; 0 when absent.
	private static BigDecimal money(JsonObject o, String key) {
		BigDecimal value = Members.money(StubServer.text(o, key));
		return value == null ? NONE : value;
	}

	private static String image(JsonObject line) {
		JsonArray images = line.getAsJsonArray("ImageInfo");
		return images == null || images.size() == 0 ? "" : StubServer.text(images.get(0).getAsJsonObject(), "ImageUrl");
	}
}
