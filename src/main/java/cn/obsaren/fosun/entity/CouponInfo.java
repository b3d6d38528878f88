/*
 * Holds one coupon. Gson fills it from capitalized JSON keys such as CouponId onto lower-case
 * public fields. isChecked has no annotation and records whether the coupon is to be used.
 */
package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 优惠券类
 */
public class CouponInfo implements Serializable{

	@SerializedName(value = "CouponId")
	public String couponId;  //优惠券ID
	@SerializedName(value = "CouponDesc")
	public String couponDesc;  //优惠券描述
	@SerializedName(value = "StartDate")
	public String startDate;  //优惠券开始使用日期
	@SerializedName(value = "EndDate")
	public String endDate;  //优惠券结束日期
	@SerializedName(value = "ValidDateDesc")
	public String validDateDesc;  //优惠券使用时间描述
	@SerializedName(value = "DisplayIndex")
	public String displayIndex;  //显示顺序
	/**
	 * Kept as a String, so compare it with "1", not the number 1.
	 */
	@SerializedName(value = "EnableFlag")
	public String enableFlag;  //优惠券是否可以使用  0：不可以使用  1：可以使用
	/**
	 * The amount is a double.
	 */
	@SerializedName(value = "CouponAmount")
	public double couponAmount;  //优惠券金额
	/**
	 * Without an annotation, Gson matches this only by its own field name. It is false unless set.
	 */
	public boolean isChecked;  //false:不使用 true:使用
	
	
	@Override
	public String toString() {
		return "CouponInfo [couponId=" + couponId + ", couponDesc="
				+ couponDesc + ", startDate=" + startDate + ", endDate="
				+ endDate + ", validDateDesc=" + validDateDesc
				+ ", displayIndex=" + displayIndex + ", enableFlag="
				+ enableFlag + ", couponAmount=" + couponAmount + ", isChecked="
				+ isChecked + "]";
	}
	
	
}
