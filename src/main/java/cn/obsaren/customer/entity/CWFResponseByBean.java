package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;

/**
 * A reply carrying one object: code "0" is success, message says why not.
 */
public class CWFResponseByBean<T> {

	@Expose
	public String code;

	@Expose
	public String message;

	@Expose
	public T bean;
}
