/*
 * Gson-bound model of a product detail response. It has an envelope with a status code, text
 * fields and a content object. Static nested classes describe the content's images, SKUs, brand,
 * store, nearby store and sales users. Gson fills the fields by reflection, so many fields have
 * getters but no setters, and no constructor is needed. Keys come from @SerializedName where one
 * is present and from the field name otherwise, and matching is case-sensitive. A key missing from
 * the JSON leaves objects and Strings null and numbers at zero, so readers must check before
 * dereferencing.
 */
package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailEntity {
	/**
	 * This is a primitive, so a response without a code key reads as 0 rather than as missing.
	 */
	private int code;
	private String description;
	private String exception;
	/**
	 * Declared as String, so Gson accepts a JSON string, number or null here; an object or array
	 * under this key makes the whole parse fail with a syntax exception.
	 */
	private String data;
	private int searchCount;
	/**
	 * The nested detail lives here. It stays null when the key is absent or null, so guard
	 * getContent() before reading any product field.
	 */
	private ProductDetailContent content;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getSearchCount() {
		return searchCount;
	}

	public void setSearchCount(int searchCount) {
		this.searchCount = searchCount;
	}

	public ProductDetailContent getContent() {
		return content;
	}

	public void setContent(ProductDetailContent content) {
		this.content = content;
	}

	/**
	 * A second wrapper around the same content key, with a getter only. Gson sets the private
	 * field reflectively, so code that builds one by hand has no way to fill it.
	 */
	public static class ProductDetailData {
		@SerializedName(value = "content")
		private ProductDetailContent content;

		public ProductDetailContent getContent() {
			return content;
		}

	}

	/**
	 * One entry of the content's imageList; both fields map to keys of the same name, and either
	 * is null when its key is absent.
	 */
	public static class ImageInfo {
		@SerializedName(value = "imageId")
		private String imageId;
		@SerializedName(value = "imageURL")
		private String imageURL;

		public String getImageId() {
			return imageId;
		}

		public void setImageId(String imageId) {
			this.imageId = imageId;
		}

		public String getImageURL() {
			return imageURL;
		}

		public void setImageURL(String imageURL) {
			this.imageURL = imageURL;
		}

	}

	/**
	 * 商品详情
	 */
	public static class ProductDetailContent {
		/**
		 * The key names in this class mix styles. Most are lower camel case, but GG, NearbyStore,
		 * Forpoints and RoomImg start with a capital, and deadlineTime differs in case from its
		 * field deadLineTime. The annotation string, not the field name, decides the key, so a
		 * field can be renamed freely while the string must match the server exactly.
		 */
		@SerializedName(value = "endTime")
		private String endTime;
		@SerializedName(value = "eventId")
		private String eventId;
		@SerializedName(value = "itemId")
		private String itemId;
		@SerializedName(value = "itemName")
		private String itemName;
		@SerializedName(value = "GG")
		private String gg;
		@SerializedName(value = "couponURL")
		private String couponURL;
		@SerializedName(value = "deadlineTime")
		private String deadLineTime;
		@SerializedName(value = "itemCategoryId")
		private String itemCategoryId;
		@SerializedName(value = "itemCategorName")
		private String itemCategorName;
		@SerializedName("itemTypeDesc")
		private String itemTypeDesc;
		@SerializedName("itemSortDesc")
		private String itemSortDesc;
		/**
		 * From here the quantity and count fields are ints, so an absent key reads as 0 and cannot
		 * be told apart from a sent zero.
		 */
		@SerializedName(value = "qty")
		private int qty;
		@SerializedName(value = "overQty")
		private int overQty;
		@SerializedName(value = "salesQty")
		private int salesQty;
		@SerializedName(value = "remark")
		private String remark;
		@SerializedName(value = "useInfo")
		private String useInfo;
		@SerializedName(value = "downloadPersionCount")
		private int downloadPersionCount;
		@SerializedName(value = "salesCount")
		private int salesCount;
		@SerializedName(value = "salesPersonCount")
		private int salesPersonCount;
		@SerializedName(value = "overCount")
		private int overCount;
		@SerializedName(value = "userInfo")
		private String userInfo;
		@SerializedName(value = "tel")
		private String tel;
		@SerializedName(value = "integralExchange")
		private String integralExchange;
		@SerializedName(value = "isExchange")
		private String isExchange;
		/**
		 * Missing discountRate reads as 0.0; an integer JSON number is also accepted and widened
		 * to double.
		 */
		@SerializedName(value = "discountRate")
		private double discountRate;
		@SerializedName(value = "itemIntroduce")
		private String itemIntroduce;
		@SerializedName(value = "itemParaIntroduce")
		private String itemParaIntroduce;
		/**
		 * Gson builds each element as an ImageInfo; a missing or null key leaves the list null,
		 * not empty.
		 */
		@SerializedName(value = "imageList")
		private List<ImageInfo> imageList;
		/**
		 * Typed as ArrayList rather than List, so Gson creates an ArrayList and callers get it
		 * directly. Its Sku elements compare by skuId alone, so contains or indexOf on this list
		 * find an entry by id whatever its prices.
		 */
		@SerializedName(value = "skuList")
		private ArrayList<Sku> skuList;
		/**
		 * Each entry exposes only userId and imageURL.
		 */
		@SerializedName(value = "salesUserList")
		private List<SalesUser> salesUserList;
		/**
		 * A single object holding a skuId and the ids for both properties; it is null when the key
		 * is absent.
		 */
		@SerializedName(value = "skuInfo")
		private SkuInfo skuInfo;
		@SerializedName(value = "brandInfo")
		private BrandInfo brandInfo;
		@SerializedName(value = "storeInfo")
		private StoreInfo storeInfo;
		/**
		 * Entries are PropListEntity objects, which carry skuId and prop1DetailId fields under the
		 * same key names as SkuInfo.
		 */
		@SerializedName(value = "prop1List")
		private List<PropListEntity> prop1List;
		@SerializedName(value = "prop1Name")
		private String prop1Name;
		@SerializedName(value = "prop2Name")
		private String prop2Name;
		/**
		 * The key starts with a capital N; a lower-case nearbyStore key in the JSON would not
		 * match, and the field would stay null.
		 */
		@SerializedName(value = "NearbyStore")
		private NearbyStoreEntity nearbyStore;
		@SerializedName(value = "pTypeCode")
		private String pTypeCode; //产品类型
		@SerializedName(value = "pTypeId")
		private String  pTypeId;
		@SerializedName(value = "isProp2")
		private String isProp2;
		@SerializedName("Forpoints")
		private String forpoints ;
		@SerializedName("RoomImg")
		private String roomImg;
		/**
		 * isKeep and isShoppingCart are ints while isProp2 and isExchange are Strings. Absent int
		 * flags read as 0 and absent String flags as null, so comparisons must suit each type.
		 */
		@SerializedName("isKeep")
		private int isKeep ;
		@SerializedName("isShoppingCart")
		private int isShoppingCart ;
		@SerializedName("offersTips")
		private String offersTips;
		@SerializedName("buyType")
		private String buyType;
		@SerializedName("buyTypeDesc")
		private String buyTypeDesc;

		/**
		 * eventId, itemId, itemName and overQty have getters only, so they are set solely by Gson
		 * during parsing.
		 */
		public int getOverQty() {
			return overQty;
		}

		public String getEventId() {
			return eventId;
		}

		public String getItemId() {
			return itemId;
		}

		public String getItemName() {
			return itemName;
		}

		/**
		 * The accessor names keep the field's lower-case p after get and set, so they are
		 * getpTypeId, setpTypeId, getpTypeCode and setpTypeCode.
		 */
		public String getpTypeId() {
			return pTypeId;
		}

		public void setpTypeId(String pTypeId) {
			this.pTypeId = pTypeId;
		}

		public String getpTypeCode() {
			return pTypeCode;
		}

		public void setpTypeCode(String pTypeCode) {
			this.pTypeCode = pTypeCode;
		}

		public String getBuyType() {
			return buyType;
		}

		public void setBuyType(String buyType) {
			this.buyType = buyType;
		}

		public String getBuyTypeDesc() {
			return buyTypeDesc;
		}

		public void setBuyTypeDesc(String buyTypeDesc) {
			this.buyTypeDesc = buyTypeDesc;
		}

		public int getSalesPersonCount() {
			return salesPersonCount;
		}

		public void setSalesPersonCount(int salesPersonCount) {
			this.salesPersonCount = salesPersonCount;
		}

		public int getDownloadPersionCount() {
			return downloadPersionCount;
		}

		public void setDownloadPersionCount(int downloadPersionCount) {
			this.downloadPersionCount = downloadPersionCount;
		}

		public int getOverCount() {
			return overCount;
		}

		public void setOverCount(int overCount) {
			this.overCount = overCount;
		}

		public String getUserInfo() {
			return userInfo;
		}

		public void setUserInfo(String userInfo) {
			this.userInfo = userInfo;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getUseInfo() {
			return useInfo;
		}

		public String getGg() {
			return gg;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public String getCouponURL() {
			return couponURL;
		}

		public void setCouponURL(String couponURL) {
			this.couponURL = couponURL;
		}

		public String getOffersTips() {
			return offersTips;
		}

		public void setOffersTips(String offersTips) {
			this.offersTips = offersTips;
		}

		public int getIsKeep() {
			return isKeep;
		}

		public void setIsKeep(int isKeep) {
			this.isKeep = isKeep;
		}

		public int getIsShoppingCart() {
			return isShoppingCart;
		}

		public void setIsShoppingCart(int isShoppingCart) {
			this.isShoppingCart = isShoppingCart;
		}

		public String getProp1Name() {
			return prop1Name;
		}

		public void setProp1Name(String prop1Name) {
			this.prop1Name = prop1Name;
		}

		public String getProp2Name() {
			return prop2Name;
		}

		public void setProp2Name(String prop2Name) {
			this.prop2Name = prop2Name;
		}

		public String getIsProp2() {
			return isProp2;
		}

		public void setIsProp2(String isProp2) {
			this.isProp2 = isProp2;
		}

		public String getItemCategoryId() {
			return itemCategoryId;
		}

		public void setItemCategoryId(String itemCategoryId) {
			this.itemCategoryId = itemCategoryId;
		}

		public String getItemCategorName() {
			return itemCategorName;
		}

		public void setItemCategorName(String itemCategorName) {
			this.itemCategorName = itemCategorName;
		}

		public String getItemTypeDesc() {
			return itemTypeDesc;
		}

		public void setItemTypeDesc(String itemTypeDesc) {
			this.itemTypeDesc = itemTypeDesc;
		}

		public String getItemSortDesc() {
			return itemSortDesc;
		}

		public void setItemSortDesc(String itemSortDesc) {
			this.itemSortDesc = itemSortDesc;
		}

		public int getSalesQty() {
			return salesQty;
		}

		public void setSalesQty(int salesQty) {
			this.salesQty = salesQty;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		/**
		 * Returns the list field itself rather than a copy, so changes made through it alter this
		 * object.
		 */
		public List<ImageInfo> getImageList() {
			return imageList;
		}

		public void setImageList(List<ImageInfo> imageList) {
			this.imageList = imageList;
		}

		/**
		 * Same as the image list: the returned ArrayList is the stored one, and edits to it show
		 * up in later reads.
		 */
		public ArrayList<Sku> getSkuList() {
			return skuList;
		}

		public void setSkuList(ArrayList<Sku> skuList) {
			this.skuList = skuList;
		}

		public List<SalesUser> getSalesUserList() {
			return salesUserList;
		}

		public void setSalesUserList(List<SalesUser> salesUserList) {
			this.salesUserList = salesUserList;
		}

		public BrandInfo getBrandInfo() {
			return brandInfo;
		}

		public void setBrandInfo(BrandInfo brandInfo) {
			this.brandInfo = brandInfo;
		}

		public SkuInfo getSkuInfo() {
			return skuInfo;
		}

		public void setSkuInfo(SkuInfo skuInfo) {
			this.skuInfo = skuInfo;
		}

		public StoreInfo getStoreInfo() {
			return storeInfo;
		}

		public void setStoreInfo(StoreInfo storeInfo) {
			this.storeInfo = storeInfo;
		}

		public List<PropListEntity> getProp1List() {
			return prop1List;
		}

		public void setProp1List(List<PropListEntity> prop1List) {
			this.prop1List = prop1List;
		}

		public String getForpoints() {
			return forpoints;
		}

		public void setForpoints(String forpoints) {
			this.forpoints = forpoints;
		}

		public String getRoomImg() {
			return roomImg;
		}

		public void setRoomImg(String roomImg) {
			this.roomImg = roomImg;
		}

		public String getItemIntroduce() {
			return itemIntroduce;
		}

		public void setItemIntroduce(String itemIntroduce) {
			this.itemIntroduce = itemIntroduce;
		}

		public String getItemParaIntroduce() {
			return itemParaIntroduce;
		}

		public void setItemParaIntroduce(String itemParaIntroduce) {
			this.itemParaIntroduce = itemParaIntroduce;
		}

		public void setUseInfo(String useInfo) {
			this.useInfo = useInfo;
		}

		public void setNearbyStore(NearbyStoreEntity nearbyStore) {
			this.nearbyStore = nearbyStore;
		}

		public void setGg(String gg) {
			this.gg = gg;
		}

		public int getSalesCount() {
			return salesCount;
		}

		public void setSalesCount(int salesCount) {
			this.salesCount = salesCount;
		}

		public String getDeadLineTime() {
			return deadLineTime;
		}

		public void setDeadLineTime(String deadLineTime) {
			this.deadLineTime = deadLineTime;
		}

		public String getIntegralExchange() {
			return integralExchange;
		}

		public void setIntegralExchange(String integralExchange) {
			this.integralExchange = integralExchange;
		}

		public String getIsExchange() {
			return isExchange;
		}

		public void setIsExchange(String isExchange) {
			this.isExchange = isExchange;
		}

		public double getDiscountRate() {
			return discountRate;
		}

		public void setDiscountRate(double discountRate) {
			this.discountRate = discountRate;
		}

		public NearbyStoreEntity getNearbyStore() {
			return nearbyStore;
		}

	}

	/**
	 * Identifies one SKU together with its prop1 and prop2 detail ids; all three are Strings and
	 * null when absent.
	 */
	public static class SkuInfo {
		@SerializedName(value = "skuId")
		private String skuId;
		@SerializedName(value = "prop1DetailId")
		private String prop1DetailId;
		@SerializedName(value = "prop2DetailId")
		private String prop2DetailId;

		public String getSkuId() {
			return skuId;
		}

		public void setSkuId(String skuId) {
			this.skuId = skuId;
		}

		public String getProp1DetailId() {
			return prop1DetailId;
		}

		public void setProp1DetailId(String prop1DetailId) {
			this.prop1DetailId = prop1DetailId;
		}

		public String getProp2DetailId() {
			return prop2DetailId;
		}

		public void setProp2DetailId(String prop2DetailId) {
			this.prop2DetailId = prop2DetailId;
		}

	}

	/**
	 * The nearby-store keys start with a capital (StoreId, StoreName, Address, Tel, Distance),
	 * except imageURL. This class therefore does not read the lower-case keys StoreInfo uses, even
	 * where the fields look alike, and it offers getters only.
	 */
	public static class NearbyStoreEntity {
		@SerializedName("StoreId")
		private String storeId;
		@SerializedName("StoreName")
		private String storeName;
		@SerializedName("imageURL")
		private String imageURL;
		@SerializedName("Address")
		private String address;
		@SerializedName("Tel")
		private String tel;
		/**
		 * A double, 0.0 when the key is missing, so a zero distance may mean that no value was
		 * sent.
		 */
		@SerializedName("Distance")
		private double distance;

		public String getStoreId() {
			return storeId;
		}

		public String getStoreName() {
			return storeName;
		}

		public String getImageURL() {
			return imageURL;
		}

		public String getAddress() {
			return address;
		}

		public String getTel() {
			return tel;
		}

		public double getDistance() {
			return distance;
		}

	}

	/**
	 * A brand record whose four keys match their field names; the brandEngName setter and the
	 * others take any String, null included.
	 */
	public static class BrandInfo {
		@SerializedName(value = "brandId")
		private String  brandId;
		@SerializedName(value = "brandLogoURL")
		private String  brandLogoURL;
		@SerializedName(value = "brandName")
		private String  brandName;
		@SerializedName(value = "brandEngName")
		private String brandEngName;

		public String getBrandId() {
			return brandId;
		}

		public void setBrandId(String brandId) {
			this.brandId = brandId;
		}

		public String getBrandLogoURL() {
			return brandLogoURL;
		}

		public void setBrandLogoURL(String brandLogoURL) {
			this.brandLogoURL = brandLogoURL;
		}

		public String getBrandName() {
			return brandName;
		}

		public void setBrandName(String brandName) {
			this.brandName = brandName;
		}

		public String getBrandEngName() {
			return brandEngName;
		}

		public void setBrandEngName(String brandEngName) {
			this.brandEngName = brandEngName;
		}

	}

	/**
	 * A getter-only record of one sales user, filled by Gson.
	 */
	public static class SalesUser {
		@SerializedName(value = "userId")
		private String userId;
		@SerializedName(value = "imageURL")
		private String imageURL;

		public String getUserId() {
			return userId;
		}

		public String getImageURL() {
			return imageURL;
		}

	}

	/**
	 * A store summary with lower-camel keys; storeCount is an int and reads 0 when absent.
	 */
	public static class StoreInfo {
		@SerializedName(value = "storeId")
		private String storeId;
		@SerializedName(value = "storeName")
		private String storeName;
		@SerializedName(value = "address")
		private String address;
		@SerializedName(value = "imageURL")
		private String imageURL;
		@SerializedName(value = "storeCount")
		private int storeCount;

		public String getStoreId() {
			return storeId;
		}

		public void setStoreId(String storeId) {
			this.storeId = storeId;
		}

		public String getStoreName() {
			return storeName;
		}

		public void setStoreName(String storeName) {
			this.storeName = storeName;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getImageURL() {
			return imageURL;
		}

		public void setImageURL(String imageURL) {
			this.imageURL = imageURL;
		}

		public int getStoreCount() {
			return storeCount;
		}

		public void setStoreCount(int storeCount) {
			this.storeCount = storeCount;
		}

	}

}
