/*
 * Holds one vote of an event with its options, read from the keys named in each SerializedName.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A vote of an event; VoteFlag "0" until the user has voted. */
public class EventVote implements Serializable {

	/**
	 * Kept fixed so a serialized vote still reads back after fields change; altering it makes
	 * those reads fail.
	 */
	private static final long serialVersionUID = 6106347723513407721L;

	@Expose
	@SerializedName("eventId")
	public String EventId;
	@Expose
	@SerializedName("voteId")
	public String VoteId;
	@Expose
	@SerializedName("voteTitle")
	public String VoteTitle;
	@Expose
	@SerializedName("voteFlag")
	public String VoteFlag;
	@Expose
	@SerializedName("optionList")
	public List<EventVoteOption> OptionList;
}
