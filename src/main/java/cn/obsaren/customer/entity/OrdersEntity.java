/*
 * Reads an order-list reply: ResultCode and Message at the top, then Data with the Orders of the
 * asked group and GroupingOrderCounts, one count per GroupingType. Each Order holds its SubOrder
 * lines. As in the detail reply, the private fields have getters only and no annotations, so their
 * names are the keys they are filled from.
 */
package cn.obsaren.customer.entity;

import java.util.List;

/**
 * The member's orders of one group (to pay, to receive, finished) and the count of each group.
 */
public class OrdersEntity {

	private int ResultCode;
	private String Message;
	private Content Data;

	public int getResultCode() {
		return ResultCode;
	}

	public String getMessage() {
		return Message;
	}

	public Content getData() {
		return Data;
	}

	public static class Content {
		private List<Order> Orders;
		private List<GroupingOrderInfo> GroupingOrderCounts;

		public List<Order> getOrders() {
			return Orders;
		}

		public List<GroupingOrderInfo> getGroupingOrderCounts() {
			return GroupingOrderCounts;
		}
	}

	/**
	 * One entry per group; a reader finds a group's count by matching GroupingType, since nothing
	 * here sorts or indexes the list.
	 */
	public static class GroupingOrderInfo {
		private int GroupingType;
		private int OrderCount;

		public int getGroupingType() {
			return GroupingType;
		}

		public int getOrderCount() {
			return OrderCount;
		}
	}

	public static class Order {
		private String OrderID;
		private String OrderNO;
		private String OrderDate;
		private String OrderStatusDesc;
		private int TotalQty;
		private double TotalAmount;
		private List<SubOrder> OrderDetails;

		public String getOrderID() {
			return OrderID;
		}

		public String getOrderNO() {
			return OrderNO;
		}

		public String getOrderDate() {
			return OrderDate;
		}

		public String getOrderStatusDesc() {
			return OrderStatusDesc;
		}

		public int getTotalQty() {
			return TotalQty;
		}

		public double getTotalAmount() {
			return TotalAmount;
		}

		public List<SubOrder> getOrderDetails() {
			return OrderDetails;
		}
	}

	/**
	 * Keeps one ImageUrl per line, unlike DeatilSubOrder in DetailOrderEntity, which holds a list
	 * of images.
	 */
	public static class SubOrder {
		private String ImageUrl;
		private String ItemName;
		private int Qty;
		private double SalesPrice;

		public String getImageUrl() {
			return ImageUrl;
		}

		public String getItemName() {
			return ItemName;
		}

		public int getQty() {
			return Qty;
		}

		public double getSalesPrice() {
			return SalesPrice;
		}
	}
}
