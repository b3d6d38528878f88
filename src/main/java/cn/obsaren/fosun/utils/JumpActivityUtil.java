/*
 * Routes an in-app link string to an action. Product detail links return share data, share links
 * call ShareUtil.showShare, copy links fill the clipboard, detail: strings do nothing, and any
 * other string opens ProductWebViewActivity with a slide-in animation. The parsed page and
 * parameters live in static fields shared by all calls.
 */
package cn.obsaren.fosun.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;

import cn.obsaren.fosun.entity.UrlInfo;
import cn.obsaren.fosun.global.Configuration;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.ui.product.ProductWebViewActivity;
import cn.obsaren.zanduoduo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class JumpActivityUtil {
	
	/**
	 * Static, so a call that parses no link reuses the previous call's values, or null before any.
	 */
	private static String targetPage;
	private static String targetDetailParams;

	
    public static  UrlInfo jump(Activity mactivity,String targetUrl)
    {       
		Class clazz = null;
		Intent intent =new Intent();
		UrlInfo urlInfo = null;
		try
		{
		if(targetUrl.startsWith("link"))//link://类型$页面$参数
		{
			int targetTypeStart = targetUrl.indexOf("://") + 3;
			int targetTypeEnd = targetUrl.indexOf("$", targetTypeStart);
			String targetType = targetUrl.substring(targetTypeStart,targetTypeEnd);
			int targetPageEnd = targetUrl.indexOf("$", targetTypeEnd+1);
			if(targetPageEnd>0){
				targetPage = targetUrl.substring(targetTypeEnd+1, targetPageEnd);
			}else{
				targetPage = targetUrl.substring(targetTypeEnd+1);
			}
			// The parameters stay empty when there is no second $ or nothing follows it.
			if(targetPageEnd!=-1&&targetPageEnd+1<targetUrl.length()){
				targetDetailParams = targetUrl.substring(targetPageEnd+1);
			}else{
				targetDetailParams = "";
			}
			if ("detail".equals(targetPage)&&"product".equals(targetType))
	    	{
				urlInfo = getShareInfo(targetDetailParams, true, true);
				// Returns the share data without starting an activity.
				return urlInfo;
			}
			else if("detail".equals(targetPage)&&targetDetailParams.contains("$")&&("share".equals(targetType)||"copy".equals(targetType)))
			{
				// Share and copy both leave urlInfo and clazz null, so the method returns null and
				// starts nothing.
				if("share".equals(targetType))
				{
					UrlInfo info = getShareInfo(targetDetailParams, true, false);
					ShareUtil.showShare(mactivity,info.getTitle(),info.getDesc(),info.getImage(),info.getLink(),"");
				}
				if("copy".equals(targetType))
				{
					UrlInfo info = getShareInfo(targetDetailParams, false, false);
					ClipboardManager clipboard = (ClipboardManager) mactivity.getSystemService(Activity.CLIPBOARD_SERVICE);
		    		ClipData textCd = ClipData.newPlainText("kkk", info.getLink());
		    		clipboard.setPrimaryClip(textCd);
					ToastUtil.showToast(mactivity,"已将商品链接复制到剪贴板",ToastUtil.LENGTH_LONG);
				}	
			}
		}
	    else if(targetUrl.startsWith("detail:"))
		{
			return null;
		}
		else
		{
			clazz = ProductWebViewActivity.class;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(clazz!=null){
	        intent.setClass(mactivity, clazz);
	        intent.putExtra("targetContent",targetDetailParams);
	        if(clazz ==ProductWebViewActivity.class)
		{ 
		        Bundle b = new Bundle();
		        b.putString("url",targetUrl);
			b.putString("title","");
			intent.putExtras(b);
		}	
		mactivity.startActivity(intent);
		mactivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return urlInfo;
    }
    
    // 参数依次为 customerId、goodsId、标题、图片，以$分隔
    private static  UrlInfo  getShareInfo(String targetDetailParams,boolean isShare,boolean isApp)
    {
    	// Each part must hold key=value, and only the text between its first and second = is used;
    	// too few parts throw ArrayIndexOutOfBoundsException.
    	String [] split = targetDetailParams.split("\\$");
    	String shareUrl;
    	String root_url=Configuration.getProperty("root_url");
        if(isApp)
    	{
        	
        	// Parts are read by position, not by key: customerId at 0 and goodsId at 1; channelId
        	// is fixed at 6, and the sales user comes from the session.
        	shareUrl = root_url+"/HtmlApps/html/public/shop/goods_detail.html?"+
             		"customerId="+split[0].split("=")[1]+
             		"&goodsId="+split[1].split("=")[1]+
             		"&salesUserId="+SessionApp.getInstance_2().getUserId_2()+ "&openId=app&channelId="+6;
    	}
    	else
    	{
    		shareUrl =root_url+"/WXOAuth/AuthUniversal.aspx?pageName=GoodsDetailNew&goUrl="+
    				root_url+"/HtmlApps/html/_pageName_?"+
    				"goodsId="+split[1].split("=")[1]+
    				"&customerId="+split[0].split("=")[1]+
    				"&salesUserId="+SessionApp.getInstance_2().getUserId_2()+"&channelId="+6+"&scope=snsapi_base";    		
    	}
    	UrlInfo urlInfo = new UrlInfo();
    	urlInfo.setLink(shareUrl);
    	// Title and image are set only for sharing, image from part 3 and title from part 2; the
    	// title is URL-decoded as UTF-8, and a failed decode leaves it unset.
    	if(isShare)
    	{
    		urlInfo.setDesc("我发现一个不错的商品，赶紧来看看吧");
        	urlInfo.setImage(split[3].split("=")[1]);
        	try {
        		urlInfo.setTitle(URLDecoder.decode(split[2].split("=")[1], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    	
    	return urlInfo;
    }
    

}
