package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The shop gateway's reply: code "200" is success, content the result.
 */
public class WapResultEntity<T> {

	@SerializedName("code")
	private String resultCode;

	@SerializedName("description")
	private String description;

	@SerializedName("content")
	private T t;

	public String getResultCode() {
		return resultCode;
	}

	public String getDescription() {
		return description;
	}

	public T getT() {
		return t;
	}
}
