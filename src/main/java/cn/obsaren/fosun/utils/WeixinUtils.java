package cn.obsaren.fosun.utils;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinUtils {

	/** Registers the app with WeChat under appId. */
	public static void initWeiXinApi(Context context, String appId) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
	}
}
