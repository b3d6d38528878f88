package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One field of an event's sign-up form: its title and the answer the user gives.
 */
public class EventVoteApply implements Serializable {

	private static final long serialVersionUID = -4470861536391904207L;

	@Expose
	@SerializedName("applyId")
	public String ApplyId;
	@Expose
	@SerializedName("applyTitle")
	public String ApplyTitle;
	@Expose
	@SerializedName("applyResult")
	public String ApplyResult;
	@Expose
	@SerializedName("isDelete")
	public String IsDelete;
}
