/*
 * Serializable Gson model of one option, a lookup ID paired with its value, both strings. toString
 * prints every field on its own line by reflection.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class Option implements Serializable {

	/**
	 * @category 序列化ID
	 */
	private static final long serialVersionUID = 4335243340997514450L;

	@Expose
	@SerializedName("optionLookupID")
	public String optionLookupID;

	@Expose
	@SerializedName("optionValue")
	public String optionValue;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.MULTI_LINE_STYLE);
	}
}
