/*
 * Carries an order line's property pairs as read from the server: PropNameN names the property and
 * PropDetailNameN gives its value, for N from 1 to 5. There are getters only, and a pair the line
 * lacks stays null, so a caller tests each before showing it.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An order line's properties (colour, size …): up to five name and value pairs.
 */
public class GGEntity {

	/**
	 * Every field carries Expose, so a Gson built to skip fields without it still reads all ten; a
	 * new field needs Expose as well.
	 */
	@Expose
	@SerializedName("PropName1")
	private String propName1;
	@Expose
	@SerializedName("PropDetailName1")
	private String propDetailName1;
	@Expose
	@SerializedName("PropName2")
	private String propName2;
	@Expose
	@SerializedName("PropDetailName2")
	private String propDetailName2;
	@Expose
	@SerializedName("PropName3")
	private String propName3;
	@Expose
	@SerializedName("PropDetailName3")
	private String propDetailName3;
	@Expose
	@SerializedName("PropName4")
	private String propName4;
	@Expose
	@SerializedName("PropDetailName4")
	private String propDetailName4;
	@Expose
	@SerializedName("PropName5")
	private String propName5;
	@Expose
	@SerializedName("PropDetailName5")
	private String propDetailName5;

	public String getPropName1() {
		return propName1;
	}

	public String getPropDetailName1() {
		return propDetailName1;
	}

	public String getPropName2() {
		return propName2;
	}

	public String getPropDetailName2() {
		return propDetailName2;
	}

	public String getPropName3() {
		return propName3;
	}

	public String getPropDetailName3() {
		return propDetailName3;
	}

	public String getPropName4() {
		return propName4;
	}

	public String getPropDetailName4() {
		return propDetailName4;
	}

	public String getPropName5() {
		return propName5;
	}

	public String getPropDetailName5() {
		return propDetailName5;
	}
}
