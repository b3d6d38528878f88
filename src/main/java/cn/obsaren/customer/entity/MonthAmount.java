/*
 * Per-month amount totals for one year and month, read by Gson from capitalized keys into private
 * fields. Gson sets the fields by reflection, not through the setters, which exist for code that
 * builds or edits instances by hand.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.SerializedName;

public class MonthAmount {
	
	@SerializedName("YearID")
	private int yearID;
	@SerializedName("MonthID")
	private int monthID;
	/**
	 * The key GetVipAmount maps to collectAmount, so the field name does not match the JSON.
	 */
	@SerializedName("GetVipAmount")
	private float collectAmount;
	/**
	 * Amounts are float, so large values or cents may round; sum with care when precision matters.
	 */
	@SerializedName("OrderAmount")
	private float orderAmount;
	@SerializedName("TotalAmount")
	private float totalAmount;

	public int getYearID() {
		return yearID;
	}
	public void setYearID(int yearID) {
		this.yearID = yearID;
	}
	public int getMonthID() {
		return monthID;
	}
	public void setMonthID(int monthID) {
		this.monthID = monthID;
	}
	public float getCollectAmount() {
		return collectAmount;
	}
	public void setCollectAmount(float collectAmount) {
		this.collectAmount = collectAmount;
	}
	public float getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}
	public float getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(float totalAmount) {
		this.totalAmount = totalAmount;
	}
}
