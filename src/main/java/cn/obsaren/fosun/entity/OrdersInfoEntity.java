/*
 * Holds one order as Gson reads it from or writes it to JSON, with each @SerializedName binding a
 * field to a capitalised key such as "OrdersID" or "OrderDetails". Identifiers, dates, delivery
 * codes and status travel as plain strings, amounts as doubles and the item count as an int, while
 * line items sit in a list of OrdersDetailInfo. Getters and setters only read and write fields,
 * with no checks or conversion. toString joins every field, the nested list included, into one
 * line.
 */
package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable lets instances go through Java object serialization too; for that to
 * succeed, the nested list and each of its elements must also be serializable.
 */
public class OrdersInfoEntity implements Serializable {

	@SerializedName("OrdersID")
	private String ordersID;
	@SerializedName("MemberID")
	private String memberID;
	@SerializedName("SourceClientID")
	private String sourceClientID;
	@SerializedName("SourceOrdersID")
	private String sourceOrdersID;
	@SerializedName("SourceOrdersNO")
	private String sourceOrdersNO;
	@SerializedName("SourceOrderDate")
	private String sourceOrderDate;
	@SerializedName("SourceStoreID")
	private String sourceStoreID;
	/**
	 * Delivery type, delivery time type and status are stored as opaque strings, and this class
	 * defines no set of allowed values for them.
	 */
	@SerializedName("DeliverType")
	private String deliverType;
	@SerializedName("DeliverTimeType")
	private String deliverTimeType;
	@SerializedName("Remark")
	private String remark;
	
	@SerializedName("Status")
	private String status;
	
	@SerializedName("ConsigneeName")
	private String consigneeName;
	@SerializedName("ConsigneePhoneNO")
	private String consigneePhoneNO;
	@SerializedName("ConsigneeAddress")
	private String consigneeAddress;
	/**
	 * The money fields are independent doubles: nothing here derives orderFactAmount from the
	 * total, shipment and offers. Each holds whatever the JSON or a setter supplied, and a key
	 * missing from the JSON leaves 0.0.
	 */
	@SerializedName("OrderTotalAmount")
	private double orderTotalAmount;
	@SerializedName("OrderItemTotalCount")
	private int orderItemTotalCount;
	/**
	 * Gson matches on the annotation string "OrderItemTotalAmont", so changing that string changes
	 * which JSON key fills this field; the accessor names can change without affecting parsing.
	 */
	@SerializedName("OrderItemTotalAmont")
	private double orderItemTotalAmont;
	@SerializedName("Shipment")
	private double shipment;
	@SerializedName("ActivityOffer")
	private double activityOffer;
	@SerializedName("VoucherOffer")
	private double voucherOffer;
	@SerializedName("OrderFactAmount")
	private double orderFactAmount;

	/**
	 * The JSON key "OrderDetails" fills a field named ordersInfo, so getOrdersInfo returns the
	 * line items; it stays null when the key is absent.
	 */
	@SerializedName("OrderDetails")
	private List<OrdersDetailInfo> ordersInfo;
    /**
     * Starts false, and Gson builds this class through its implicit no-argument constructor, so a
     * payload without "IsPaid" leaves it false.
     */
    @SerializedName("IsPaid")
	private boolean IsPaid=false;
     
   
	
	
	/**
	 * The doubled "Is" comes from the capitalised field name IsPaid; bean-style tools derive the
	 * property name "isPaid" from this getter and setter pair.
	 */
	public boolean isIsPaid() {
		return IsPaid;
	}

	public void setIsPaid(boolean isPaid) {
		IsPaid = isPaid;
	}

	public String getSourceClientID() {
		return sourceClientID;
	}

	public void setSourceClientID(String sourceClientID) {
		this.sourceClientID = sourceClientID;
	}

	public String getSourceOrderDate() {
		return sourceOrderDate;
	}

	public void setSourceOrderDate(String sourceOrderDate) {
		this.sourceOrderDate = sourceOrderDate;
	}

	public String getOrdersID() {
		return ordersID;
	}

	public void setOrdersID(String ordersID) {
		this.ordersID = ordersID;
	}

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public String getSourceOrdersID() {
		return sourceOrdersID;
	}

