/*
 * Builds request strings for a remote API. Most builders choose an action name, fill a parameter
 * map and serialize it with Jackson inside an envelope of shared session values. The result is
 * joined as "action=<name>&ReqContent=<json>"; the createWXGetURLJSON methods instead build a GET
 * URL with encoded content. The static Locale, UserID, AreaID and Token fields are read on every
 * call, so they must be set before requests are built. There are two envelopes:
 * Locale/UserID/AreaID/Token plus Parameters, and common plus special for the Wap builders, whose
 * JSON is URL-encoded. A serialization failure is printed and gives a null body.
 */
package cn.obsaren.fosun.utils;

import cn.obsaren.fosun.entity.ConsigneeAddressEntity;
import cn.obsaren.fosun.global.Configuration;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class BodyUtil {
	/**
	 * Read once, when the class is initialized, from the "post_url" configuration property.
	 */
	public static String hostURL = Configuration.getProperty("post_url");
	public static int Locale = 1;
	public static String UserID = "";
	public static int AreaID = 0;
	/**
	 * Shared session values copied into every Parameters-style envelope at build time.
	 */
	public static String Token = "";

	public static String createWXGetURLJSON(String hostURL, String content) {
		String url = "";
		try{
			// The content is URL-encoded as UTF-8. For example {"a":1} becomes
			// host?ReqContent=%7B%22a%22%3A1%7D. On any exception the method returns "".
			url = new StringBuffer(hostURL).append("?").append("ReqContent=").append(URLEncoder.encode(content, "UTF-8")).toString();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public static String createWXGetURLJSON(String hostURL,String action, Map<String, String> specialMap) {
		String url = "";
		try {
		    
			// The action goes into the URL unencoded, while the JSON body is encoded. Any
			// exception, including one from a null body, is caught, leaving "".
			url = new StringBuffer(hostURL +"?action="+action).append("&ReqContent=").append(URLEncoder.encode(getJSONBodyString(specialMap), "UTF-8")).toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public static String getJSONBodyString(Map<String,String> specialMap)
	{
		String mJSON = null;
		try{
			ObjectMapper mapper = new ObjectMapper();
			Writer strWriter = new StringWriter();
			java.util.Map<String, Object> args = new HashMap<String, Object>();
			// Each session value is turned into a String, so Locale 1 is written as "Locale":"1",
			// unlike createJSONBodyString, which writes numbers.
			args.put("Locale",String.valueOf(Locale));
			args.put("UserID",String.valueOf(UserID));
			args.put("AreaID",String.valueOf(AreaID));
			args.put("Token",String.valueOf(Token));
			
			// A null or empty map sends Parameters as an empty string rather than an object.
			if(specialMap!=null&&specialMap.size()>0){
				args.put("Parameters", specialMap);
			}else{
				args.put("Parameters", "");
			}
			
			// If serialization throws, the catch leaves mJSON null and the caller gets null.
			mapper.writeValue(strWriter, args);

			mJSON = strWriter.toString();
			strWriter.flush();
			strWriter.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return mJSON;
	}
	
	private static String createPrefix(String action){
		// For example, "GetAreaList" gives "action=GetAreaList&ReqContent=". Most callers append
		// the JSON after this prefix without encoding it.
		return "action=MOTHOD_NAME&ReqContent=".replace("MOTHOD_NAME", action);
	}
	//--------------根据存储城市查询门店列表
	public static String postSearchStoreListUrl(String Condition){
		String prefix = createPrefix("SearchStoreList");
		//参数
		HashMap<String, String> parametersMap = new HashMap<String, String>();
		// The map is empty here, so the body carries Parameters as "".
		String jsonStr = getJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
	//--------------获取消息列表
	public static String postGetMessageListUrl(String UserMsgDeadline, String PublicMsgDeadline){
		String prefix = createPrefix("SearchStoreList");
		//参数
		HashMap<String, String> parametersMap = new HashMap<String, String>();
		// String.valueOf on a null String gives the text "null", so a missing deadline is sent as
		// "null".
		parametersMap.put("UserMsgDeadline", String.valueOf(UserMsgDeadline));
		parametersMap.put("PublicMsgDeadline", String.valueOf(PublicMsgDeadline));
		String jsonStr = getJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
		
	}	
	//------------获取广告列表url--------------	
	public static String postGetAdImagesUrl(){
		// Returns only the JSON body, with no action prefix, and Parameters as "".
		String jsonStr = getJSONBodyString(null);
		return jsonStr;
	}
	
	//----------------------获取门店列表------------------
	public static String postGetStoreListUrl(Integer ChannelID, Integer AreaID, Integer CategoryID
			, Integer OrderType, String BeginDate, String EndDate, Integer PageSize
			, Integer PageIndex,String Position,boolean IsIncludeClasses){		

		String prefix = createPrefix("GetStoreList");
		//参数
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		// Integer values are written as JSON numbers, or as null when null. The next three are
		// converted to strings, so PageSize 20 is sent as "20" and a null Position as "null".
		parametersMap.put("ChannelID", ChannelID);
		parametersMap.put("AreaID", AreaID);
		parametersMap.put("CategoryID", CategoryID);
		parametersMap.put("OrderType", OrderType);
		parametersMap.put("PageSize", String.valueOf(PageSize));
		parametersMap.put("PageIndex", String.valueOf(PageIndex));
		parametersMap.put("Position", String.valueOf(Position));
		
		String jsonStr = createJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
	
	//------------通用方法
	public static String createJSONBodyString(Map<String,Object> specialMap)
	{
		// Same envelope as getJSONBodyString, but values go in uncoverted: Locale and AreaID are
		// written as numbers and a null UserID or Token as JSON null.
		String mJSON = null;
		try{
			ObjectMapper mapper = new ObjectMapper();
			Writer strWriter = new StringWriter();
			java.util.Map<String, Object> args = new HashMap<String, Object>();
			args.put("Locale",Locale);
			args.put("UserID",UserID);
			args.put("AreaID",AreaID);
			args.put("Token",Token);

			// A null or empty map gives Parameters as "".
			if(specialMap!=null&&specialMap.size()>0){
				args.put("Parameters", specialMap);
			}else{
				args.put("Parameters", "");
			}
			
			mapper.writeValue(strWriter, args);

			mJSON = strWriter.toString();
			strWriter.flush();
			strWriter.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return mJSON;
	}
	
	//-----------获取门店详情----------------------
	public static String getStoreDetailUrl(String customerId, String storeId){
		String prefix = createPrefix("getStoreDetail");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("storeId", storeId);
		
		String jsonStr = "";
		try {
			// The Wap body is URL-encoded, unlike the Parameters builders. If encoding fails,
			// jsonStr stays "" and only the prefix is returned.
			jsonStr = URLEncoder.encode(createJSONBodyStringByWap(customerId, parametersMap), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
	
	//-----------获取会员收货地址----------------------
	public static String getVipAddressListUrl(String locale, String userId, String openId, String customerId){
		String prefix = createPrefix("getVipAddressList");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		// The action name goes into the special map as well as into the prefix.
		parametersMap.put("action", "getVipAddressList");
		
		String jsonStr = "";
		try {
			jsonStr = URLEncoder.encode(createJSONBodyStringByWap(locale,userId,userId,customerId, parametersMap), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
	
	//-----------设置订单的收货地址----------------------
	public static String setOrderAddressUrl(String locale, String userId, String openId, String customerId,
			String orderId, String linkMan, String linkTel, String address){
		String prefix = createPrefix("setOrderAddress");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		// These address fields end up under "special" in the Wap envelope.
		parametersMap.put("action", "setOrderAddress");
		parametersMap.put("orderId", orderId);
		parametersMap.put("linkMan", linkMan);
		parametersMap.put("linkTel", linkTel);
		parametersMap.put("address", address);
		
		String jsonStr = "";
		try {
			jsonStr = URLEncoder.encode(createJSONBodyStringByWap(locale,userId,userId,customerId, parametersMap), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
	
	//------------通用方法
	public static String createJSONBodyStringByWap(String locale, String userId, String openId, String customerId, Map<String,Object> specialMap){
		// Builds {"common":{locale,userId,openId,customerId},"special":...}. A null or empty
		// specialMap sends special as "".
		String mJSON = null;
		try{
			ObjectMapper mapper = new ObjectMapper();
			Writer strWriter = new StringWriter();
			java.util.Map<String, Object> args = new HashMap<String, Object>();
			
			java.util.Map<String, String> commonMap = new HashMap<String, String>();
			commonMap.put("locale", locale);
			commonMap.put("userId", userId);
			commonMap.put("openId", openId);
			commonMap.put("customerId", customerId);
			args.put("common",commonMap);
			
			
			if(specialMap!=null&&specialMap.size()>0){
				args.put("special", specialMap);
			}else{
				args.put("special", "");
			}
			
			mapper.writeValue(strWriter, args);

			mJSON = strWriter.toString();
			strWriter.flush();
			strWriter.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return mJSON;
	}
	//------------通用方法
		public static String createJSONBodyStringByWap(String customerId, Map<String,Object> specialMap){
			String mJSON = null;
			try{
				ObjectMapper mapper = new ObjectMapper();
				Writer strWriter = new StringWriter();
				java.util.Map<String, Object> args = new HashMap<String, Object>();
				
				java.util.Map<String, String> commonMap = new HashMap<String, String>();
				// This overload fixes locale to "zh" and leaves userId and openId empty; only
				// customerId comes from the caller.
				commonMap.put("locale", "zh");
				commonMap.put("userId", "");
				commonMap.put("openId", "");
				commonMap.put("customerId", customerId);
				args.put("common",commonMap);
				
				
				if(specialMap!=null&&specialMap.size()>0){
					args.put("special", specialMap);
				}else{
					args.put("special", "");
				}
				
				mapper.writeValue(strWriter, args);

				mJSON = strWriter.toString();
				strWriter.flush();
				strWriter.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return mJSON;
		}
	
	//----------------商城相关的-----------------
	public static String getMallItemCategoryInfo(){
		String prefix = createPrefix("MallItemCategoryInfo");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		// An empty map, so the body carries Parameters as "".
		String jsonStr = createJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
	
	public static String getMallItemCategories(){
		String prefix = createPrefix("GetMallItemCategories");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		String jsonStr = createJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
	}

	public static String getMallItems(String CategoryID, String SearchItem, int PageIndex, int PageSize){
		String prefix = createPrefix("GetMallItems");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("CategoryID", CategoryID);
		parametersMap.put("SearchItem", SearchItem);
		// The page values are autoboxed ints and written as JSON numbers, while CategoryID and
		// SearchItem stay strings.
		parametersMap.put("PageSize", PageSize);
		parametersMap.put("PageIndex", PageIndex);
		
		String jsonStr = createJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
		 
	//-----------获取收货地址列表
	public static String getConsigneeAddressList(String MemberID){
		String prefix = createPrefix("GetConsigneeAddressList");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("MemberID", MemberID);
		
		String jsonStr = createJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
	
	public static String consigneeAddressOperate(int operateType ,ConsigneeAddressEntity addressEntity){
		String prefix = createPrefix("ConsigneeAddressOperate");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("OperateType", operateType);
		// Jackson writes the entity as a nested JSON object built from its properties.
		parametersMap.put("AddressInfo", addressEntity);
		
		String jsonStr = createJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
	
	//-------------- 获取收藏的商品列表
	public static String getCollectionItems(String MemberID){
		String prefix = createPrefix("GetCollectionItems");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("MemberID", MemberID);
		
		String jsonStr = createJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
	
	//-------------- 获取收藏的门店列表
	public static String getCollectionStoreList(String memberId){
		String prefix = createPrefix("GetCollectionStoreList");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("MemberID", memberId);
		
		String jsonStr = createJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
	}	
	
	//------------ 首页：最新推荐
	public static String getNewestRecommendList(int PageIndex, int PageSize){
		String prefix = createPrefix("GetNewestRecommendList");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put("PageIndex", PageIndex);
		parametersMap.put("PageSize", PageSize);
		
		String jsonStr = createJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
	
	//------------ （商城）查询订单的支付状态
	public static String queryOrderPayStatus(String OrderId){
		String prefix = createPrefix("QueryOrderStatus");
		HashMap<String, Object> parametersMap = new HashMap<String, Object>();
		// The order id is sent under the key SourceOrderID.
		parametersMap.put("SourceOrderID", OrderId);
		
		String jsonStr = createJSONBodyString(parametersMap);
		return new StringBuilder(prefix).append(jsonStr).toString();
	}
	//------------获取城市列表--------------	
		public static String getAreaList(){
			String prefix = createPrefix("GetAreaList");
			HashMap<String, Object> parametersMap = new HashMap<String, Object>();
			// Takes no parameters, so Parameters is "".
			String jsonStr = createJSONBodyString(parametersMap);
			return new StringBuilder(prefix).append(jsonStr).toString();
		}
		//------------获取筛选条件（商城或门店）--------------	
		public static String getConditionList(int ChannelID){
			String prefix = createPrefix("GetConditionList");
			HashMap<String, Object> parametersMap = new HashMap<String, Object>();
			// The channel id is sent as a JSON number.
			parametersMap.put("ChannelID", ChannelID);
			
			String jsonBody = createJSONBodyString(parametersMap);
			return new StringBuilder(prefix).append(jsonBody).toString();
		}	
}
