/*
 * Gson model of one order's full detail, covering receiver and contact data, order and status
 * codes, timing of each stage, payment, coupon and totals, delivery and store pickup data, member
 * data and a list of detail lines with their images. Missing keys leave strings null and numbers
 * 0. Times arrive as strings and must be parsed by the caller; only Timestamp is numeric.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderInfo {

    @Expose
    @SerializedName("ReceiverName")
    public String receiverName;

    @Expose
    @SerializedName("Mobile")
    public String mobile;

    @Expose
    @SerializedName("Email")
    public String email;

    @Expose
    @SerializedName("OrderCode")
    public String orderCode;

    @Expose
    @SerializedName("CreateTime")
    public String createTime;

    @Expose
    @SerializedName("DeliveryID")
    public String deliveryID;

    @Expose
    @SerializedName("DeliveryRemark ")
    public String deliveryRemark;

    /**
     * The key VipRealName feeds vipName, so the field name is shorter than the JSON key.
     */
    @Expose
    @SerializedName("VipRealName")
    public String vipName;

    @Expose
    @SerializedName("ClinchTime")
    public String clinchTime;

    @Expose
    @SerializedName("PaymentTime")
    public String paymentTime;

    @Expose
    @SerializedName("DeliveryTime")
    public String deliveryTime;

    @Expose
    @SerializedName("ReceiptTime")
    public String receiptTime;

    /**
     * Integer fields such as this one read 0 when the key is absent, so zero can mean either a
     * real zero or no data.
     */
    @Expose
    @SerializedName("OrderIntegral")
    public int orderIntegral;

    @Expose
    @SerializedName("OrderID")
    public String orderId;

    @Expose
    @SerializedName("IsPayment")
    public String isPayment;

    @Expose
    @SerializedName("VipLevel")
    public int vipLevel;

    /**
     * Kept as long, unlike the other time fields, which are strings.
     */
    @Expose
    @SerializedName("Timestamp")
    public long timestamp;

    @Expose
    @SerializedName("Remark")
    public String remark;

    /**
     * Filled from PaymentTypeName, so it holds the payment type's name rather than a code.
     */
    @Expose
    @SerializedName("PaymentTypeName")
    public String paymentMode;

    @Expose
    @SerializedName("Consignee")
    public String consignee;

    /**
     * Coupon and total amounts use double; round before showing money values.
     */
    @Expose
    @SerializedName("CouponAmount")
    public double couponAmount;

    @Expose
    @SerializedName("TotalAmount")
    public double totalAmount;

    @Expose
    @SerializedName("CouponsPrompt")
    public String couponsPrompt;

    @Expose
    @SerializedName("Phone")
    public String phone;

    @Expose
    @SerializedName("Postcode")
    public String postcode;

    @Expose
    @SerializedName("DeliveryAddress")
    public String deliveryAddress;

    @Expose
    @SerializedName("VipLevelDesc")
    public String vipLevelDesc;

    @Expose
    @SerializedName("OrderDate")
    public String orderDate;

    @Expose
    @SerializedName("StoreAddress")
    public String storeAddress;

    @Expose
    @SerializedName("StoreName")
    public String storeName;

    @Expose
    @SerializedName("VipIntegral")
    public int vipIntegral;

    @Expose
    @SerializedName("TotalQty")
    public int totalQty;

    @Expose
    @SerializedName("StatusDesc")
    public String statusDesc;

    /**
     * Status is a string code while StatusDesc carries its display text; compare the code, not the
     * text.
     */
    @Expose
    @SerializedName("Status")
    public String status;

    @Expose
    @SerializedName("StoreID")
    public String storeID;

    @Expose
    @SerializedName("DeliveryName")
    public String deliveryName;

    @Expose
    @SerializedName("PickupEndDateTime")
    public String pickupendDateTime;

    @Expose
    @SerializedName("PickupBeginDateTime")
    public String pickupBeginDateTime;

    @Expose
    @SerializedName("UserName")
    public String username;

    @Expose
    @SerializedName("OpenId")
    public String openId;

    /**
     * The key sales_userPhone is the only snake_case key in this class.
     */
    @Expose
    @SerializedName("sales_userPhone")
    public String salesPhone;

    @Expose
    @SerializedName("VipCode")
    public String vipCode;

    @Expose
    @SerializedName("VipID")
    public String vipId;

    @Expose
    @SerializedName("CarrierName")
    public String carrierName;

    /**
     * Each entry describes one ordered item with its dates, price data and images.
     */
    @Expose
    @SerializedName("OrderDetailInfo")
    public List<OrderDetailInfo> OrderDetailList;

    /**
     * Static nested class, so Gson can create it without an OrderInfo instance.
     */
    public static class OrderDetailInfo {

        @Expose
        @SerializedName("EndDate")
        public String endDate;

        @Expose
        @SerializedName("ItemName")
        public String itemName;

        @Expose
        @SerializedName("GG")
        public GGEntity gG;

        /**
         * Quantity is a double, so it can hold fractional amounts.
         */
        @Expose
        @SerializedName("Qty")
        public double qty;

        @Expose
        @SerializedName("StdPrice")
        public double stdPrice;

        @Expose
        @SerializedName("ImageInfo")
        public List<OrderDetailImage> orderDetailImageList;

        @Expose
        @SerializedName("BeginDate")
        public String beginDate;

        @Expose
        @SerializedName("ItemID")
        public String itemID;

        @Expose
        @SerializedName("ItemCategoryName")
        public String itemCategoryName;

        /**
         * Integer day count next to the BeginDate and EndDate strings; it is not derived from them
         * here.
         */
        @Expose
        @SerializedName("DayCount")
        public int dayCount;

        @Expose
        @SerializedName("DiscountRate")
        public double discountRate;

        @Expose
        @SerializedName("SalesPrice")
        public double salesPrice;

        @Expose
        @SerializedName("SkuID")
        public String skuID;

    }

    /**
     * One image of a detail line: its ID and URL.
     */
    public static class OrderDetailImage {

        @Expose
        @SerializedName("ImageID")
        public String imageId;

        @Expose
        @SerializedName("ImageUrl")
        public String imageUrl;

    }

}
