package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;

/**
 * A reply carrying a list: code "0" is success, description says why not.
 */
public class CWFResponse<T> {

	@Expose
	public String code;

	@Expose
	public String description;
}
