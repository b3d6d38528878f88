package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A comment on an event or an info item; DisplayIndex and Timestamp are the cursor for older pages. */
public class EventComment {
	@Expose
	@SerializedName("userImageUrl")
	public String UserImageUrl;
	@Expose
	@SerializedName("userName")
	public String UserName;
	@Expose
	@SerializedName("content")
	public String Content;
	@Expose
	@SerializedName("createTime")
	public String CreateTime;
	@Expose
	@SerializedName("displayIndex")
	public String DisplayIndex;
	@Expose
	@SerializedName("timestamp")
	public String Timestamp;
}
