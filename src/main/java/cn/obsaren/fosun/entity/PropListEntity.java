/*
 * Gson-mapped entry of a prop1 list. It holds a skuId, the prop1 detail id and name, and two
 * introduction texts, with a getter and setter for each and a toString that prints all five.
 */
package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Property 1 List
 * */
public class PropListEntity {
	/**
	 * The keys equal the field names; absent keys leave the fields null.
	 */
	@SerializedName("skuId")
	private String skuId;
	@SerializedName("prop1DetailId")
	private String prop1DetailId;
	@SerializedName("prop1DetailName")
	private String prop1DetailName;
	@SerializedName("itemIntroduce")
	private String itemIntroduce;
	@SerializedName("itemParaIntroduce")
	private String itemParaIntroduce;
	
	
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
	public String getProp1DetailName() {
		return prop1DetailName;
	}
	public void setProp1DetailName(String prop1DetailName) {
		this.prop1DetailName = prop1DetailName;
	}

	/**
	 * String concatenation prints null for any unset field rather than failing, so this works on
	 * partly parsed entries.
	 */
	@Override
	public String toString() {
		return "PropListEntity [skuId=" + skuId + ", prop1DetailId="
				+ prop1DetailId + ", prop1DetailName=" + prop1DetailName
				+ ", itemIntroduce=" + itemIntroduce
				+ ", itemParaIntroduce=" + itemParaIntroduce + "]";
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
	
	
	
	
}
