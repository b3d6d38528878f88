/*
 * Gson-mapped model of one chat group, holding its profile, member count, permission flags and a
 * list of other members' avatars. All server values arrive as strings, including counts and the
 * can-flags, so callers compare or parse them as text. The unannotated fields at the end hold
 * client-side state for the group's conversation preview and unread badge. toString dumps every
 * field by reflection, which helps when logging a parsed response.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

@SuppressWarnings("unused")
public class GroupBean {

	@Expose
	@SerializedName("displayIndex")
	public String DisplayIndex;
	@Expose
	@SerializedName("groupId")
	public String GroupId;
	@Expose
	@SerializedName("groupType")
	public String GroupType;
	@Expose
	@SerializedName("groupName")
	public String GroupName;
	@Expose
	@SerializedName("groupDescription")
	public String GroupDesc;
	@Expose
	@SerializedName("groupImage")
	public String GroupImage;
	@Expose
	@SerializedName("groupEmail")
	public String GroupEmail;
	@Expose
	@SerializedName("groupPhone")
	public String GroupPhone;
	@Expose
	@SerializedName("groupWebsite")
	public String GroupWebsite;
	@Expose
	@SerializedName("userCount")
	public String MemberCount;
	@Expose
	@SerializedName("userStatus")
	public String MemberStatus;
	@Expose
	@SerializedName("canDelete")
	public String CanDelete;
	@Expose
	@SerializedName("canChat")
	public String CanChat;
	@Expose
	@SerializedName("canInvite")
	public String CanInvite;
	@Expose
	@SerializedName("canQuit")
	public String CanQuit;
	@Expose
	@SerializedName("canViewLog")
	public String CanViewLog;
	
	@Expose
	@SerializedName("auditNeededLevel")
	public String CanNeedAudit;
	@Expose
	@SerializedName("invitationPublicLevel") //0,1(群管理员可邀请),2
	public String invitationPublicLevel;

	
	@Expose
	@SerializedName("otherAvatar")
	public List<OtherAvatar> otherAvatar;

	public String lastMsg;
	public String lastTime;
	public String lastMsgBy;
	
	public boolean ExsistNewMsg = false;
	public int NewMsgCount = 0;
	
	/**
	 * Non-static inner class, so each instance belongs to an enclosing GroupBean.
	 */
	public class OtherAvatar {
		
		@Expose
		@SerializedName("userID")
		public int userID;
		@Expose
		@SerializedName("userName")
		public String userName;
		@Expose
		@SerializedName("headerImage")
		public String headerImage;
		
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
