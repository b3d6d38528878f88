/*
 * Encodes string bodies as UTF-8 and posts them, as JSON or as a form, through the
 * HTTPClientHelper set beforehand.
 */
package com.melsanor.lib.util;

public class WCFClientHelper {

	/**
	 * Must be set before either post method is called; until then it is null.
	 */
	private HTTPClientHelper httpClientHelper;

	public void setHttpClientHelper(HTTPClientHelper httpClientHelper) {
		this.httpClientHelper = httpClientHelper;
	}

	public byte[] postJSONData(String url, String body) throws Exception {
		return httpClientHelper.post(url, "application/json; charset=UTF-8", body.getBytes("UTF-8"));
	}

	/** body is a form: "action=…&ReqContent=…". */
	public byte[] postStringData(String url, String body) throws Exception {
		return httpClientHelper.post(url, "application/x-www-form-urlencoded; charset=UTF-8",
				body.getBytes("UTF-8"));
	}
}