	public void setSourceOrdersID(String sourceOrdersID) {
		this.sourceOrdersID = sourceOrdersID;
	}

	public String getSourceStoreID() {
		return sourceStoreID;
	}

	public void setSourceStoreID(String sourceStoreID) {
		this.sourceStoreID = sourceStoreID;
	}

	public String getSourceOrdersNO() {
		return sourceOrdersNO;
	}

	public void setSourceOrdersNO(String sourceOrdersNO) {
		this.sourceOrdersNO = sourceOrdersNO;
	}

	public String getDeliverType() {
		return deliverType;
	}

	public void setDeliverType(String deliverType) {
		this.deliverType = deliverType;
	}

	public String getDeliverTimeType() {
		return deliverTimeType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setDeliverTimeType(String deliverTimeType) {
		this.deliverTimeType = deliverTimeType;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public String getConsigneePhoneNO() {
		return consigneePhoneNO;
	}

	public void setConsigneePhoneNO(String consigneePhoneNO) {
		this.consigneePhoneNO = consigneePhoneNO;
	}

	public String getConsigneeAddress() {
		return consigneeAddress;
	}

	public void setConsigneeAddress(String consigneeAddress) {
		this.consigneeAddress = consigneeAddress;
	}

	public double getOrderTotalAmount() {
		return orderTotalAmount;
	}

	public void setOrderTotalAmount(double orderTotalAmount) {
		this.orderTotalAmount = orderTotalAmount;
	}

	public int getOrderItemTotalCount() {
		return orderItemTotalCount;
	}

	public void setOrderItemTotalCount(int orderItemTotalCount) {
		this.orderItemTotalCount = orderItemTotalCount;
	}

	public double getOrderItemTotalAmont() {
		return orderItemTotalAmont;
	}

	public void setOrderItemTotalAmont(double orderItemTotalAmont) {
		this.orderItemTotalAmont = orderItemTotalAmont;
	}

	public double getShipment() {
		return shipment;
	}

	public void setShipment(double shipment) {
		this.shipment = shipment;
	}

	public double getActivityOffer() {
		return activityOffer;
	}

	public void setActivityOffer(double activityOffer) {
		this.activityOffer = activityOffer;
	}

	public double getVoucherOffer() {
		return voucherOffer;
	}

	public void setVoucherOffer(double voucherOffer) {
		this.voucherOffer = voucherOffer;
	}

	public double getOrderFactAmount() {
		return orderFactAmount;
	}

	public void setOrderFactAmount(double orderFactAmount) {
		this.orderFactAmount = orderFactAmount;
	}
    
    
	/**
	 * Returns the stored list itself, so a caller that modifies it changes this order's line
	 * items.
	 */
	public List<OrdersDetailInfo> getOrdersInfo() {
		return ordersInfo;
	}

	public void setOrdersInfo(List<OrdersDetailInfo> ordersInfo) {
		this.ordersInfo = ordersInfo;
	}

	@Override
	public String toString() {
		return "OrdersInfo [ordersID=" + ordersID + ", memberID=" + memberID
				+ ", sourceClientID=" + sourceClientID + ", sourceOrdersID="
				+ sourceOrdersID + ", sourceOrdersNO=" + sourceOrdersNO
				+ ", sourceOrderDate=" + sourceOrderDate + ", sourceStoreID="
				+ sourceStoreID + ", deliverType=" + deliverType
				+ ", deliverTimeType=" + deliverTimeType + ", remark=" + remark
				+ ", status=" + status + ", consigneeName=" + consigneeName
				+ ", consigneePhoneNO=" + consigneePhoneNO
				+ ", consigneeAddress=" + consigneeAddress
				+ ", orderTotalAmount=" + orderTotalAmount
				+ ", orderItemTotalCount=" + orderItemTotalCount
				+ ", orderItemTotalAmont=" + orderItemTotalAmont + ", shipment="
				+ shipment + ", activityOffer=" + activityOffer
				+ ", voucherOffer=" + voucherOffer + ", orderFactAmount="
				+ orderFactAmount + ", ordersInfo=" + ordersInfo + ", IsPaid="
				+ IsPaid + "]";
	}

	

	


}
