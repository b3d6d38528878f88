package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's API handle: WeChat sign-in and share can't be had here.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	/** Hands a request to WeChat; the stand-in keeps it in WXAPIFactory.sent and answers true. */
	boolean sendReq(BaseReq req);
}
