package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's shared message: a title, a text, a thumbnail and the shared object. */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject object) {
		this.mediaObject = object;
	}
}
