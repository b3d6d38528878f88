/*
 * Wraps one ShareInfo, reachable both as a public field and through its accessors.
 */
package cn.obsaren.fosun.entity;

public class DataInfo {

	public ShareInfo ShareInfo;

	public ShareInfo getShareInfo() {
		return ShareInfo;
	}

	public void setShareInfo(ShareInfo shareInfo) {
		ShareInfo = shareInfo;
	}
	
		
}
