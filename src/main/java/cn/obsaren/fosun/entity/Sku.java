/*
 * Gson-mapped, Serializable price and stock record for one SKU, identified by skuId. Both equals
 * and hashCode use skuId alone, so collections treat two Skus with the same id as one entry.
 */
package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Sku implements Serializable{

	@SerializedName("skuId")
	private String skuId;

	/**
	 * price and salesPrice are separate doubles; the cart totals in ShoppingCarOutInfo read
	 * salesPrice only.
	 */
	@SerializedName("price")
	private double price;

	@SerializedName("overQty")
	private int overQty;

	@SerializedName("salesPrice")
	private double salesPrice;

	@SerializedName("qty")
	private int qty;

	@SerializedName("beginDate")
	private String beginDate;

	@SerializedName("endDate")
	private String endDate;

	@SerializedName("skuProp1")
	private String skuProp1;

	@SerializedName("skuProp2")
	private String skuProp2;

	/**
	 * Both rates and the integral field below are primitives, so keys missing from the JSON read
	 * as 0.
	 */
	@SerializedName("pridiscountRate")
	private double pridiscountRate;

	@SerializedName("discountRate")
	private double discountRate;

	@SerializedName("integral")
	private int integral;


	public int getOverQty() {
		return overQty;
	}

	public void setOverQty(int overQty) {
		this.overQty = overQty;
	}


	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getSkuProp1() {
		return skuProp1;
	}

	public void setSkuProp1(String skuProp1) {
		this.skuProp1 = skuProp1;
	}

	public String getSkuProp2() {
		return skuProp2;
	}

	public void setSkuProp2(String skuProp2) {
		this.skuProp2 = skuProp2;
	}

	public double getPridiscountRate() {
		return pridiscountRate;
	}

	public void setPridiscountRate(double pridiscountRate) {
		this.pridiscountRate = pridiscountRate;
	}

	public double getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(double discountRate) {
		this.discountRate = discountRate;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}
	/**
	 * Two Skus are equal when their skuIds are equal. Price, stock and dates are ignored, so list
	 * lookups match by id alone. An argument that is not a Sku is never equal. This skuId is
	 * dereferenced, so it must be set.
	 */
	@Override
	public boolean equals(Object obj){
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(obj instanceof Sku)) {
			return false;
		}
		return this.getSkuId().equals(((Sku)obj).getSkuId());
	}

	@Override
	public int hashCode(){
		// Matches equals by hashing skuId only, so equal Skus land in the same hash bucket; a null
		// skuId hashes to 0 instead of throwing.
		return skuId == null ? 0 : skuId.hashCode();
	}
}
