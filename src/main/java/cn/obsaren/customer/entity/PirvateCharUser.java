/*
 * Model of one private chat contact: Gson fills the ID, display index, name and image URL, while
 * the unannotated fields hold client-side last-message preview, unread state and company name.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PirvateCharUser {

	public String lastMsg;
	public String lastTime;
	public String lastType;
	public String lastMsgBy;

	/**
	 * Unread state starts false and 0 for each new instance.
	 */
	public boolean ExsistNewMsg = false;
	public int NewMsgCount = 0;

	
	@Expose
	@SerializedName("userId")
	public String userId;
	@Expose
	@SerializedName("displayIndex")
	public String displayIndex;
	@Expose
	@SerializedName("userName")
	public String userName;
	
	//公司名称
	public String company;
	
	@Expose
	@SerializedName("userImageUrl")
	public String userImageUrl;
}
