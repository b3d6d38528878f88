package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A gateway's reply: for orders ResultCode 0 is success and Data holds whichever of the order list,
 * one order or the order's actions was asked for; other gateways answer code "200".
 */
public class CommonObjectEntity<T> {

	@Expose
	@SerializedName("ResultCode")
	public int resultCode;

	@Expose
	@SerializedName("Message")
	public String message;

	@Expose
	@SerializedName("Data")
	private Content<T> content;

	/** The code of the gateways that answer "200" for success. */
	@Expose
	@SerializedName("code")
	private String code;

	public Content<T> getContent() {
		return content;
	}

	public String getCode() {
		return code;
	}

	public static class Content<T> {

		@Expose
		@SerializedName("OrderListInfo")
		public T orderListInfo;

		@Expose
		@SerializedName("Actions")
		public List<T> orderActionList;

		@Expose
		@SerializedName("OrderList")
		private List<T> dataList;

		public List<T> getDataList() {
			return dataList;
		}
	}
}
