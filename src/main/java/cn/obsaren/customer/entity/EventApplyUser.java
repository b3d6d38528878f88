package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Someone who signed up for an event. */
public class EventApplyUser {
	@Expose
	@SerializedName("userImageUrl")
	public String UserImageUrl;
	@Expose
	@SerializedName("userName")
	public String UserName;
}
