package cn.obsaren.customer.entity;

/** The coupon gateway's reply: resultCode "200" on success, with the coupon for a detail request. */
public class CouponJsonEntity {
	public String resultCode;
	public String message;
	public CouponDetailEntity couponDetail;
}
