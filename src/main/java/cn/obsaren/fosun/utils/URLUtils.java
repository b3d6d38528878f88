package cn.obsaren.fosun.utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;

import com.google.gson.Gson;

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
		SessionApp app = SessionApp.getInstance_2();
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("Locale", "zh");
		body.put("UserID", app.getUserId_2());
		body.put("CustomerID", app.getCustomerId());
		body.put("OpenID", "");
		body.put("Token", "");
		body.put("Plat", "android");
		body.put("Parameters", special == null || special.isEmpty() ? "" : special);
		return new Gson().toJson(body);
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
