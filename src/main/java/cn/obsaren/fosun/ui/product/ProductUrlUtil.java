/*
 * Builds GET URLs for product requests. It serializes a JSON body of session and client fields
 * plus the caller's parameters, URL-encodes it as UTF-8, and appends it to the prefix after
 * type=Product and the given action. The two public builders differ in JSON layout and query key.
 * One nests the fields under common and the caller map under special, and sends it as ReqContent.
 * The other puts the fields at the top level and the caller map under Parameters, and sends it as
 * req. Both pass the caller map through embedArrays first, and both print the stack trace and
 * return null on any exception.
 */
package cn.obsaren.fosun.ui.product;

import cn.obsaren.fosun.global.SessionApp;

import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class ProductUrlUtil {

	public static String generateReqContentSpecialUrl(String prefixUrl,
			String action, Map<String, Object> special) {
		try {

			ObjectMapper objectMapper = new ObjectMapper();
			Writer writer = new StringWriter();
			Map<String, Object> map = new HashMap<String, Object>();
			Map<String, String> common = new HashMap<String, String>();
			common.put("locale", "zh");
			common.put("userId", SessionApp.getInstance_2().getUserId_2());
			common.put("customerId", SessionApp.getInstance_2().getCustomerId());
			// ChannelID is fixed to "6" here, while generateReqUrl reads it from
			// SessionApp.ChannelId.
			common.put("ChannelID", "6");
			common.put("plat", "Android");
			common.put("openId", SessionApp.getInstance_2().getUserId_2());
			common.put("isAld", "0");
			map.put("common", common);
			// A null or empty caller map is sent as the empty string "", not as an empty JSON
			// object.
			if (special != null && special.size() > 0) {
				map.put("special", embedArrays(objectMapper, special));
			} else {
				map.put("special", "");
			}
			objectMapper.writeValue(writer, map);
			// A string value holding a JSON array, such as the text [{"a":1}], is parsed before
			// serializing so it embeds as a real array.
			String ReqContent = URLEncoder.encode(
					writer.toString(),
					"UTF-8");
			writer.flush();
			writer.close();
			StringBuffer buffer = new StringBuffer(prefixUrl + "?type="
					+ "Product" + "&action=" + action);
			buffer.append("&ReqContent=");
			buffer.append(ReqContent);
			return buffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the same session fields as generateReqContentSpecialUrl, but flat at the top level of
	 * the JSON, with the body under the req query key.
	 */
	public static String generateReqUrl(String prefixUrl, String action,
			Map<String, Object> special) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Writer writer = new StringWriter();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("locale", "zh");
			map.put("userId", SessionApp.getInstance_2().getUserId_2());
			map.put("customerId", SessionApp.getInstance_2().getCustomerId());
			map.put("ChannelID", SessionApp.ChannelId);
			map.put("plat", "Android");
			map.put("openId", SessionApp.getInstance_2().getUserId_2());
			map.put("isAld", "0");
			if (special != null && special.size() > 0) {
				map.put("Parameters", embedArrays(objectMapper, special));
			} else {
				map.put("Parameters", "");
			}
			objectMapper.writeValue(writer, map);
			String ReqContent = URLEncoder.encode(
					writer.toString(),
					"UTF-8");
			writer.flush();
			writer.close();
			StringBuffer buffer = new StringBuffer(prefixUrl + "?type="
					+ "Product" + "&action=" + action);
			buffer.append("&req=");
			buffer.append(ReqContent);
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies maps level by level, keeping each input map's entry order, and converts every nested
	 * value. A String that starts with [ is parsed into a JSON tree; if parsing fails, the
	 * original string is kept. Other values pass through unchanged, including lists, whose
	 * elements are not visited.
	 */
	private static Object embedArrays(ObjectMapper objectMapper, Object value) {
		if (value instanceof Map) {
			Map<Object, Object> copy = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				copy.put(entry.getKey(), embedArrays(objectMapper, entry.getValue()));
			}
			return copy;
		}
		if (value instanceof String && ((String) value).startsWith("[")) {
			try {
				return objectMapper.readTree((String) value);
			} catch (Exception e) {
				return value;
			}
		}
		return value;
	}

}
