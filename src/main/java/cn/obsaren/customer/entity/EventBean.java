package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An event (互动) from the event list or detail reply. DataService also fills beans from
 * circleMarketingInfo rows, whose columns map onto these names ignoring case; times are
 * milliseconds as text, eventsType "0" upcoming and "1" past.
 */
public class EventBean implements Serializable {

	private static final long serialVersionUID = 3121975087264416805L;

	@Expose
	@SerializedName("eventId")
	public String EventId;
	@Expose
	@SerializedName("eventTitle")
	public String EventTitle;
	@Expose
	@SerializedName("eventDescription")
	public String EventDescription;
	@Expose
	@SerializedName("eventAddress")
	public String EventAddress;
	@Expose
	@SerializedName("startTimeStr")
	public String StartTimeStr;
	@Expose
	@SerializedName("endTimeStr")
	public String EndTimeStr;
	@Expose
	@SerializedName("startTime")
	public String StartTime;
	@Expose
	@SerializedName("endTime")
	public String EndTime;
	@Expose
	@SerializedName("topics")
	public String Topics;
	@Expose
	@SerializedName("objectives")
	public String Objectives;
	@Expose
	@SerializedName("participants")
	public String Participants;
	@Expose
	@SerializedName("applyCount")
	public String ApplyCount;
	@Expose
	@SerializedName("displayIndex")
	public String DisplayIndex;
	@Expose
	@SerializedName("zipURL")
	public String ZipURL;
	/** "0" not signed up; the detail screen sets "1" or "2" from status after a sign-up. */
	@Expose
	@SerializedName("applyStatus")
	public String applyStatus;
	@Expose
	@SerializedName("status")
	public String status;
	@Expose
	@SerializedName("eventsType")
	public String eventsType;
	@Expose
	@SerializedName("eventUrl")
	public String eventUrl;
	@Expose
	@SerializedName("isDelete")
	public String isDelete;
	@Expose
	@SerializedName("imageList")
	public List<Image> ImageList;
	@Expose
	@SerializedName("applyList")
	public List<EventVoteApply> ApplyList;
}
