package cn.obsaren.fosun.entity;

/**
 * The share text of a page: title, description, picture and link.
 */
public class WeiXinInfo {

	private DataInfo Data;

	public DataInfo getData() {
		return Data;
	}

	public static class DataInfo {
		private ShareInfo ShareInfo;

		public ShareInfo getShareInfo() {
			return ShareInfo;
		}
	}

	public static class ShareInfo {
		private String Title;
		private String Desc;
		private String Image;
		private String Link;

		public String getTitle() {
			return Title;
		}

		public String getDesc() {
			return Desc;
		}

		public String getImage() {
			return Image;
		}

		public String getLink() {
			return Link;
		}
	}
}
