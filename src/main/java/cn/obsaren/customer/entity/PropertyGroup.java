package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Serializable Gson wrapper around a list of DynamicProperty entries, with a multi-line reflective
 * toString for logging.
 */
public class PropertyGroup implements Serializable {

	/**
	 * @category 序列化ID
	 */
	private static final long serialVersionUID = -8347452064724282974L;

	@Expose
	@SerializedName("propertyList")
	public List<DynamicProperty> propertyList;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.MULTI_LINE_STYLE);
	}
}
