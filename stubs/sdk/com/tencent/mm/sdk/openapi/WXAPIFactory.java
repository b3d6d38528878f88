package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's factory: a handle registers only under the id it was made with.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return appId == null || appId.equals(id);
			}
		};
	}
}
