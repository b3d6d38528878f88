package cn.obsaren.customer.entity;

/** A coupon: isexpired "1" once past endDate, status 1 once used; dates as "yyyy-MM-ddTHH:mm:ss". */
public class CouponDetailEntity {
	public String isexpired;
	public int status;
	public String beginDate;
	public String endDate;
	public String couponDesc;
	public String vipName;
	public String qRUrl;
	public String couponID;
}
