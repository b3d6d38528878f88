package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's request: its kind and the caller's transaction id. */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
