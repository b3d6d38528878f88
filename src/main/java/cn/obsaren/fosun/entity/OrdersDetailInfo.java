/*
 * Holds one order line: source SKU and item ids, item name and image, quantity, price, remark and
 * four SKU property strings. Gson fills the fields from the capitalized JSON keys named in the
 * annotations, and the accessors read and write them without checks.
 */
package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 订单信息
 */
public class OrdersDetailInfo implements Serializable{
	
	/**
	 * Each key differs from its field name only in the case of the first letter. The annotation
	 * fixes the key, so a field can be renamed freely, but editing an annotation changes which key
	 * is read.
	 */
	@SerializedName("SourceSKUID")
	private String sourceSKUID; //skuID
	@SerializedName("SourceItemID")
	private String sourceItemID; //item ID
	@SerializedName("SourceItemName")
	private String sourceItemName; //itemName
	@SerializedName("SourceItemImageUrl")
	private String sourceItemImageUrl; //itemImageUrl
	/**
	 * Stays 0 when the key is missing from the JSON.
	 */
	@SerializedName("Quantity")
	private int quantity; //数量
	/**
	 * The price is a double, and no field here combines it with the quantity.
	 */
	@SerializedName("Price")
	private double price; //价格
	@SerializedName("Remark")
	private String remark;  //备注
	/**
	 * The four SKU property strings are null when their keys are missing.
	 */
	@SerializedName("SourceSKUProp1")
	private String sourceSKUProp1;
	@SerializedName("SourceSKUProp2")
	private String sourceSKUProp2;
	@SerializedName("SourceSKUProp3")
	private String sourceSKUProp3;
	@SerializedName("SourceSKUProp4")
	private String sourceSKUProp4;
	
	
	public String getSourceSKUID() {
		return sourceSKUID;
	}

	public void setSourceSKUID(String sourceSKUID) {
		this.sourceSKUID = sourceSKUID;
	}

	public String getSourceItemID() {
		return sourceItemID;
	}

	public void setSourceItemID(String sourceItemID) {
		this.sourceItemID = sourceItemID;
	}

	public String getSourceItemName() {
		return sourceItemName;
	}

	public void setSourceItemName(String sourceItemName) {
		this.sourceItemName = sourceItemName;
	}

	public String getSourceItemImageUrl() {
		return sourceItemImageUrl;
	}

	public void setSourceItemImageUrl(String sourceItemImageUrl) {
		this.sourceItemImageUrl = sourceItemImageUrl;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSourceSKUProp1() {
		return sourceSKUProp1;
	}

	public void setSourceSKUProp1(String sourceSKUProp1) {
		this.sourceSKUProp1 = sourceSKUProp1;
	}

	public String getSourceSKUProp2() {
		return sourceSKUProp2;
	}

	public void setSourceSKUProp2(String sourceSKUProp2) {
		this.sourceSKUProp2 = sourceSKUProp2;
	}

	public String getSourceSKUProp3() {
		return sourceSKUProp3;
	}

	public void setSourceSKUProp3(String sourceSKUProp3) {
		this.sourceSKUProp3 = sourceSKUProp3;
	}

	public String getSourceSKUProp4() {
		return sourceSKUProp4;
	}

	public void setSourceSKUProp4(String sourceSKUProp4) {
		this.sourceSKUProp4 = sourceSKUProp4;
	}

	@Override
	public String toString() {
		// Lists all eleven fields in declaration order.
		return "OrdersDetailInfo [sourceSKUID=" + sourceSKUID
				+ ", sourceItemID=" + sourceItemID + ", sourceItemName="
				+ sourceItemName + ", sourceItemImageUrl=" + sourceItemImageUrl
				+ ", quantity=" + quantity + ", price=" + price + ", remark="
				+ remark + ", sourceSKUProp1=" + sourceSKUProp1
				+ ", sourceSKUProp2=" + sourceSKUProp2 + ", sourceSKUProp3="
				+ sourceSKUProp3 + ", sourceSKUProp4=" + sourceSKUProp4 + "]";
	}

	
	
	
}
