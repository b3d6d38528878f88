package cn.obsaren.fosun.ui.product;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.utils.BodyUtil;

import com.melsanor.lib.ui.behavior.INetBehavior;

/**
 * The shop's requests: "action=…&ReqContent=" followed by the JSON body {common, special}.
 */
public class URLUtils {

	public static String getJSONBodyString(Map<String, String> special) {
		return BodyUtil.getJSONBodyString(special);
	}

	/** prefix ("action=…&ReqContent=") followed by the encoded json. */
	public static String createWXGetURLJSON(String prefix, String json) {
		try {
			return prefix + URLEncoder.encode(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The body with the sales person and member of this session. */
	public static String createJSONBodyStringByWap(String customerId, Map<String, Object> special) {
		return createJSONBodyByMyCustomer(customerId, special);
	}

	public static String createJSONBodyByMyCustomer(String customerId, Map<String, Object> special) {
		return BodyUtil.createJSONBodyStringByWap(SessionApp.Locale, SessionApp.getInstance_2().getUserId_2(),
				SessionApp.openId, customerId, special);
	}

	/** The body of this session's store. */
	public static String getWapJSONBody(Map<String, Object> special) {
		return createJSONBodyByMyCustomer(SessionApp.getInstance_2().getCustomerId(), special);
	}

	/** The stores that carry the items of the store clientId. */
	public static String getStoreListByItem(String clientId) {
		Map<String, Object> special = new HashMap<String, Object>();
		special.put("clientId", clientId);
		return "action=getStoreListByItem&ReqContent=" + createJSONBodyByMyCustomer(clientId, special);
	}

	public static String getAreaList() {
		return BodyUtil.getAreaList();
	}

	public static String queryOrderStatus(String orderId) {
		return BodyUtil.queryOrderPayStatus(orderId);
	}

	/** The payment request of an order; amount is in cents. */
	public static String setPayOrder(String clientId, int amount, String orderId, String paymentId, int dataFromId,
			String unitId, String mobileNo, String returnUrl, String orderDesc, String dynamicId,
			String dynamicIdType, String soundwave, String qrcode, String barcode) {
		Map<String, Object> special = new HashMap<String, Object>();
		special.put("ClientID", clientId);
		special.put("Amount", amount);
		special.put("OrderID", orderId);
		special.put("PaymentTypeID", paymentId);
		special.put("DataFromID", dataFromId);
		special.put("UnitID", unitId);
		special.put("MobileNo", mobileNo);
		special.put("ReturnUrl", returnUrl);
		special.put("OrderDesc", orderDesc);
		special.put("DynamicID", dynamicId);
		special.put("DynamicIDType", dynamicIdType);
		special.put("SoundWave", soundwave);
		special.put("QrCode", qrcode);
		special.put("BarCode", barcode);
		return createWXGetURLJSON("action=SetPayOrder&ReqContent=", createJSONBodyByMyCustomer(clientId, special));
	}

	public static String setOrderDataUrl(String postRoot) {
		return postRoot + "/Gateway/PayGateway.ashx?";
	}

	/** GETs url followed by body. */
	public static boolean startGetString4Wap(INetBehavior netBehavior, String url, String body, int what) {
		return netBehavior.startGet4String(url + body, what);
	}
}
