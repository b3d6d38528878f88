package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's factory: a handle registers only under the id it was made with,
 * and the requests it sends stay in sent, where a test can read them.
 */
public class WXAPIFactory {

	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return appId == null || appId.equals(id);
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sent.add(req);
				return true;
			}
		};
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return createWXAPI(context, appId);
	}
}
