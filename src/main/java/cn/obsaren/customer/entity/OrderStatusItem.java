/*
 * Gson model of one node in an order's status flow: node ID and value, its sequence number, a pay
 * method, and the previous and next values that link neighbouring nodes.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderStatusItem {

	@Expose
	@SerializedName("nodeId")
	public String nodeId;

	@Expose
	@SerializedName("nodeValue")
	public String nodeValue;

	@Expose
	@SerializedName("sequence")
	public int sequence;

	@Expose
	@SerializedName("payMethod")
	public String payMethod;

	@Expose
	@SerializedName("previousValue")
	public String previousValue;

	@Expose
	@SerializedName("nextValue")
	public String nextValue;

}
