/*
 * A holder of a product link's share title, description, picture and link, with a getter and
 * setter for each and no checks, so any field is null until set.
 */
package cn.obsaren.fosun.entity;

/**
 * What a product link shares: its title, description, picture and link.
 */
public class UrlInfo {

	private String title;
	private String desc;
	private String image;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
