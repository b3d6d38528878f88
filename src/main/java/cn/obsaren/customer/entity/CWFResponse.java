package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A reply carrying lists: code "200" is success, description says why not; content holds the list
 * the request asked for, timestamp when the server's data last changed, totalPage the pages.
 */
public class CWFResponse<T> {

	@Expose
	public String code;

	@Expose
	public String description;

	@Expose
	public String timestamp;

	@Expose
	public int totalPage;

	@Expose
	public Content<T> content;

	public List<T> getList1() {
		return content == null ? null : content.itemList;
	}

	public List<T> getList2() {
		return content == null ? null : content.userList;
	}

	public List<T> getList4() {
		return content == null ? null : content.trainList;
	}

	public List<T> getEventList() {
		return content == null ? null : content.eventList;
	}

	public List<T> getGroupList() {
		return content == null ? null : content.groupList;
	}

	public static class Content<T> {
		@Expose
		@SerializedName("itemList")
		List<T> itemList;
		@Expose
		@SerializedName("userList")
		List<T> userList;
		@Expose
		@SerializedName("trainList")
		List<T> trainList;
		@Expose
		@SerializedName("eventList")
		List<T> eventList;
		@Expose
		@SerializedName("groupList")
		List<T> groupList;
		/** Whether the list holds everything, so no further page is to be asked for. */
		@Expose
		public String IsAll;
	}
}
