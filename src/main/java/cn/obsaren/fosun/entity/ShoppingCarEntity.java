/*
 * The cart reply nests code, description and content, with content.itemList holding the cart
 * items. Nearly every field is read-only; CartItem's qty and selected are the only fields with
 * setters, so a screen changes a count or a tick on the object itself.
 */
package cn.obsaren.fosun.entity;

import java.util.List;

/**
 * The cart: code "200" is success; content.itemList the items.
 */
public class ShoppingCarEntity {

	private String code;
	private String description;
	private Content content;

	public String getCode() {
		return code;
	}

	public Content getContent() {
		return content;
	}

	public static class Content {
		/**
		 * getItemList returns null when the reply had no list.
		 */
		private List<CartItem> itemList;

		public List<CartItem> getItemList() {
			return itemList;
		}
	}

	/** One item of the cart; selected is whether it is ticked for checkout. */
	public static class CartItem {
		private String itemId;
		private String itemName;
		private String imageUrl;
		private String skuId;
		private double price;
		private double salesPrice;
		private int qty;
		private boolean selected;

		public String getItemId() {
			return itemId;
		}

		public String getItemName() {
			return itemName;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getSkuId() {
			return skuId;
		}

		public double getPrice() {
			return price;
		}

		public double getSalesPrice() {
			return salesPrice;
		}

		public int getQty() {
			return qty;
		}

		public void setQty(int qty) {
			this.qty = qty;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
