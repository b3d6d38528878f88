/*
 * Holds a mall product. Gson fills the product and store fields from the capitalized JSON keys in
 * their annotations. The remaining fields hold local state: cart id, count, selection, customer,
 * SKU and a resource id. Because equals and hashCode look only at MallItemID, lists and sets treat
 * records of the same item as one, even when they differ in count, SKU or selection.
 * MallCollectionDataEntity wraps a list of these records.
 */
package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MallItemInfo implements Serializable{

	/**
	 * The annotations fix the JSON keys, so renaming a field keeps the mapping, but editing an
	 * annotation changes which key is read.
	 */
	@SerializedName("MallItemID")
	private String MallItemID;
	@SerializedName("Name")
	private String Name;
	@SerializedName("PreferentialPrice")
	private double PreferentialPrice;//优惠价
	@SerializedName("MarketPrice")
	private double MarketPrice;//市场价
	@SerializedName("ImageUrl")
	private String ImageUrl;
	@SerializedName("Description")
	private String Description;
	@SerializedName("ClientID")
	private String clientID;
	@SerializedName("StoreID")
	private String storeID;//店铺id
	@SerializedName("StoreName")
	private String storeName;

	/**
	 * These fields have no annotation and hold state set by the app rather than by the listed JSON
	 * keys.
	 */
	private String shoppingCarId;
	/**
	 * Any instance made through the constructor starts with count 1 and not selected.
	 */
	private int count = 1;
	private boolean isSelected = false;
	private String customerId;
	private String customerName;
	private Sku sku;
	/**
	 * Stays 0 until setDefaultResId is called.
	 */
	private int defaultResId;
	
	
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getMallItemID() {
		return MallItemID;
	}
	public void setMallItemID(String mallItemID) {
		MallItemID = mallItemID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public double getPreferentialPrice() {
		return PreferentialPrice;
	}
	public void setPreferentialPrice(double preferentialPrice) {
		PreferentialPrice = preferentialPrice;
	}
	public double getMarketPrice() {
		return MarketPrice;
	}
	public void setMarketPrice(double marketPrice) {
		MarketPrice = marketPrice;
	}
	
	public String getShoppingCarId() {
		return shoppingCarId;
	}
	public void setShoppingCarId(String shoppingCarId) {
		this.shoppingCarId = shoppingCarId;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getClientID() {
		return clientID;
	}
	public void setClientID(String clientID) {
		this.clientID = clientID;
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public int getDefaultResId() {
		return defaultResId;
	}
	public void setDefaultResId(int defaultResId) {
		this.defaultResId = defaultResId;
	}
	public String getStoreID() {
		return storeID;
	}
	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}
	
	public Sku getSku() {
		return sku;
	}
	public void setSku(Sku sku) {
		this.sku = sku;
	}
	
	/**
	 * Equality depends only on MallItemID. Count, sku, selection and prices are ignored. Null or
	 * an object of another type is never equal, and hashCode follows MallItemID too.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MallItemInfo)) return false;
		// The cast is valid here because the instanceof check above has passed.
		String otherId = ((MallItemInfo) o).getMallItemID();
		// Null-safe: two records that both lack an id count as equal.
		return MallItemID == null ? otherId == null : MallItemID.equals(otherId);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which matches equals treating two null ids as equal.
		return MallItemID == null ? 0 : MallItemID.hashCode();
	}
	
	
	
	@Override
	public String toString() {
		// The sku is printed through its own toString.
		return "MallItemInfo [MallItemID=" + MallItemID + ", Name=" + Name
				+ ", PreferentialPrice=" + PreferentialPrice + ", MarketPrice="
				+ MarketPrice + ", ImageUrl=" + ImageUrl + ", Description="
				+ Description + ", clientID=" + clientID + ", storeID="
				+ storeID + ", storeName=" + storeName + ", shoppingCarId="
				+ shoppingCarId + ", count=" + count + ", isSelected="
				+ isSelected + ", customerId=" + customerId + ", customerName="
				+ customerName + ", sku=" + sku + ", defaultResId="
				+ defaultResId + "]";
	}

	/**
	 * Wrapper for a list of items. Items stays null until set.
	 */
	public static class MallCollectionDataEntity
	{
		private List<MallItemInfo> Items;
		
		public List<MallItemInfo> getItems() {
			return Items;
		}
		public void setItems(List<MallItemInfo> items) {
			Items = items;
		}
	}
}
