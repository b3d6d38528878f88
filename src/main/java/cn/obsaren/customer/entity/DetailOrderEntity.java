/*
 * Models the reply for one order's details: getData gives Content, whose getInfo gives the
 * DetailOrder with receiver, delivery, amounts and its DeatilSubOrder lines, each listing
 * ImageInfo pictures. Nothing here sets the private fields, which have getters only and no
 * annotations, so they are filled by a reader that matches their names; a renamed field stays
 * empty. Any level can be null when the reply lacks it, so a reader checks Data, Info and each
 * list before walking down.
 */
package cn.obsaren.customer.entity;

import java.util.List;

/**
 * One of the member's orders with its lines and amounts.
 */
public class DetailOrderEntity {

	/**
	 * Null when the reply carries no Data; getData then returns null and no Info can be reached.
	 */
	private Content Data;

	public Content getData() {
		return Data;
	}

	public static class Content {
		private DetailOrder Info;

		public DetailOrder getInfo() {
			return Info;
		}
	}

	public static class DetailOrder {
		private String OrderDate;
		private String StatusDesc;
		private String ReceiverName;
		private String Phone;
		private String DeliveryAddress;
		private String DeliveryTime;
		private String Remark;
		/**
		 * Amounts and the total quantity are float here, while OrdersEntity keeps TotalQty as int
		 * and amounts as double.
		 */
		private float TotalAmount;
		private float TotalQty;
		private float DeliveryAmount;
		private float CouponAmount;
		private float UseIntegralToAmount;
		private float VipEndAmount;
		private List<DeatilSubOrder> OrderDetailInfo;

		public String getOrderDate() {
			return OrderDate;
		}

		public String getStatusDesc() {
			return StatusDesc;
		}

		public String getReceiverName() {
			return ReceiverName;
		}

		public String getPhone() {
			return Phone;
		}

		public String getDeliveryAddress() {
			return DeliveryAddress;
		}

		public String getDeliveryTime() {
			return DeliveryTime;
		}

		public String getRemark() {
			return Remark;
		}

		public float getTotalAmount() {
			return TotalAmount;
		}

		public float getTotalQty() {
			return TotalQty;
		}

		public float getDeliveryAmount() {
			return DeliveryAmount;
		}

		public float getCouponAmount() {
			return CouponAmount;
		}

		public float getUseIntegralToAmount() {
			return UseIntegralToAmount;
		}

		public float getVipEndAmount() {
			return VipEndAmount;
		}

		public List<DeatilSubOrder> getOrderDetailInfo() {
			return OrderDetailInfo;
		}
	}

	public static class DeatilSubOrder {
		private String ItemName;
		private double Qty;
		private double SalesPrice;
		private List<ImageInfo> ImageInfo;

		public String getItemName() {
			return ItemName;
		}

		public double getQty() {
			return Qty;
		}

		public double getSalesPrice() {
			return SalesPrice;
		}

		public List<ImageInfo> getImageInfos() {
			return ImageInfo;
		}
	}

	public static class ImageInfo {
		private String ImageUrl;

		public String getImageUrl() {
			return ImageUrl;
		}
	}
}
