/*
 * Serializable Gson model of an image entry: its URL and a delete flag, both kept as strings.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable {
	
	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = -2796700970771685800L;

	@Expose
	@SerializedName("imageUrl")
	public String ImageUrl;

	@Expose
	@SerializedName("IsDelete")
	public String IsDelete;
}
