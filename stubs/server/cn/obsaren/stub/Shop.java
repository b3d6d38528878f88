/*
 * Serves the shop's product, comment, favourite, cart, store and order requests from StubServer's
 * in-memory data, and register maps each action name, or a gateway path plus a space and a name,
 * to its handler. Handlers that read the body's common and special parts answer through wap as
 * {code, description, content}. Handlers that read Parameters answer through StubServer.reply. The
 * public accessors read the shared arrays under StubServer.lock(). order checks every line against
 * stock, counting repeated SKUs together, before it lowers any stock, raises SalesQty and appends
 * an order with status 100 to Orders.
 */
package cn.obsaren.stub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;

/**
 * The shop: a store's products (data "Products", with a SKU per combination of their one or two
 * properties, each with its own price and stock), their comments ("ItemComments"), the stores
 * that carry them ("Stores"), each user's favourites ("ItemKeeps") and cart ("Carts"), and the
 * orders taken from them, which go into the order gateway's "Orders".
 */
public final class Shop {

	/** The path of url_Data: the app asks there for the second property list with no action name. */
	static final String DATA_PATH = "/Gateway/DataGateway.ashx";
	/** The path of post_url: its DeleteShoppingCart is not post_detail's deleteShoppingCart. */
	static final String MEMBER_PATH = "/Gateway/MemberGateway.ashx";

