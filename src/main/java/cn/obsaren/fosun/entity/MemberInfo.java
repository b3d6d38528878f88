/*
 * Holds a member profile. It has VipID, VipName, VipNo, mobile, name, status, image URL, balance,
 * Integration and IntegrationUsed counts, counts of unfinished orders and coupons, a
 * MemberBenefits string array, an activation flag and a list of CouponInfo. The fields are plain
 * private fields with direct accessors and no checks. The record is Serializable, so it can be
 * passed whole, coupon list included.
 */
package cn.obsaren.fosun.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 个人信息
 */
public class MemberInfo implements Serializable {
	/**
	 * A fixed id keeps serialized profiles readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -4661816350867734419L;
	private  String	VipID;
     private  String	VipName;
     private  String	VipNo;
     private  String	Mobile;
     private  String    Name;
     private   int  Status;
     private  String ImageUrl;
     /**
      * The balance is a double.
      */
     private  double Balance;
     private  int Integration;
     private  int IntegrationUsed;
     private  int UnfinishedOrdersCount;
     private  int CouponsCount;
     /**
      * The accessors hand out and store this same array, so editing it outside changes this
      * record.
      */
     private String []MemberBenefits;
     private boolean IsActivate;
	/**
	 * ArrayList and CouponInfo are both Serializable, so the coupon list is serialized along with
	 * the member.
	 */
	private ArrayList<CouponInfo> CouponList;
     
	public ArrayList<CouponInfo> getCouponList() {
		return CouponList;
	}
	public void setCouponList(ArrayList<CouponInfo> couponList) {
		CouponList = couponList;
	}
	public String getVipID() {
		return VipID;
	}
	public void setVipID(String vipID) {
		VipID = vipID;
	}
	public String getVipName() {
		return VipName;
	}
	public void setVipName(String vipName) {
		VipName = vipName;
	}
	public String getVipNo() {
		return VipNo;
	}
	public void setVipNo(String vipNo) {
		VipNo = vipNo;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public double getBalance() {
		return Balance;
	}
	public void setBalance(double balance) {
		Balance = balance;
	}
	public int getIntegration() {
		return Integration;
	}
	public void setIntegration(int integration) {
		Integration = integration;
	}
	public int getIntegrationUsed() {
		return IntegrationUsed;
	}
	public void setIntegrationUsed(int integrationUsed) {
		IntegrationUsed = integrationUsed;
	}
	public int getUnfinishedOrdersCount() {
		return UnfinishedOrdersCount;
	}
	public void setUnfinishedOrdersCount(int unfinishedOrdersCount) {
		UnfinishedOrdersCount = unfinishedOrdersCount;
	}
	public int getCouponsCount() {
		return CouponsCount;
	}
	public void setCouponsCount(int couponsCount) {
		CouponsCount = couponsCount;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getMemberBenefits() {
		return MemberBenefits;
	}
	/**
	 * Keeps the caller's array as is, so later edits to it show up here.
	 */
	public void setMemberBenefits(String[] memberBenefits) {
		MemberBenefits = memberBenefits;
	}
	
	public boolean isIsActivate() {
		return IsActivate;
	}
	public void setIsActivate(boolean isActivate) {
		IsActivate = isActivate;
	}
	@Override
	public String toString() {
		// Prints every field except CouponList. The benefits array is printed element by element
		// through Arrays.toString.
		return "MemberInfo [VipID=" + VipID + ", VipName=" + VipName
				+ ", VipNo=" + VipNo + ", Mobile=" + Mobile + ", Name=" + Name
				+ ", Status=" + Status + ", ImageUrl=" + ImageUrl
				+ ", Balance=" + Balance + ", Integration=" + Integration
				+ ", IntegrationUsed=" + IntegrationUsed
				+ ", UnfinishedOrdersCount=" + UnfinishedOrdersCount
				+ ", CouponsCount=" + CouponsCount + ", MemberBenefits="
				+ Arrays.toString(MemberBenefits) + ", IsActivate="
				+ IsActivate + "]";
	}
     
     
}
