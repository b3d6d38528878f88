package cn.obsaren.fosun.entity;

/**
 * The share text of a page: Data.ShareInfo holds its title, description, picture and link.
 */
public class WeiXinInfo {

	private DataInfo Data;

	public DataInfo getData() {
		return Data;
	}
}
