/*
 * Holds one vote option's id and title; Serializable so an EventVote carrying a list of them can
 * be serialized whole.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One choice of a vote. */
public class EventVoteOption implements Serializable {

	private static final long serialVersionUID = -2431709466071516112L;

	@Expose
	@SerializedName("optionId")
	public String OptionId;
	@Expose
	@SerializedName("optionTitle")
	public String OptionTitle;
}
