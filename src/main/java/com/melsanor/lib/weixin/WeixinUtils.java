/*
 * Shares a web page to a WeChat chat through the WeChat SDK, using one IWXAPI stored statically by
 * initWeiXinApi. sendWebToWeixin wraps the page in a media message with a title, description and
 * optional PNG thumbnail, then sends it as a request to the chat scene.
 */
package com.melsanor.lib.weixin;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeixinUtils {

	private static IWXAPI api;

	/** Registers the app with WeChat under appId. */
	public static void initWeiXinApi(Context context, String appId) {
		api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
	}

	/** Shares a web page to a WeChat chat, with the thumbnail as a PNG. */
	public static void sendWebToWeixin(Context context, String title, String description, String url, Bitmap thumb) {
		if (api == null) {
			initWeiXinApi(context, null);
		}
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title;
		message.description = description;
		// Without a thumbnail, thumbData is left unset.
		if (thumb != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.PNG, 100, png);
			message.thumbData = png.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp makes each request's transaction tag distinct, e.g. "webpage" followed by
		// the current millis.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
