/*
 * Per-month order statistics: year, month, order count, order amount and monthly income. Gson
 * fills the private fields by reflection from capitalized keys; the getters and setters just read
 * and write them.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.SerializedName;

public class MonthOrder {
	
	@SerializedName("YearID")
	private int yearID;
	@SerializedName("MonthID")
	private int monthID;
	/**
	 * Absent keys leave numeric fields at 0, so a missing count and a real zero look the same.
	 */
	@SerializedName("OrderCount")
	private int orderCount;
	@SerializedName("OrderAmount")
	private float orderAmount;
	/**
	 * Float like orderAmount, so totals built from many months can pick up rounding.
	 */
	@SerializedName("OrderMonthIncome")
	private float orderMonthIncome;
	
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
	public int getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
	public float getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}
	public float getOrderMonthIncome() {
		return orderMonthIncome;
	}
	public void setOrderMonthIncome(float orderMonthIncome) {
		this.orderMonthIncome = orderMonthIncome;
	}
	
	
}
