package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A node of the marketing and business guides: its packaged page (ZipURL), a summary and the
 * nodes under it. ShowTitle, ShowLine and ItemName are only set on the phone, for the list rows.
 */
public class BusinessBean implements Serializable {

	private static final long serialVersionUID = 1L;
	@Expose
	@SerializedName("param1")
	public String ID;
	@Expose
	@SerializedName("param2")
	public String BusinessName;
	@Expose
	@SerializedName("param3")
	public String ZipURL;
	@Expose
	@SerializedName("param4")
	public String Summary;
	@Expose
	@SerializedName("itemList")
	public List<BusinessBean> list1;

	public boolean ShowTitle;
	public boolean ShowLine;
	public String ItemName;
}
