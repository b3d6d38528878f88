/*
 * Turns server JSON replies into maps, URL tables and user lists. Each public parser first passes
 * the text through handleCommon, which logs it, parses it into a HashMap and checks its code
 * field, then reads nested maps by fixed keys. Failures are printed and become null or partly
 * filled results rather than being thrown.
 */
package cn.obsaren.fosun.utils;

import android.util.Log;

import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.fosun.global.Constants;

import com.melsanor.lib.exception.WXNetResponseException;
import com.melsanor.lib.ui.IWXActivity;
import com.melsanor.lib.util.DataConversion;
import com.melsanor.lib.util.JsonHelper;
import com.melsanor.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONUtil
{
    private static LogUtil       log             = LogUtil.createInstance(JSONUtil.class);

	private static HashMap<?, ?> handleCommon(String jsonData, IWXActivity activity)
	{
		LogUtil.createInstance(JSONUtil.class).makeLogText(jsonData);
		HashMap<?, ?> returndata = null;
		// Null or empty input skips parsing and yields null without notifying the activity.
		if (jsonData != null && !"".equals(jsonData))
		{
			log.makeLogText(jsonData);
			try
			{
				returndata = (HashMap<?, ?>) new JsonHelper().fromJsonByClass(jsonData, HashMap.class);
				// A missing code key throws here and the catch turns the result into null; an
				// unparseable code becomes 0 and takes the default branch.
				int code = DataConversion.parseInt(returndata.get("code").toString(), 0);
				switch (code)
				{
					case 200:
					case 220:
					{
						break;
					}
					// Any code other than 200 or 220 notifies the activity, yet the parsed map is
					// still returned, so callers go on reading it.
					default:
					{
						activity.handleJsonParseException();
						break;
					}
				}
			}
			catch (Exception e)
			{
				returndata = null;
				e.printStackTrace();
			}
		}
		return returndata;
	}
    public static Map<String,String> parseImageUrl(String jsonData,IWXActivity activity) throws WXNetResponseException
    {
           Map<String,String> urlMap = null;
        try
        {
	    HashMap returndata = handleCommon(jsonData, activity);
	    if (returndata == null)
	    {
	      return null;
	    }
	    // The map exists before the nested reads, so if middleImage is missing the result holds
	    // only the thumbnail URL; a missing imageUrl is stored as the text "null".
	    urlMap = new HashMap<>();
	    HashMap thumbnailImage =  (HashMap) returndata.get("thumbnailImage");
	    String thumbnailstr =  String.valueOf(thumbnailImage.get("imageUrl"));
	    urlMap.put(Constants.IMAGE_TYPE.thumbnailImage.toString(), thumbnailstr);
	    
	    HashMap middleImage =  (HashMap) returndata.get("middleImage");
	    String middlestr =  String.valueOf(middleImage.get("imageUrl"));
	    urlMap.put(Constants.IMAGE_TYPE.middleImage.toString(), middlestr);
	    
	    HashMap originalImage =  (HashMap) returndata.get("originalImage");
	    String originalstr =  String.valueOf(originalImage.get("imageUrl"));
	    urlMap.put(Constants.IMAGE_TYPE.originalImage.toString(), originalstr);
	    
	   			
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } 
        return urlMap;
    }
    
    public static String parseJoinOrExitGroup(String jsonData,IWXActivity activity) throws WXNetResponseException
    {
        // Null when handleCommon yields null; otherwise the code text, even if a later read such
        // as description throws.
        String code="";
        try
        {
	    HashMap returndata = handleCommon(jsonData, activity);
	    if (returndata == null)
	    {
		return null;
	    }
	    code = returndata.get("code").toString();
	    String  description = returndata.get("description").toString();
	    Log.i("code", code);
	    Log.i("description", description);
	    HashMap contentMap = (HashMap) returndata.get("content");
	    
	    if(contentMap!=null)
	    {
		   Log.i("contentMap", contentMap.toString());
	    }
	    else
	    {
		 Log.i("contentMap","null");
	    }
	      				
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return code;
    }
    
    public static List<UserBean> parseUsersListBean(String jsonData,IWXActivity activity) throws WXNetResponseException
    {
        List<UserBean> listData = new ArrayList<UserBean>();
        try
        {
	    HashMap returndata = handleCommon(jsonData, activity);
	    if (returndata == null)
	    {
		return null;
	    }
	    HashMap contentMap = (HashMap) returndata.get("content");
	    // Null when the reply or its content map is absent; an exception partway through the loop
	    // instead returns the users parsed so far.
	    if(contentMap == null)
	    {
		Log.i("contentMap","null");
		return null;
	    }
	        List<Map> list = (List<Map>) contentMap.get("users");
	    	Log.i("users",list.toString());
	    	int size = list.size();
			for (int i = 0; i < size; i++)
			{
		           Map<String,String> maps = list.get(i);
		           UserBean bean = parseUserMsg(maps, activity);
				listData.add(bean);
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } 
        return listData;
    }
    @SuppressWarnings("unchecked")
    private static UserBean parseUserMsg(Map<String,String> maps, IWXActivity activity)
    {
	// Missing keys become the string "null" through String.valueOf; EName repeats userName and
	// Deptment repeats jobTitle.
	if(maps ==null)
	{
	    return null;
	}
	UserBean bean = null;
	try
	{
	    bean = new UserBean();	    
		bean.Id         = String.valueOf(maps.get("userId"));
		bean.Name       = String.valueOf(maps.get("userName"));
		bean.EName       = String.valueOf(maps.get("userName"));
		bean.Company    = String.valueOf(maps.get("companyName"));
		bean.Position   = String.valueOf(maps.get("jobTitle"));
       		bean.Deptment   = String.valueOf(maps.get("jobTitle"));
	 
	} 
	catch (Exception e)
	{
	   e.printStackTrace();
	}
	return bean;
    }



}
