/*
 * Gson model of one marquee image with its URL, title, target, delete flag and a sort order.
 * compareTo orders beans by their SortOrder parsed as integers, so a list of them can be sorted
 * directly.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsanor.lib.util.DataConversion;

public class MarqueeBean implements Comparable<MarqueeBean> {

	@Expose
	@SerializedName("param1")
	public String ImageID;
	@Expose
	@SerializedName("param2")
	public String ImageURL;
	@Expose
	@SerializedName("param3")
	public String Title;
	@Expose
	@SerializedName("param4")
	public String SortOrder;
	@Expose
	@SerializedName("param5")
	public String Target;
	@Expose
	@SerializedName("param6")
	public String IsDelete;

	@Override
	public int compareTo(MarqueeBean another) {
		// Each side goes through DataConversion.parseInt with 0 as the fallback argument; a
		// negative difference puts this bean first, so the smaller parsed value sorts earlier.
		return DataConversion.parseInt( SortOrder,    0) - DataConversion.parseInt(another.SortOrder, 0);
	}
}
