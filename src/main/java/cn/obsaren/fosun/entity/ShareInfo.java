package cn.obsaren.fosun.entity;

/**
 * What a page shares: title, description, picture and link.
 */
public class ShareInfo {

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
