package cn.obsaren.fosun.global;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.obsaren.customer.db.DMSDatabaseAccess;
import cn.obsaren.customer.entity.GroupBean;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.fosun.entity.MallItemInfo;
import cn.obsaren.fosun.service.DataService;
import cn.obsaren.fosun.utils.BaiduPushUtils;

import com.melsanor.lib.global.AppManager;
import com.melsanor.lib.util.ImageManager;

/**
 * The application: the logged-in user and what the screens share while it runs.
 */
public class SessionApp extends com.melsanor.lib.global.SessionApp {

	public static ArrayList<UserBean.RoleCodeEntity> roleCodeList = new ArrayList<UserBean.RoleCodeEntity>();
	public static String OrderVipID;
	public static String loginName = "";
	public static String unitId = "";
	/** The push channel of this device, set when push starts. */
	public static String clientId = "";
	public static String updateURL;
	public static String IsMandatory;
	/** The member being served, and their WeChat open id. */
	public static String VipID = "";
	public static String openId = "";
	public static String ChannelId = "6";
	public static String Locale = "zh";
	public static String AreaID = "";
	public static String Token = "";
	/** The office (OA) login that TabOALoginActivity saved, and that it has just logged in. */
	public static String OAUserId = "";
	public static String OAPswd = "";
	public static boolean isFirstLoginOA;
	/** Set to open TabMainActivity on its chat tab once. */
	public static boolean intent2communication;
	public static String userPosition;
	public static String userCompany;
	public static String userImage;
	/** The chat group being shown, and the members of the group being edited. */
	public static GroupBean currentGroup;
	public static List<UserBean> inGroupUser;
	/** The picture to show full screen: a bitmap (imageCacheType 0) or a file (1). */
	public static Bitmap imageCache;
	public static String imageCachePath;
	public static int imageCacheType;

	/**
	 * Read through getUserId_2(): android-all's ContextWrapper already has an int getUserId().
	 */
	private String userId;
	private String customerId;
	private String userName;
	private String customerName;
	private String cusCompanyName;
	private static final String DB_NAME = "zanduoduo.db";
	private static final int DB_VERSION = 1;
	private DMSDatabaseAccess dbaccess;
	private Map<String, Object> custom = new HashMap<String, Object>();
	/** The items put aside per store (client) id. */
	private Map<String, List<MallItemInfo>> merchandiseNumberMap = new HashMap<String, List<MallItemInfo>>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageManager.from(this);
	}

	public static SessionApp getInstance() {
		return (SessionApp) instance;
	}

	public static SessionApp getInstance_2() {
		return (SessionApp) instance;
	}

	/** Closes every screen; the caller then finishes itself. */
	public static void killStage() {
		AppManager.getAppManager().finishAllActivity();
	}

	public void baiduPushStart() {
		clientId = BaiduPushUtils.startWork(this);
	}

	/** Opens the local database (chats, colleagues, courses, events …) once a user has logged in. */
	public void initDbaccess() {
		getDbaccess();
	}

	public DMSDatabaseAccess getDbaccess() {
		if (dbaccess == null) {
			dbaccess = new DMSDatabaseAccess(this, DB_NAME, DB_VERSION);
		}
		return dbaccess;
	}

	public void setFirstStart(String key, boolean value) {
		getSharedPreferences("first_start", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public boolean isFirstStart(String key) {
		return getSharedPreferences("first_start", Context.MODE_PRIVATE).getBoolean(key, true);
	}

	public void putByCustom(String key, Object value) {
		custom.put(key, value);
	}

	public Object getByCustom(String key) {
		return custom.get(key);
	}

	public Map<String, List<MallItemInfo>> getMerchandiseNumberMap() {
		return merchandiseNumberMap;
	}

	/** The colleagues known locally. */
	public List<UserBean> getAlluserBean() {
		return DataService.getInstance().getAllUserList();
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/** The address an info item is shared under, its ID appended. */
	public String getInformationShareUrl() {
		return Configuration.getProperty("info_share_url");
	}

	public String getCusCompanyName() {
		return cusCompanyName;
	}

	public void setCusCompanyName(String cusCompanyName) {
		this.cusCompanyName = cusCompanyName;
	}
}
