package cn.obsaren.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;

/**
 * Delivery addresses: each user's (data "VipAddresses", one of them the default; a deleted one is
 * kept with "Deleted"), placed by the id of a district or city of the area tree (data "Areas": Provinces, Cities, Districts).
 */
public final class Addresses {

	private Addresses() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("getVipAddressList", Addresses::list);
		actions.put("setVipAddress", Addresses::save);
		actions.put("getProvince", Addresses::provinces);
		actions.put("getCityByProvince", Addresses::cities);
		actions.put("getDistrictsByDistricID", Addresses::districts);
		actions.put("GetAreaList", Addresses::areas);
	}

	/** The user's addresses as getVipAddressList shows them, the default first. */
	public static JsonArray addresses(String userId) {
		synchronized (StubServer.lock()) {
			JsonArray rows = new JsonArray();
			for (JsonObject address : of(userId)) {
				rows.add(row(address));
			}
			return rows;
		}
	}

	static JsonObject list(Request r) {
		String userId = Shop.text(Shop.common(r), "userId");
		if (userId.isEmpty()) {
			return Shop.wap("201", "请先登录", null);
		}
		JsonObject content = new JsonObject();
		content.add("itemList", addresses(userId));
		return Shop.wap("200", "", content);
	}

	/**
	 * Adds an address (no vipAddressID), edits one, deletes one (isDelete 1) or makes it the
	 * default (isDefault 1, alone or with an edit). A user's first address is his default.
	 */
	static JsonObject save(Request r) {
		String userId = Shop.text(Shop.common(r), "userId");
		if (userId.isEmpty()) {
			return Shop.wap("201", "请先登录", null);
		}
		JsonObject s = Shop.special(r);
		String id = Shop.text(s, "vipAddressID");
		JsonObject address = null;
		for (JsonObject a : of(userId)) {
			if (Shop.text(a, "VipAddressID").equals(id)) {
				address = a;
			}
		}
		if (!id.isEmpty() && address == null) {
			return Shop.wap("201", "收货地址不存在", null);
		}
		JsonArray all = StubServer.data().getAsJsonArray("VipAddresses");
		if ("1".equals(Shop.text(s, "isDelete"))) {
			if (address == null) {
				return Shop.wap("201", "收货地址不存在", null);
			}
			// Kept, marked deleted, so its id is never given again.
			address.addProperty("Deleted", true);
			List<JsonObject> left = of(userId);
			if (address.get("IsDefault").getAsInt() == 1 && !left.isEmpty()) {
				left.get(0).addProperty("IsDefault", 1);
			}
		} else {
			if (address == null || s.has("linkMan") || s.has("linkTel") || s.has("cityID") || s.has("address")) {
				String[] fields = { Shop.text(s, "linkMan").trim(), Shop.text(s, "linkTel").trim(),
						Shop.text(s, "address").trim() };
				if (fields[0].isEmpty() || fields[1].isEmpty() || fields[2].isEmpty()) {
					return Shop.wap("201", "请填写收货人、电话和详细地址", null);
				}
				if (place(Shop.text(s, "cityID")) == null) {
					return Shop.wap("201", "请选择正确的省市区", null);
				}
				if (address == null) {
					address = new JsonObject();
					address.addProperty("VipAddressID", Shop.nextId(all, "VipAddressID", "A"));
					address.addProperty("UserID", userId);
					address.addProperty("IsDefault", of(userId).isEmpty() ? 1 : 0);
					all.add(address);
				}
				address.addProperty("LinkMan", fields[0]);
				address.addProperty("LinkTel", fields[1]);
				address.addProperty("CityID", Shop.text(s, "cityID"));
				address.addProperty("Address", fields[2]);
			}
			if ("1".equals(Shop.text(s, "isDefault"))) {
				for (JsonObject a : of(userId)) {
					a.addProperty("IsDefault", a == address ? 1 : 0);
				}
			}
		}
		JsonObject content = new JsonObject();
		content.addProperty("vipAddressID", Shop.text(address, "VipAddressID"));
		return Shop.wap("200", "", content);
	}

	static JsonObject provinces(Request r) {
		JsonObject content = new JsonObject();
		content.add("provinceList", areas().getAsJsonArray("Provinces").deepCopy());
		return Shop.wap("200", "", content);
	}

	// Province is the province's code (its CityId), or its name.
	static JsonObject cities(Request r) {
		String province = Shop.text(Shop.special(r), "Province");
		JsonObject found = null;
		for (JsonElement e : areas().getAsJsonArray("Provinces")) {
			JsonObject p = e.getAsJsonObject();
			if (province.equals(Shop.text(p, "Province")) || province.equals(Shop.text(p, "CityId"))
					|| province.equals(Shop.text(p, "CityName"))) {
				found = p;
			}
		}
		if (found == null) {
			return Shop.wap("201", "省份不存在: " + province, null);
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : areas().getAsJsonArray("Cities")) {
			if (Shop.text(e.getAsJsonObject(), "ParentId").equals(Shop.text(found, "CityId"))) {
				list.add(e.deepCopy());
			}
		}
		JsonObject content = new JsonObject();
		content.add("cityList", list);
		return Shop.wap("200", "", content);
	}

	// districtId is a city's CityId; the districts come as a bare array under content.
	static JsonObject districts(Request r) {
		String cityId = Shop.text(Shop.special(r), "districtId");
		if (find("Cities", "CityId", cityId) == null) {
			return Shop.wap("201", "城市不存在: " + cityId, null);
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : areas().getAsJsonArray("Districts")) {
			if (Shop.text(e.getAsJsonObject(), "CityId").equals(cityId)) {
				list.add(e.deepCopy());
			}
		}
		return Shop.wap("200", "", list);
	}

	// The member gateway's whole area tree.
	static JsonObject areas(Request r) {
		return StubServer.reply(200, "", areas().deepCopy());
	}

	/** {province, city, district} names of a district's or a city's id (district ""), or null. */
	static String[] place(String id) {
		JsonObject district = find("Districts", "DistrictID", id);
		JsonObject city = find("Cities", "CityId", district == null ? id : Shop.text(district, "CityId"));
		if (city == null) {
			return null;
		}
		JsonObject province = find("Provinces", "CityId", Shop.text(city, "ParentId"));
		return new String[] { province == null ? "" : Shop.text(province, "CityName"), Shop.text(city, "CityName"),
				district == null ? "" : Shop.text(district, "DistrictName") };
	}

	// ConsigneeAddressEntity's keys.
	private static JsonObject row(JsonObject address) {
		String[] place = place(Shop.text(address, "CityID"));
		JsonObject row = new JsonObject();
		row.addProperty("vipAddressID", Shop.text(address, "VipAddressID"));
		row.addProperty("vipid", Shop.text(address, "UserID"));
		row.addProperty("linkMan", Shop.text(address, "LinkMan"));
		row.addProperty("linkTel", Shop.text(address, "LinkTel"));
		row.addProperty("cityID", Shop.text(address, "CityID"));
		row.addProperty("districtName", place == null ? "" : place[2]);
		row.addProperty("address", Shop.text(address, "Address"));
		row.add("isDefault", address.get("IsDefault"));
		row.addProperty("province", place == null ? "" : place[0]);
		row.addProperty("cityName", place == null ? "" : place[1]);
		return row;
	}

	// The user's addresses, the default first.
	private static List<JsonObject> of(String userId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : StubServer.data().getAsJsonArray("VipAddresses")) {
			JsonObject address = e.getAsJsonObject();
			if (Shop.text(address, "UserID").equals(userId) && !address.has("Deleted")) {
				found.add(address.get("IsDefault").getAsInt() == 1 ? 0 : found.size(), address);
			}
		}
		return found;
	}

	private static JsonObject areas() {
		return StubServer.data().getAsJsonObject("Areas");
	}

	private static JsonObject find(String list, String key, String id) {
		for (JsonElement e : areas().getAsJsonArray(list)) {
			if (Shop.text(e.getAsJsonObject(), key).equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
