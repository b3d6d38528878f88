/*
 * A pickup store's id, name, phone and address, Serializable so it can be put in an Intent extra
 * or a Bundle.
 */
package cn.obsaren.fosun.entity;

import java.io.Serializable;

/**
 * A store where an item can be picked up.
 */
public class StoreDetailInfo implements Serializable {

	/**
	 * A fixed value keeps a serialized copy readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String storeId;
	private String storeName;
	private String tel;
	private String address;

	public String getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}
}
