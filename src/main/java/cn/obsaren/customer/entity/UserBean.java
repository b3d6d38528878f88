/*
 * Holds one user's account data, read from JSON by Gson through the @SerializedName keys, plus
 * display and check-box selection fields that carry no JSON key; it can also travel through Java
 * serialization.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserBean implements Serializable {

	@Expose
	@SerializedName("clientID")
	public String clientID;

	/**
	 * Gson matches keys case-sensitively, so the JSON key "CustomerId" fills customerId, while
	 * "customerId" would be ignored.
	 */
	@Expose
	@SerializedName("CustomerId")
	public String customerId;

	@Expose
	@SerializedName("CustomerName")
	public String customerName;

	@Expose
	@SerializedName("loginName")
	public String loginName;

	@Expose
	@SerializedName("UserId")
	public String userId;

	@Expose
	@SerializedName("UnitId")
	public String unitId;

	@Expose
	@SerializedName("RoleCodeList")
	public ArrayList<RoleCodeEntity> roleCodeList;

	public String Name;

	public String Position;
	public String Company;
	public String Deptment;
	public String AvatarUrl;

	public String Id;

	@Expose
	@SerializedName("userType")
	public String userType;

	@Expose
	@SerializedName("UserName")
	public String userName;

	@Expose
	@SerializedName("updateURL")
	public String updateURL;

	@Expose
	@SerializedName("IsMandatory")
	public String IsMandatory;

	/**
	 * If the key is missing, the int stays 0, because Gson sets only the fields whose keys are
	 * present.
	 */
	@Expose
	@SerializedName("isActivation")
	public int isActivation;

	@Expose
	@SerializedName("isFriend")
	public String isFriend;

	@Expose
	@SerializedName("oaUrl")
	public String oaUrl;

	@Expose
	@SerializedName("isLoginLicall")
	public String isLoginLicall;

	@Expose
	@SerializedName("isMandatoryUpdate")
	public int isMandatoryUpdate;

	@Expose
	@SerializedName("groupViable")
	public int groupViable;

	@Expose
	@SerializedName("refreshTime")
	public int refreshTime;

	public String EName;

	public boolean isShowDelete;

	public int Type;
	public boolean isChecked;
	/**
	 * This stays true for Gson-parsed objects too, because the no-argument constructor exists and
	 * Gson runs it before filling fields.
	 */
	public boolean checkAble = true;
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2131944642525120390L;

	public UserBean() {
		super();
	}

	public UserBean(int type) {
		super();
		Type = type;
	}

	/**
	 * Builds a selectable entry with only Id and Name set, so every JSON-backed field stays null
	 * or 0.
	 */
	public UserBean(String id, String name, boolean isChecked, boolean ableCheck) {
		Id = id;
		Name = name;
		this.isChecked = isChecked;
		checkAble = ableCheck;
	}

	public static class RoleCodeEntity implements Serializable {
		@Expose
		@SerializedName("RoleCode")
		public String roleCode;
	}
	/**订单**/
	public static final transient String releCodeOrder = "CustomerOrders";
	/**
	 * Being static, these constants belong to the class and never appear in a serialized or JSON
	 * form.
	 */
	public static final transient String releCodeSales = "EveryoneSales";
	/**权限*/
	public static final transient String roleCodeService = "CustomerService";

	@Override
	public String toString() {
		// Lists all 29 instance fields in a fixed order. roleCodeList prints through
		// ArrayList.toString, and RoleCodeEntity has no toString of its own, so its entries show
		// as class name and hash code.
		return "UserBean [isLoginLicall=" + isLoginLicall +
				", clientID=" + clientID +
				", customerId=" + customerId +
				", customerName=" + customerName +
				", loginName=" + loginName +
				", userId=" + userId +
				", unitId=" + unitId +
				", roleCodeList=" + roleCodeList +
				", userType=" + userType +
				", userName=" + userName +
				", updateURL=" + updateURL +
				", IsMandatory=" + IsMandatory +
				", isActivation=" + isActivation +
				", isFriend=" + isFriend +
				", oaUrl=" + oaUrl +
				", isMandatoryUpdate=" + isMandatoryUpdate +
				", groupViable=" + groupViable +
				", refreshTime=" + refreshTime +
				", Id=" + Id +
				", Name=" + Name +
				", EName=" + EName +
				", Position=" + Position +
				", Deptment=" + Deptment +
				", Company=" + Company +
				", AvatarUrl=" + AvatarUrl +
				", isShowDelete=" + isShowDelete +
				", Type=" + Type +
				", isChecked=" + isChecked +
				", checkAble=" + checkAble +
				"]";
	}
}
