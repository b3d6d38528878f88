package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a user's card: a code naming what it is, the label shown and its value.
 */
public class DynamicProperty implements Serializable {

	private static final long serialVersionUID = 4518730962204756613L;

	@Expose
	@SerializedName("propertyCode")
	public String propertyCode;

	@Expose
	@SerializedName("propertyName")
	public String propertyName;

	@Expose
	@SerializedName("propertyValue")
	public String propertyValue;
}