	private Shop() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("getItemDetail", Shop::detail);
		actions.put("getNextSkuPropList", Shop::nextProps);
		actions.put(DATA_PATH + " ", Shop::nextProps);
		actions.put("GetItemComments", Shop::comments);
		actions.put("setItemKeep", Shop::keep);
		actions.put("getShoppingCart", Shop::cart);
		actions.put("setShoppingCart", Shop::setCart);
		actions.put("deleteShoppingCart", Shop::deleteCart);
		actions.put(MEMBER_PATH + " DeleteShoppingCart", Shop::deleteCartLines);
		actions.put("getStoreListByItem", Shop::stores);
		actions.put("setOrderInfo", Shop::order);
	}

	/** The user's cart as getShoppingCart shows it (any store). */
	public static JsonArray cart(String userId) {
		synchronized (StubServer.lock()) {
			JsonArray rows = new JsonArray();
			for (JsonObject line : lines(userId)) {
				JsonObject[] found = sku(null, StubServer.text(line, "SkuID"));
				if (found != null) {
					rows.add(cartRow(found[0], found[1], line));
				}
			}
			return rows;
		}
	}

	/** The SKU's stock, or -1 when there is no such SKU. */
	public static int stock(String skuId) {
		synchronized (StubServer.lock()) {
			JsonObject[] found = sku(null, skuId);
			return found == null ? -1 : found[1].get("Stock").getAsInt();
		}
	}

	/** Whether the user keeps the item among his favourites. */
	public static boolean kept(String userId, String itemId) {
		synchronized (StubServer.lock()) {
			return keepOf(userId, itemId) != null;
		}
	}

	/** A copy of the shop order (data "Orders", any store), or null. */
	public static JsonObject shopOrder(String orderId) {
		synchronized (StubServer.lock()) {
			JsonObject order = Members.shopOrder(null, orderId);
			return order == null ? null : order.deepCopy();
		}
	}

	static JsonObject detail(Request r) {
		String userId = text(common(r), "userId");
		JsonObject product = product(text(common(r), "customerId"), text(special(r), "itemId"));
		if (product == null) {
			return wap("201", "商品不存在", null);
		}
		String itemId = StubServer.text(product, "ItemID");
		JsonObject defaultSku = skuOf(product, StubServer.text(product, "DefaultSkuID"));
		JsonObject content = new JsonObject();
		content.addProperty("itemId", itemId);
		content.addProperty("itemName", StubServer.text(product, "ItemName"));
		JsonArray images = new JsonArray();
		for (JsonElement e : product.getAsJsonArray("Images")) {
			JsonObject image = new JsonObject();
			image.addProperty("imageId", itemId + "-" + (images.size() + 1));
			image.addProperty("imageURL", e.getAsString());
			images.add(image);
		}
		content.add("imageList", images);
		content.add("salesQty", product.get("SalesQty"));
		content.addProperty("prop1Name", StubServer.text(product, "Prop1Name"));
		content.addProperty("prop2Name", StubServer.text(product, "Prop2Name"));
		content.addProperty("isProp2", product.getAsJsonArray("Prop2").size() > 0 ? "1" : "0");
		// Each first value names its SKU with the default SKU's second value, else its first SKU.
		JsonArray prop1List = new JsonArray();
		for (JsonElement e : product.getAsJsonArray("Prop1")) {
			JsonObject value = e.getAsJsonObject();
			JsonObject match = null;
			for (JsonElement s : product.getAsJsonArray("Skus")) {
				JsonObject sku = s.getAsJsonObject();
				if (same(sku, "Prop1", value, "Id")
						&& (match == null || same(sku, "Prop2", defaultSku, "Prop2"))) {
					match = sku;
				}
			}
			if (match != null) {
				prop1List.add(propRow(match, value));
			}
		}
		content.add("prop1List", prop1List);
		JsonArray skus = new JsonArray();
		for (JsonElement s : product.getAsJsonArray("Skus")) {
			JsonObject sku = s.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("skuId", StubServer.text(sku, "SkuID"));
			row.add("price", sku.get("Price"));
			row.add("salesPrice", sku.get("SalesPrice"));
			row.add("qty", sku.get("Stock"));
			row.addProperty("skuProp1", propName(product, "Prop1", StubServer.text(sku, "Prop1")));
			row.addProperty("skuProp2", propName(product, "Prop2", StubServer.text(sku, "Prop2")));
			skus.add(row);
		}
		content.add("skuList", skus);
		JsonObject skuInfo = new JsonObject();
		skuInfo.addProperty("skuId", StubServer.text(defaultSku, "SkuID"));
		skuInfo.addProperty("prop1DetailId", StubServer.text(defaultSku, "Prop1"));
		skuInfo.addProperty("prop2DetailId", StubServer.text(defaultSku, "Prop2"));
		content.add("skuInfo", skuInfo);
		JsonObject store = null;
		for (JsonObject s : storesOf(StubServer.text(product, "CustomerID"), itemId)) {
			if (store == null || s.get("Distance").getAsDouble() < store.get("Distance").getAsDouble()) {
				store = s;
			}
		}
		if (store != null) {
			JsonObject storeInfo = new JsonObject();
			storeInfo.addProperty("storeId", StubServer.text(store, "StoreID"));
			content.add("storeInfo", storeInfo);
			JsonObject nearby = new JsonObject();
			nearby.addProperty("StoreId", StubServer.text(store, "StoreID"));
			nearby.addProperty("StoreName", StubServer.text(store, "StoreName"));
			nearby.addProperty("imageURL", StubServer.text(store, "ImageUrl"));
			nearby.add("Distance", store.get("Distance"));
			content.add("NearbyStore", nearby);
		}
		content.addProperty("itemIntroduce", StubServer.text(product, "Introduce"));
		content.addProperty("itemParaIntroduce", StubServer.text(product, "ParaIntroduce"));
		content.addProperty("isKeep", keepOf(userId, itemId) == null ? 0 : 1);
		return wap("200", "", content);
	}

	/**
	 * The second values that go with a first value (propDetailId), each naming its SKU. The rows
	 * use PropListEntity's keys, as the app's second grid reads them.
	 */
	static JsonObject nextProps(Request r) {
		String customerId = r.customerId().isEmpty() ? text(common(r), "customerId") : r.customerId();
		JsonObject product = product(customerId.isEmpty() ? null : customerId, arg(r, "itemId"));
		if (product == null) {
			return wap("201", "商品不存在", null);
		}
		String first = arg(r, "propDetailId");
		if (propName(product, "Prop1", first).isEmpty()) {
			return wap("201", "规格不存在: " + first, null);
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : product.getAsJsonArray("Prop2")) {
			JsonObject value = e.getAsJsonObject();
			for (JsonElement s : product.getAsJsonArray("Skus")) {
				JsonObject sku = s.getAsJsonObject();
				if (StubServer.text(sku, "Prop1").equals(first) && same(sku, "Prop2", value, "Id")) {
					list.add(propRow(sku, value));
				}
			}
		}
		JsonObject content = new JsonObject();
		content.addProperty("prop2Name", StubServer.text(product, "Prop2Name"));
		content.add("prop2List", list);
		return wap("200", "", content);
	}

	// The member gateway's reply, newest first; PageIndex 1 is the first page.
	static JsonObject comments(Request r) {
		String itemId = r.param("ItemID");
		if (product(null, itemId) == null) {
			return StubServer.reply(201, "商品不存在: " + itemId, JsonNull.INSTANCE);
		}
		int page = Math.max(1, number(r.param("PageIndex"), 1));
		int size = number(r.param("PageSize"), 10);
		if (size <= 0) {
			size = 10;
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : StubServer.data().getAsJsonArray("ItemComments")) {
			if (StubServer.text(e.getAsJsonObject(), "ItemID").equals(itemId)) {
				found.add(e.getAsJsonObject());
			}
		}
		found.sort((a, b) -> StubServer.text(b, "Time").compareTo(StubServer.text(a, "Time")));
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			JsonObject comment = found.get(i);
			JsonObject row = new JsonObject();
			row.addProperty("CommentUserImageUrl", StubServer.text(comment, "UserImageUrl"));
			row.addProperty("CommentUserName", StubServer.text(comment, "UserName"));
			row.addProperty("CommentContent", StubServer.text(comment, "Content"));
			row.addProperty("CommentTime", StubServer.text(comment, "Time"));
			rows.add(row);
		}
		return StubServer.reply(200, "", rows);
	}

	// keepStatus "1" keeps the item, "0" lets it go.
	static JsonObject keep(Request r) {
		String userId = text(common(r), "userId");
		if (userId.isEmpty()) {
			return wap("201", "请先登录", null);
		}
		String itemId = text(special(r), "ItemID");
		if (product(text(common(r), "customerId"), itemId) == null) {
			return wap("201", "商品不存在", null);
		}
		String status = text(special(r), "keepStatus");
		JsonObject keep = keepOf(userId, itemId);
		if ("1".equals(status)) {
			if (keep == null) {
				keep = new JsonObject();
				keep.addProperty("UserID", userId);
				keep.addProperty("ItemID", itemId);
				StubServer.data().getAsJsonArray("ItemKeeps").add(keep);
			}
		} else if ("0".equals(status)) {
			if (keep != null) {
				StubServer.data().getAsJsonArray("ItemKeeps").remove(keep);
			}
		} else {
			return wap("201", "keepStatus 应为 1 或 0", null);
		}
		JsonObject content = new JsonObject();
		content.addProperty("itemId", itemId);
		content.addProperty("isKeep", "1".equals(status) ? 1 : 0);
		return wap("200", "", content);
	}

	// The user's cart lines of this store's products; page 1 is the first.
	static JsonObject cart(Request r) {
		String userId = text(common(r), "userId");
		if (userId.isEmpty()) {
			return wap("201", "请先登录", null);
		}
		String customerId = text(common(r), "customerId");
		int page = Math.max(1, number(text(special(r), "page"), 1));
		int size = number(text(special(r), "pageSize"), 10);
		if (size <= 0) {
			size = 10;
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject line : lines(userId)) {
			JsonObject[] found = sku(customerId, StubServer.text(line, "SkuID"));
			if (found != null) {
				rows.add(cartRow(found[0], found[1], line));
			}
		}
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			list.add(rows.get(i));
		}
		JsonObject content = new JsonObject();
		content.add("itemList", list);
		return wap("200", "", content);
	}

	/** Sets the quantity of a SKU in the user's cart, adding the line if it isn't there. */
	static JsonObject setCart(Request r) {
		String userId = text(common(r), "userId");
		if (userId.isEmpty()) {
			return wap("201", "请先登录", null);
		}
		String skuId = text(special(r), "skuId");
		if (skuId.isEmpty()) {
			return wap("201", "请选择商品规格", null);
		}
		JsonObject[] found = sku(text(common(r), "customerId"), skuId);
		if (found == null) {
			return wap("201", "商品不存在: " + skuId, null);
		}
		int qty = number(text(special(r), "qty"), 0);
		if (qty <= 0) {
			return wap("201", "数量不正确", null);
		}
		if (qty > found[1].get("Stock").getAsInt()) {
			return wap("201", "库存不足", null);
		}
		JsonObject line = null;
		for (JsonObject l : lines(userId)) {
			if (StubServer.text(l, "SkuID").equals(skuId)) {
				line = l;
			}
		}
		if (line == null) {
			JsonArray carts = StubServer.data().getAsJsonArray("Carts");
			line = new JsonObject();
			line.addProperty("ShoppingCartID", nextId(carts, "ShoppingCartID", "SC"));
			line.addProperty("UserID", userId);
			line.addProperty("SkuID", skuId);
			carts.add(line);
		}
		line.addProperty("Qty", qty);
		JsonObject content = new JsonObject();
		content.addProperty("skuId", skuId);
		content.addProperty("qty", qty);
		return wap("200", "", content);
	}

	// skuIds comes as a JSON array, or as the text of one.
	static JsonObject deleteCart(Request r) {
		String userId = text(special(r), "vipId");
		if (userId.isEmpty()) {
			userId = text(common(r), "userId");
		}
		if (userId.isEmpty()) {
			return wap("201", "请先登录", null);
		}
		JsonElement ids = special(r).get("skuIds");
		List<String> skuIds = new ArrayList<String>();
		if (ids != null && ids.isJsonPrimitive()) {
			String value = ids.getAsString().trim();
			try {
				ids = value.startsWith("[") ? JsonParser.parseString(value) : null;
			} catch (RuntimeException e) {
				ids = null;
			}
			if (ids == null) {
				skuIds.addAll(Arrays.asList(value.split(",")));
			}
		}
		if (ids != null && ids.isJsonArray()) {
			for (JsonElement e : ids.getAsJsonArray()) {
				skuIds.add(e.getAsString());
			}
		}
		if (removeLines(userId, skuIds) == 0) {
			return wap("201", "购物车中没有该商品", null);
		}
		return wap("200", "", new JsonObject());
	}

	// The member gateway's clean-up after an order: ShoppingCartIDStr lists cart line ids (or SKUs).
	static JsonObject deleteCartLines(Request r) {
		if (r.userId().isEmpty()) {
			return StubServer.reply(201, "请先登录", JsonNull.INSTANCE);
		}
		List<String> ids = new ArrayList<String>();
		for (String id : r.param("ShoppingCartIDStr").split(",")) {
			ids.add(id.trim());
		}
		int removed = removeLines(r.userId(), ids);
		if (removed == 0) {
			return StubServer.reply(201, "购物车中没有这些商品", JsonNull.INSTANCE);
		}
		JsonObject data = new JsonObject();
		data.addProperty("Count", removed);
		return StubServer.reply(200, "", data);
	}

	// clientId names the store's owner; itemId, when sent, keeps the stores that carry the item.
	static JsonObject stores(Request r) {
		String customerId = text(special(r), "clientId");
		if (customerId.isEmpty()) {
			customerId = text(common(r), "customerId");
		}
		if (customerId.isEmpty()) {
			return wap("201", "缺少商户", null);
		}
		String itemId = text(special(r), "itemId");
		JsonArray list = new JsonArray();
		for (JsonObject store : storesOf(customerId, itemId.isEmpty() ? null : itemId)) {
			JsonObject row = new JsonObject();
			row.addProperty("storeId", StubServer.text(store, "StoreID"));
			row.addProperty("storeName", StubServer.text(store, "StoreName"));
			row.addProperty("tel", StubServer.text(store, "Tel"));
			row.addProperty("address", StubServer.text(store, "Address"));
			row.addProperty("cityId", StubServer.text(store, "CityID"));
			list.add(row);
		}
		JsonObject content = new JsonObject();
		content.add("storeList", list);
		return wap("200", "", content);
	}

	/**
	 * Takes an order "未审核" (100) in the order gateway's data: lines at this server's prices, the
	 * stock taken; the member is the one whose openId the body names. deliveryId 1 is delivery to
	 * deliveryAddress, 2 pickup at storeId (else at the store's first shop).
	 */
	static JsonObject order(Request r) {
		JsonObject common = common(r);
		JsonObject special = special(r);
		String customerId = text(common, "customerId");
		if (customerId.isEmpty()) {
			return wap("201", "请先登录", null);
		}
		String deliveryId = text(special, "deliveryId");
		if (!"1".equals(deliveryId) && !"2".equals(deliveryId)) {
			return wap("201", "请选择配送方式", null);
		}
		String name = text(special, "username").trim();
		String mobile = text(special, "mobile").trim();
		String address = text(special, "deliveryAddress").trim();
		if (name.isEmpty() || mobile.isEmpty() || ("1".equals(deliveryId) && address.isEmpty())) {
			return wap("201", "请填写收货人、电话和地址", null);
		}
		JsonElement detail = special.get("orderDetailList");
		if (detail != null && detail.isJsonPrimitive()) {
			try {
				detail = JsonParser.parseString(detail.getAsString());
			} catch (RuntimeException e) {
				detail = null;
			}
		}
		if (detail == null || !detail.isJsonArray() || detail.getAsJsonArray().size() == 0) {
			return wap("201", "订单没有商品", null);
		}
		String storeId = text(special, "storeId");
		JsonObject store = null;
		for (JsonObject s : storesOf(customerId, null)) {
			if (storeId.isEmpty() ? store == null : StubServer.text(s, "StoreID").equals(storeId)) {
				store = s;
			}
		}
		if (store == null && !storeId.isEmpty()) {
			return wap("201", "门店不存在: " + storeId, null);
		}
		// Every line is checked before any stock is taken.
		List<JsonObject[]> picked = new ArrayList<JsonObject[]>();
		List<Integer> counts = new ArrayList<Integer>();
		for (JsonElement e : detail.getAsJsonArray()) {
			JsonObject line = e.getAsJsonObject();
			JsonObject[] found = sku(customerId, StubServer.text(line, "skuId"));
			int qty = number(StubServer.text(line, "qty"), 0);
			if (found == null) {
				return wap("201", "商品不存在: " + StubServer.text(line, "skuId"), null);
			}
			if (qty <= 0) {
				return wap("201", "数量不正确", null);
			}
			int ordered = qty;
			for (int i = 0; i < picked.size(); i++) {
				if (picked.get(i)[1] == found[1]) {
					ordered += counts.get(i);
				}
			}
			if (ordered > found[1].get("Stock").getAsInt()) {
				return wap("201", StubServer.text(found[0], "ItemName") + " 库存不足", null);
			}
			picked.add(found);
			counts.add(qty);
		}

		JsonArray orders = StubServer.data().getAsJsonArray("Orders");
		Date now = new Date();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		int orderNo = 0;
		for (JsonElement e : orders) {
			orderNo = Math.max(orderNo, number(StubServer.text(e.getAsJsonObject(), "OrderID"), 0));
		}
		String orderId = String.valueOf(orderNo + 1);
		JsonObject vip = null;
		for (JsonElement e : StubServer.data().getAsJsonArray("Vips")) {
			JsonObject v = e.getAsJsonObject();
			if (StubServer.text(v, "CustomerID").equals(customerId) && !text(common, "openId").isEmpty()
					&& StubServer.text(v, "OpenID").equals(text(common, "openId"))) {
				vip = v;
			}
		}
		String salesUser = text(special, "salesUser").isEmpty() ? text(common, "userId") : text(special, "salesUser");
		JsonObject seller = null;
		for (JsonElement e : StubServer.data().getAsJsonArray("Users")) {
			if (StubServer.text(e.getAsJsonObject(), "UserId").equals(salesUser)) {
				seller = e.getAsJsonObject();
			}
		}

		JsonArray lines = new JsonArray();
		BigDecimal total = BigDecimal.ZERO;
		int totalQty = 0;
		for (int i = 0; i < picked.size(); i++) {
			JsonObject product = picked.get(i)[0];
			JsonObject sku = picked.get(i)[1];
			int qty = counts.get(i);
			sku.addProperty("Stock", sku.get("Stock").getAsInt() - qty);
			product.addProperty("SalesQty", product.get("SalesQty").getAsInt() + qty);
			total = total.add(Members.money(StubServer.text(sku, "SalesPrice")).multiply(BigDecimal.valueOf(qty)));
			totalQty += qty;
			JsonObject line = new JsonObject();
			line.addProperty("ItemName", StubServer.text(product, "ItemName"));
			line.add("SalesPrice", sku.get("SalesPrice"));
			line.addProperty("Qty", qty);
			line.addProperty("SkuID", StubServer.text(sku, "SkuID"));
			line.addProperty("ItemID", StubServer.text(product, "ItemID"));
			JsonObject gg = new JsonObject();
			for (int n = 1; n <= 5; n++) {
				String value = n > 2 ? "" : propName(product, "Prop" + n, StubServer.text(sku, "Prop" + n));
				gg.addProperty("PropName" + n, value.isEmpty() ? "" : StubServer.text(product, "Prop" + n + "Name"));
				gg.addProperty("PropDetailName" + n, value);
			}
			line.add("GG", gg);
			JsonObject image = new JsonObject();
			image.addProperty("ImageID", "IMG-" + StubServer.text(product, "ItemID"));
			image.addProperty("ImageUrl", product.getAsJsonArray("Images").get(0).getAsString());
			JsonArray images = new JsonArray();
			images.add(image);
			line.add("ImageInfo", images);
			lines.add(line);
		}

		boolean pickup = "2".equals(deliveryId);
		JsonObject order = new JsonObject();
		order.addProperty("CustomerID", customerId);
		order.addProperty("OrderID", orderId);
		order.addProperty("OrderCode", "DD" + new SimpleDateFormat("yyyyMMdd").format(now)
				+ String.format("%04d", orders.size() + 1));
		order.addProperty("OrderDate", time);
		order.addProperty("CreateTime", time);
		order.addProperty("Status", "100");
		order.addProperty("StatusDesc", Orders.STATUS_DESC.get(100));
		order.addProperty("ReceiverName", name);
		order.addProperty("Mobile", mobile);
		order.addProperty("DeliveryID", deliveryId);
		order.addProperty("DeliveryName", pickup ? "门店自提" : "送货上门");
		order.addProperty("DeliveryRemark ", text(special, "remark"));
		order.addProperty("VipID", vip == null ? "" : StubServer.text(vip, "VipID"));
		order.addProperty("VipRealName", vip == null ? name : StubServer.text(vip, "VipName"));
		order.addProperty("VipCode", vip == null ? "" : StubServer.text(vip, "VipNo"));
		order.addProperty("VipLevelDesc", "");
		order.addProperty("VipIntegral", vip == null ? 0 : vip.get("Integration").getAsInt());
		order.addProperty("OrderIntegral", total.intValue());
		order.addProperty("UserName", vip == null ? name : StubServer.text(vip, "VipName"));
		order.addProperty("sales_userPhone", seller == null ? "" : StubServer.text(seller, "Phone"));
		order.addProperty("IsPayment", "0");
		order.addProperty("PaymentTypeName", "");
		order.addProperty("PaymentTime", "");
		order.addProperty("Remark", text(special, "remark"));
		order.addProperty("CouponAmount", 0.0);
		order.addProperty("TotalAmount", total);
		order.addProperty("TotalQty", totalQty);
		order.addProperty("DeliveryAddress", pickup ? "" : address);
		order.addProperty("DeliveryTime", "");
		order.addProperty("StoreID", store == null ? "" : StubServer.text(store, "StoreID"));
		order.addProperty("StoreName", store == null ? "" : StubServer.text(store, "StoreName"));
		order.addProperty("StoreAddress", store == null ? "" : StubServer.text(store, "Address"));
		order.addProperty("CarrierName", "");
		order.add("OrderDetailInfo", lines);
		orders.add(order);
		JsonObject content = new JsonObject();
		content.addProperty("orderId", orderId);
		return wap("200", "", content);
	}

	/** The shop gateway's reply: {code, description, content}, code "200" is success. */
	static JsonObject wap(String code, String description, JsonElement content) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("description", description);
		reply.add("content", content == null ? JsonNull.INSTANCE : content);
		return reply;
	}

	/** The shop body's common part, or an empty object. */
	static JsonObject common(Request r) {
		JsonElement common = r.body.get("common");
		return common != null && common.isJsonObject() ? common.getAsJsonObject() : new JsonObject();
	}

	/** The shop body's special part, or an empty object when it was sent as "". */
	static JsonObject special(Request r) {
		JsonElement special = r.body.get("special");
		return special != null && special.isJsonObject() ? special.getAsJsonObject() : new JsonObject();
	}

	static String text(JsonObject o, String key) {
		return StubServer.text(o, key);
	}

	static int number(String text, int otherwise) {
		try {
			return (int) Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The next id of the form prefix + three digits. */
	static String nextId(JsonArray rows, String key, String prefix) {
		int last = 0;
		for (JsonElement e : rows) {
			last = Math.max(last, number(StubServer.text(e.getAsJsonObject(), key).substring(prefix.length()), 0));
		}
		return String.format("%s%03d", prefix, last + 1);
	}

	// A value of the shop body's special part, or of the member body's Parameters.
	private static String arg(Request r, String key) {
		return special(r).has(key) ? text(special(r), key) : r.param(key);
	}

	/** The product of the store (any store when customerId is null), or null. */
	private static JsonObject product(String customerId, String itemId) {
		for (JsonElement e : StubServer.data().getAsJsonArray("Products")) {
			JsonObject product = e.getAsJsonObject();
			if (StubServer.text(product, "ItemID").equals(itemId)
					&& (customerId == null || StubServer.text(product, "CustomerID").equals(customerId))) {
				return product;
			}
		}
		return null;
	}

	/** {product, sku} of the store's SKU (any store when customerId is null), or null. */
	private static JsonObject[] sku(String customerId, String skuId) {
		for (JsonElement e : StubServer.data().getAsJsonArray("Products")) {
			JsonObject product = e.getAsJsonObject();
			JsonObject sku = skuOf(product, skuId);
			if (sku != null && (customerId == null || StubServer.text(product, "CustomerID").equals(customerId))) {
				return new JsonObject[] { product, sku };
			}
		}
		return null;
	}

	private static JsonObject skuOf(JsonObject product, String skuId) {
		for (JsonElement e : product.getAsJsonArray("Skus")) {
			if (StubServer.text(e.getAsJsonObject(), "SkuID").equals(skuId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// The name of a property value ("Prop1" or "Prop2") by its id; "" for none.
	private static String propName(JsonObject product, String prop, String id) {
		for (JsonElement e : product.getAsJsonArray(prop)) {
			if (StubServer.text(e.getAsJsonObject(), "Id").equals(id)) {
				return StubServer.text(e.getAsJsonObject(), "Name");
			}
		}
		return "";
	}

	private static boolean same(JsonObject a, String keyA, JsonObject b, String keyB) {
		return StubServer.text(a, keyA).equals(StubServer.text(b, keyB));
	}

	// A property grid cell: PropListEntity's keys.
	private static JsonObject propRow(JsonObject sku, JsonObject value) {
		JsonObject row = new JsonObject();
		row.addProperty("skuId", StubServer.text(sku, "SkuID"));
		row.addProperty("prop1DetailId", StubServer.text(value, "Id"));
		row.addProperty("prop1DetailName", StubServer.text(value, "Name"));
		return row;
	}

	// A cart row: ShoppingCarEntity.CartItem's keys.
	private static JsonObject cartRow(JsonObject product, JsonObject sku, JsonObject line) {
		JsonObject row = new JsonObject();
		row.addProperty("itemId", StubServer.text(product, "ItemID"));
		row.addProperty("itemName", StubServer.text(product, "ItemName"));
		row.addProperty("imageUrl", product.getAsJsonArray("Images").get(0).getAsString());
		row.addProperty("skuId", StubServer.text(sku, "SkuID"));
		row.add("price", sku.get("Price"));
		row.add("salesPrice", sku.get("SalesPrice"));
		row.add("qty", line.get("Qty"));
		return row;
	}

	private static List<JsonObject> lines(String userId) {
		List<JsonObject> lines = new ArrayList<JsonObject>();
		for (JsonElement e : StubServer.data().getAsJsonArray("Carts")) {
			if (StubServer.text(e.getAsJsonObject(), "UserID").equals(userId)) {
				lines.add(e.getAsJsonObject());
			}
		}
		return lines;
	}

	// Removes the user's lines whose SKU or line id is listed; returns how many went.
	private static int removeLines(String userId, List<String> ids) {
		int removed = 0;
		for (Iterator<JsonElement> i = StubServer.data().getAsJsonArray("Carts").iterator(); i.hasNext();) {
			JsonObject line = i.next().getAsJsonObject();
			if (StubServer.text(line, "UserID").equals(userId) && (ids.contains(StubServer.text(line, "SkuID"))
					|| ids.contains(StubServer.text(line, "ShoppingCartID")))) {
				i.remove();
				removed++;
			}
		}
		return removed;
	}

	// The store's shops, those that carry the item when itemId isn't null.
	private static List<JsonObject> storesOf(String customerId, String itemId) {
		List<JsonObject> stores = new ArrayList<JsonObject>();
		for (JsonElement e : StubServer.data().getAsJsonArray("Stores")) {
			JsonObject store = e.getAsJsonObject();
			boolean carries = false;
			for (JsonElement id : store.getAsJsonArray("ItemIDs")) {
				carries |= id.getAsString().equals(itemId);
			}
			if (StubServer.text(store, "CustomerID").equals(customerId) && (itemId == null || carries)) {
				stores.add(store);
			}
		}
		return stores;
	}

	private static JsonObject keepOf(String userId, String itemId) {
		for (JsonElement e : StubServer.data().getAsJsonArray("ItemKeeps")) {
			JsonObject keep = e.getAsJsonObject();
			if (StubServer.text(keep, "UserID").equals(userId) && StubServer.text(keep, "ItemID").equals(itemId)) {
				return keep;
			}
		}
		return null;
	}
}
