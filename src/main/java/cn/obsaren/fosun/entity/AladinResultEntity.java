package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The member gateway's reply: ResultCode 200 is success, Data the result.
 */
public class AladinResultEntity<T> {

	@SerializedName("ResultCode")
	private int resultCode;

	@SerializedName("Message")
	private String message;

	@SerializedName("Data")
	private T t;

	public int getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}

	public T getT() {
		return t;
	}
}
