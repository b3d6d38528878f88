package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API handle: WeChat sign-in and share can't be had here.
 */
public interface IWXAPI {
	boolean registerApp(String appId);
}
