/*
 * Builds query strings and JSON request bodies for server actions from a method name, an optional
 * type and a parameter map. A prefix such as "action=<method>&ReqContent=" or
 * "type=<type>&Action=<method>&Req=" is joined to a Jackson-serialized envelope that carries
 * session values read from SessionApp and nests the caller's map under "Parameters". Generic
 * builders URL-encode that body unless the request type is exactly "POST". Endpoint methods fill a
 * map and pick a prefix, then either pass prefix and body to URLUtils or encode and append the
 * body themselves. The class keeps no state of its own; every call reads the current static
 * session values.
 */
package cn.obsaren.fosun.ui.product;

import cn.obsaren.fosun.entity.MallItemInfo;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;

import com.melsanor.lib.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLUtilsNew{

    /**
     * Looks up both keys in Configuration and concatenates the two values, realUrl's first, with
     * no separator added between them.
     */
    public static String getServerUrl(String realUrl, String serverUrl) {

            String queryUrl = Configuration
                    .getProperty(realUrl)
                    + Configuration.getProperty(serverUrl);

        return queryUrl;
    }
    
    /**
     * Uses an empty type, so the prefix is "action=<method>&ReqContent=". Only the exact,
     * case-sensitive string "POST" keeps the JSON raw; any other value, including "post" or null,
     * URL-encodes it. For example, a body of {"a":1} becomes %7B%22a%22%3A1%7D.
     */
    public static String creatBodyString(String requestMethod, String customerID, Map<String, Object> responseMap, String requestType) {
        String requestStringActionPrefix = createPrefixReqcontent("", requestMethod);
        String requestStringActionBody = createJSONBodyString(customerID, responseMap);
        String requestString;
        if("POST".equals(requestType)){
            requestString = requestStringActionPrefix+requestStringActionBody;
        }else{
            try{
                requestStringActionBody = URLEncoder.encode(requestStringActionBody,"UTF-8");
            }catch(Exception e){
                e.printStackTrace();
            }
            requestString = requestStringActionPrefix+requestStringActionBody;
        }
        
        return requestString;
    }

    /**
     * Same flow as creatBodyString, but the caller's type is passed through. A non-empty type
     * switches to the "type=...&Action=...&ReqContent=" form.
     */
    public static String creatReqcontBodyStringWithType(String type, String requestMethod, String customerID, Map<String, Object> responseMap, String requestType) {
        String requestStringActionPrefix = createPrefixReqcontent(type, requestMethod);
        String requestStringActionBody = createJSONBodyString(customerID, responseMap);
        String requestString;
        if("POST".equals(requestType)){
            requestString = requestStringActionPrefix+requestStringActionBody;
        }else{
            try{
                requestStringActionBody = URLEncoder.encode(requestStringActionBody,"UTF-8");
            }catch(Exception e){
                e.printStackTrace();
            }
            requestString = requestStringActionPrefix+requestStringActionBody;
        }
        return requestString;
    }

    /**
     * Differs from creatReqcontBodyStringWithType only in using createPrefixReq, so the body
     * follows "Req=" instead of "ReqContent=".
     */
    public static String createReqBodyStringWithType(String type, String requestMethod, String customerID, Map<String, Object> responseMap, String requestType) {
        String requestStringActionPrefix = createPrefixReq(type, requestMethod);
        String requestStringActionBody = createJSONBodyString(customerID, responseMap);
        String requestString;
        if("POST".equals(requestType)){
            requestString = requestStringActionPrefix+requestStringActionBody;
        }else{
            try{
                requestStringActionBody = URLEncoder.encode(requestStringActionBody,"UTF-8");
            }catch(Exception e){
                e.printStackTrace();
            }
            requestString = requestStringActionPrefix+requestStringActionBody;
        }
        return requestString;
    }

    /**
     * Only the empty string selects the short form, whose key is lowercase "action"; the long form
     * uses "Action". A null type reaches the else branch, where String.replace with a null
     * replacement throws NullPointerException. Example: type "Product" and method "getItemDetail"
     * give "type=Product&Action=getItemDetail&ReqContent=".
     */
    public static String createPrefixReqcontent(String type, String methodStr) {
        if("".equals(type)){
            String prefixstr = "action=MOTHOD_NAME&ReqContent=";
            return prefixstr.replace("MOTHOD_NAME",methodStr);
        }else{
            String prefixstr = "type=TYPE_NAME&Action=MOTHOD_NAME&ReqContent=";
            return prefixstr.replace("TYPE_NAME",type).replace("MOTHOD_NAME",methodStr);
        }       
        
    }
    
    /**
     * Mirrors createPrefixReqcontent with the same placeholder substitution and null behaviour,
     * ending in "Req=" instead.
     */
    public static String createPrefixReq(String type, String methodStr) {
        if("".equals(type)){
            String prefixstr = "action=MOTHOD_NAME&Req=";
            return prefixstr.replace("MOTHOD_NAME",methodStr);
        }else{
            String prefixstr = "type=TYPE_NAME&Action=MOTHOD_NAME&Req=";
            return prefixstr.replace("TYPE_NAME",type).replace("MOTHOD_NAME",methodStr);
        }
    }
    
    /**
     * The user id comes from the SessionApp instance; the overload below takes it from the caller.
     * Any exception during building or serialization is printed and null is returned, which
     * callers then concatenate or encode.
     */
    public static String createJSONBodyString(String customerID, Map<String, Object> specialMap){
        String tString = null;
        try {
            ObjectMapper m = new ObjectMapper();
            java.io.StringWriter sw = new java.io.StringWriter();
            HashMap<String,Object> params = new HashMap<String,Object>();
            params.put("Locale", SessionApp.Locale);
            params.put("UserID", SessionApp.getInstance().getUserId_2());
            params.put("AreaID", SessionApp.AreaID);
            params.put("AreaID", SessionApp.AreaID);
            params.put("Token", SessionApp.Token);
            params.put("ChannelId", SessionApp.ChannelId);
            params.put("OpenID", SessionApp.openId);
            // Platform is always the integer 1 in this envelope.
            params.put("Platform", 1);
            
            // CustomerID is added only when non-empty, so an empty or null id leaves the key out
            // of the JSON entirely.
            if (!StringUtils.isEmpty(customerID))
            {
                params.put("CustomerID", customerID);
            }
            // A null or empty map is sent as "Parameters":"", an empty string rather than an empty
            // object; a non-empty map is nested as a JSON object.
            if (null != specialMap && specialMap.size() > 0)
            {
                params.put("Parameters", specialMap);
            }
            else
            {
                params.put("Parameters", "");
            }
            
            // Keys come out in HashMap iteration order, not in the order they were put.
            m.writeValue(sw, params);
            tString = sw.toString();
            
            
            // The text has already been taken by toString, so flush and close do not change the
            // returned value.
            sw.flush();
            sw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tString;
    }
    
    /**
     * Identical envelope except that UserID is the caller's value; setOrderStatus and
     * setInventedOrderInfo pass SessionApp.VipID here.
     */
    public static String createJSONBodyString(String userID,String customerID, Map<String, Object> specialMap){
        String tString = null;
        try {
            ObjectMapper m = new ObjectMapper();
            java.io.StringWriter sw = new java.io.StringWriter();
            HashMap<String,Object> params = new HashMap<String,Object>();
            params.put("Locale", SessionApp.Locale);
            params.put("UserID", userID);
            params.put("AreaID", SessionApp.AreaID);
            params.put("AreaID", SessionApp.AreaID);
            params.put("Token", SessionApp.Token);
            params.put("ChannelId", SessionApp.ChannelId);
            params.put("OpenID", SessionApp.openId);
            params.put("Platform", 1);
            
            if (!StringUtils.isEmpty(customerID))
            {
                params.put("CustomerID", customerID);
            }
            if (null != specialMap && specialMap.size() > 0)
            {
                params.put("Parameters", specialMap);
            }
            else
            {
                params.put("Parameters", "");
            }
            
            m.writeValue(sw, params);
            tString = sw.toString();
            
            
            sw.flush();
            sw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tString;
    }
    /**
     *注意：URL编码
     */   
    public static String createWXGetURLJSON(String postURL,String methodStr, Map<String,String>  parameters){
        // The whole build sits in one try block, so any exception, including from
        // URLUtils.getJSONBodyString or the encoder, returns an empty string instead of a partial
        // URL.
        String bodyStr = "";
        try{
            StringBuffer tStingBuffer = new StringBuffer(postURL);
            tStingBuffer.append("?action=").append(methodStr);
            tStingBuffer.append("?ReqContent=");
            String body = URLUtils.getJSONBodyString(parameters);
            body = URLEncoder.encode(body, "UTF-8");
            tStingBuffer.append(body);
            bodyStr = tStingBuffer.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return bodyStr;
    }
    
    public static String getItemDetail(String customerId,String itemid){
        String methodStr="getItemDetail";
        // This one uses type "Product" and this class's createJSONBodyString, while the other
        // URLUtils-based endpoints below use an empty type and URLUtils.createJSONBodyStringByWap.
        String postActionURL = createPrefixReqcontent("Product", methodStr);
        HashMap<String, Object> pHashMap=new HashMap<String, Object>();
        pHashMap.put("itemid", itemid);
        String parameterJSONString = createJSONBodyString(customerId, pHashMap);
        return URLUtils.createWXGetURLJSON(postActionURL,parameterJSONString);
    }
    
    public static String getPanicbuyingItemDetail(String customerId, String itemId,String eventId){
        String methodStr="getPanicbuyingItemDetail";
        String postActionURL = createPrefixReqcontent("", methodStr);
        HashMap<String, Object> pHashMap=new HashMap<String, Object>();
        // Keys are sent with this exact casing ("itemId", "eventId"), unlike getItemDetail's
        // lowercase "itemid".
        pHashMap.put("itemId", itemId);
        pHashMap.put("eventId", eventId);
        String parameterJSONString = URLUtils.createJSONBodyStringByWap(customerId,pHashMap);
        return URLUtils.createWXGetURLJSON(postActionURL,parameterJSONString);
    }
    //获取地址列表
    public static String getVipAddressList(String customerId){
        String methodStr="getVipAddressList";
        String postActionURL = createPrefixReqcontent("", methodStr);
        HashMap<String, Object> pHashMap=new HashMap<String, Object>();
        // The action name is also placed inside Parameters, in addition to the prefix; the
        // address, province, city and district builders below do the same.
        pHashMap.put("action", "getVipAddressList");
        String parameterJSONString = URLUtils.createJSONBodyStringByWap(customerId,pHashMap);
        return URLUtils.createWXGetURLJSON(postActionURL,parameterJSONString);
    }
    
    //添加地址或者编辑地址
    public static String setVipAddress(String linkMan,String linkTel,String cityId,String address,String customerId,String vipAddressID){
        String methodStr="setVipAddress";
        String postActionURL = createPrefixReqcontent("", methodStr);
        HashMap<String, Object> pHashMap=new HashMap<String, Object>();
        pHashMap.put("action", "setVipAddress");
        pHashMap.put("linkMan", linkMan);
        pHashMap.put("linkTel", linkTel);
        pHashMap.put("cityID", cityId);
        pHashMap.put("address", address);
        // Only a non-null id is sent, so null omits vipAddressID while an empty string is still
        // included.
        if(vipAddressID != null ){
            pHashMap.put("vipAddressID", vipAddressID);
        }

        String parameterJSONString = URLUtils.createJSONBodyStringByWap(customerId, pHashMap);
        return URLUtils.createWXGetURLJSON(postActionURL,parameterJSONString);
    }
    
    //删除地址
    public static String deleteAddress(String vipAddressID,String customerId){
        // Deletion reuses the setVipAddress action and is marked only by isDelete set to 1
        // alongside the id.
        String methodStr="setVipAddress";
        String postActionURL = createPrefixReqcontent("", methodStr);
        HashMap<String, Object> pHashMap=new HashMap<String, Object>();
        pHashMap.put("action", "setVipAddress");
        pHashMap.put("isDelete", 1);
        pHashMap.put("vipAddressID", vipAddressID);
        String parameterJSONString = URLUtils.createJSONBodyStringByWap(customerId, pHashMap);
        return URLUtils.createWXGetURLJSON(postActionURL,parameterJSONString);
    }
    
    //获取省份列表
    public static String getProvince(String customerId ){
        String methodStr = "getProvince";
        String postActionURL = createPrefixReqcontent("", methodStr);
        HashMap<String, Object> pHashMap=new HashMap<String, Object>();
        pHashMap.put("action", "getProvince");    
        String parameterJSONString = URLUtils.createJSONBodyStringByWap(customerId, pHashMap);
        return URLUtils.createWXGetURLJSON(postActionURL,parameterJSONString);
    }
    
    //获取城市列表
    public static String getCityByProvince(String province,String customerId ){
        String methodStr = "getCityByProvince";
        String postActionURL = createPrefixReqcontent("", methodStr);
        HashMap<String, Object> pHashMap=new HashMap<String, Object>();
        pHashMap.put("action", "getCityByProvince");  
        pHashMap.put("Province", province); 
        String parameterJSONString = URLUtils.createJSONBodyStringByWap(customerId, pHashMap);
        return URLUtils.createWXGetURLJSON(postActionURL,parameterJSONString);
    }
    
    //获取区域列表
    public static String getDistrictsByDistricID(String districId,String customerId ){
        String methodStr = "getDistrictsByDistricID";
        String postActionURL = createPrefixReqcontent("", methodStr);
        HashMap<String, Object> pHashMap=new HashMap<String, Object>();
        pHashMap.put("action", "getDistrictsByDistricID");  
        pHashMap.put("districtId", districId);
        String parameterJSONString = URLUtils.createJSONBodyStringByWap(customerId, pHashMap);
        return URLUtils.createWXGetURLJSON(postActionURL,parameterJSONString);
    }
    
    /**
     * Unlike the other builders, this adds no action prefix and returns only the JSON produced by
     * URLUtils.createJSONBodyByMyCustomer. Status 100, an empty remark and an empty tableNumber
     * are fixed values.
     */
    public static String setOrderInfo(String deliveryId ,String customerId,String address,String tel1, String linkMan, List<MallItemInfo> cartItems){
        
        HashMap<String, Object> pHashMap=new HashMap<String, Object>();
        pHashMap.put("deliveryId", deliveryId);
        pHashMap.put("deliveryAddress", address);
        pHashMap.put("remark", "");
        pHashMap.put("mobile", tel1);
        pHashMap.put("tableNumber", "");
        pHashMap.put("status", 100);
        pHashMap.put("username", linkMan);
        pHashMap.put("salesUser", SessionApp.getInstance().getUserId_2()); // userId

        // qty adds each entry's count, while totalAmount adds each entry's SKU salesPrice once, in
        // float. Example: counts 2 and 1 with salesPrices 10.0 and 5.5 give qty 3 and totalAmount
        // 15.5. A null cartItems throws NullPointerException in the loop; an empty list gives 0,
        // 0.0 and an empty array.
        int qty = 0; //件数
        float totalAmount = 0; //总额
        
        JSONArray tJsonArray = new JSONArray();
        for (MallItemInfo info:cartItems) {
            qty = qty + info.getCount();
            totalAmount = (float) (totalAmount + info.getSku().getSalesPrice());
            // Totals are updated before this try, so an entry whose JSON object fails still counts
            // in qty and totalAmount but is left out of the array.
            try {
                JSONObject obj=new JSONObject();
                obj.put("itemId", info.getMallItemID());
                obj.put("price", info.getSku().getPrice());
                obj.put("dayCount", 0);
                obj.put("salesPrice", info.getSku().getSalesPrice());
                obj.put("discountRate", 0);
                obj.put("selected", 0);
                obj.put("itemName",info.getName());
                obj.put("imageUrl", info.getImageUrl());
                obj.put("displayIndex", 0);
                obj.put("qty",info.getCount());
                obj.put("skuId", info.getSku().getSkuId());
                tJsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pHashMap.put("qty", qty);
        pHashMap.put("totalAmount", totalAmount);
        
        // Parsed back into a tree, so the serializer embeds it as a raw JSON array and leaves the
        // other values, such as an address holding a quote, as they are.
        try {
            pHashMap.put("orderDetailList", new ObjectMapper().readTree(tJsonArray.toString()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        String parameterJSONString = URLUtils.createJSONBodyByMyCustomer(customerId, pHashMap);
        return parameterJSONString;
    }
    
    /**
     * 设置订单状态
     * 
     * @param orderId
     * @param customerId
     * @return
     */
    public static String setOrderStatus(String orderId, String customerId) {
        // Uses type "Product" with the "Req=" prefix, and every field except OrderId is a fixed
        // value.
        String methodStr = "SetOrderStatus";
        String postActionURL = createPrefixReq("Product", methodStr);
        Map<String, Object> pHashMap = new HashMap<String, Object>();
        pHashMap.put("VipEndAmount","0");
        pHashMap.put("CouponId","");
        pHashMap.put("IntegralFlag",0);
        pHashMap.put("CouponFlag",0);
        pHashMap.put("RecommandVip","");
        pHashMap.put("Status","100");
        pHashMap.put("VipEndAmountFlag",0);
        pHashMap.put("OSSId",4);
        pHashMap.put("Remark","");
        pHashMap.put("OrderId",orderId);
        String parameterJSONString = URLUtilsNew.createJSONBodyString(SessionApp.VipID, customerId, pHashMap);
        
        try {
            // The body is always URL-encoded here, whatever the HTTP method. Only
            // UnsupportedEncodingException is caught and turns the result into null; a null body
            // from createJSONBodyString throws NullPointerException out of this method.
            postActionURL+=URLEncoder.encode(parameterJSONString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            postActionURL=null;
        }
        return postActionURL;
    }
    
    /** 
     * 创建订单
     * 
     * @param orderAmount
     * @return
     */
    public static String setInventedOrderInfo(String orderAmount) {
        // VipID, UserID, OpenID and CustomerID are repeated inside Parameters even though the
        // envelope also carries the user and customer ids.
        String methodStr = "CreateInventedOrderInfo";
        String postActionURL = createPrefixReq("Product", methodStr);
        Map<String, Object> pHashMap = new HashMap<String, Object>();
        pHashMap.put("VipID",SessionApp.VipID);
        pHashMap.put("UserID",SessionApp.getInstance().getUserId_2());
        pHashMap.put("OpenID",SessionApp.openId);
        pHashMap.put("CustomerID",SessionApp.getInstance().getCustomerId());
        pHashMap.put("OrderAmount",orderAmount);
        
        String parameterJSONString = URLUtilsNew.createJSONBodyString(SessionApp.VipID, SessionApp.getInstance().getCustomerId(), pHashMap);

        try {
            // Same encoding rule as setOrderStatus: an encoding failure returns null, not the bare
            // prefix.
            postActionURL+=URLEncoder.encode(parameterJSONString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            postActionURL=null;
        }
        return postActionURL;
    }
    
    /**
     * An empty map is still passed, so the request carries only the session envelope from
     * URLUtils.createJSONBodyStringByWap.
     */
    public static String getPaymentListBycId(String customerId ){
        
        String methodStr = "GetPaymentListBycId";
        String postActionURL = createPrefixReqcontent("", methodStr);
        HashMap<String, Object> pHashMap=new HashMap<String, Object>();
        String parameterJSONString = URLUtils.createJSONBodyStringByWap(customerId, pHashMap);
        return URLUtils.createWXGetURLJSON(postActionURL,parameterJSONString);
    }
    
    public static String vertifyCommit(Map<String, Object> map){
        String methodStr = "UserAuthentication";
        String postActionURL = createPrefixReq("Product", methodStr);
        // The empty customer id keeps CustomerID out of the envelope, and the JSON is appended
        // without URL-encoding, so a null body is appended as the text "null".
        String parameterJSONString = URLUtilsNew.createJSONBodyString("",map);
        StringBuffer sb = new StringBuffer(postActionURL).append(parameterJSONString);
        return sb.toString();
    }
    
}
