package cn.obsaren.fosun.global;

import java.util.ArrayList;

import cn.obsaren.customer.entity.UserBean;

/**
 * The application: the logged-in user and what the screens share while it runs.
 */
public class SessionApp extends com.melsanor.lib.global.SessionApp {

	public static ArrayList<UserBean.RoleCodeEntity> roleCodeList = new ArrayList<UserBean.RoleCodeEntity>();
	public static String OrderVipID;

	/**
	 * Read through getUserId_2(): android-all's ContextWrapper already has an int getUserId().
	 */
	private String userId;
	private String customerId;

	public static SessionApp getInstance() {
		return (SessionApp) instance;
	}

	public static SessionApp getInstance_2() {
		return (SessionApp) instance;
	}

	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
}
