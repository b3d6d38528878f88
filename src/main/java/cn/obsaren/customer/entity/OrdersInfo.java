/*
 * Gson model of one row in an order list: member name, date, item name, delivery type, status code
 * and description, totals, and order ID and number. It is a summary, lighter than OrderInfo.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrdersInfo {

    @Expose
    @SerializedName("VipName")
    public String vipName;

    @Expose
    @SerializedName("OrderDate")
    public String orderDate;

    /**
     * The key Item_name maps to goodName.
     */
    @Expose
    @SerializedName("Item_name")
    public String goodName;

    @Expose
    @SerializedName("DeliveryTypeID")
    public String deliveryTypeID;

    /**
     * Integer status code, with its display text carried separately in orderStatusDesc.
     */
    @Expose
    @SerializedName("OrderStatus")
    public int orderStatus;

    @Expose
    @SerializedName("OrderStatusDesc")
    public String orderStatusDesc;

    /**
     * Quantity and amount are doubles; a missing key reads as 0.
     */
    @Expose
    @SerializedName("TotalQty")
    public double totalQty;

    @Expose
    @SerializedName("TotalAmount")
    public double totalAmount;

    @Expose
    @SerializedName("OrderID")
    public String orderID;

    @Expose
    @SerializedName("OrderNO")
    public String orderNO;

}
