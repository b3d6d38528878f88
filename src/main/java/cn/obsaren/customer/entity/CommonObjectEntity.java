package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The order gateway's reply: ResultCode 0 is success, Data holds whichever of the order list,
 * one order or the order's actions was asked for.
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

	public Content<T> getContent() {
		return content;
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
