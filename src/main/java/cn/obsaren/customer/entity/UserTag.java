/*
 * Pairs a user's id, activation and friend flags and property groups, all read from JSON by Gson,
 * with an attached UserBean, and prints every field through reflection.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class UserTag implements Serializable{

	public UserBean userBean;//用户基本信息
	
	@Expose
	@SerializedName("userID")
	public String userID;

    @Expose
    @SerializedName("isActivation")
    public int isActivation;

    @Expose
	@SerializedName("isFriend")
	public String isFriend;
    
    @Expose
    @SerializedName("propertyGroup")
    public List<PropertyGroup> propertyGroup;

	@Override
	public String toString() {
		// Reflection picks up each non-static field, including the nested userBean, one per line.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	private static final long serialVersionUID = -6592500536467073591L;
}
