package cn.obsaren.customer.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the users of a server reply (UserTag with its property groups) into UserBeans.
 */
public class ConvertBeanByResponseUtil {

	public static UserBean getUserBean(UserTag tag) {
		if (tag == null) {
			return null;
		}
		UserBean bean = new UserBean();
		bean.Id = tag.userID;
		bean.userId = tag.userID;
		bean.isActivation = tag.isActivation;
		bean.isFriend = tag.isFriend;
		if (tag.propertyGroup != null) {
			for (PropertyGroup group : tag.propertyGroup) {
				if (group == null || group.propertyList == null) {
					continue;
				}
				for (DynamicProperty property : group.propertyList) {
					if (property != null && property.propertyCode != null) {
						setProperty(bean, property.propertyCode, property.propertyValue);
					}
				}
			}
		}
		bean.userName = bean.Name;
		return bean;
	}

	/** As getUserBean, with the shown texts never null, ready to be joined into a line. */
	public static UserBean getUserBean2(UserTag tag) {
		UserBean bean = getUserBean(tag);
		if (bean != null) {
			bean.Name = blankIfNull(bean.Name);
			bean.EName = blankIfNull(bean.EName);
			bean.Company = blankIfNull(bean.Company);
			bean.Deptment = blankIfNull(bean.Deptment);
			bean.Position = blankIfNull(bean.Position);
			bean.AvatarUrl = blankIfNull(bean.AvatarUrl);
		}
		return bean;
	}

	/** Converts every tag in order, and leaves each tag's own userBean set as well. */
	public static List<UserBean> getUserBeanList(List<UserTag> tags) {
		List<UserBean> beans = new ArrayList<UserBean>();
		if (tags == null) {
			return beans;
		}
		for (UserTag tag : tags) {
			UserBean bean = getUserBean(tag);
			if (bean != null) {
				tag.userBean = bean;
				beans.add(bean);
			}
		}
		return beans;
	}

	// The codes are the server's names, the same as the columns of the local user table.
	private static void setProperty(UserBean bean, String code, String value) {
		if ("chName".equals(code)) {
			bean.Name = value;
		} else if ("enName".equals(code)) {
			bean.EName = value;
		} else if ("portraitName".equals(code)) {
			bean.AvatarUrl = value;
		} else if ("company".equals(code)) {
			bean.Company = value;
		} else if ("department".equals(code)) {
			bean.Deptment = value;
		} else if ("position".equals(code)) {
			bean.Position = value;
		}
	}

	private static String blankIfNull(String text) {
		return text == null ? "" : text;
	}
}
