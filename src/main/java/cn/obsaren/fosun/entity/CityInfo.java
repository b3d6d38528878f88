/*
 * A holder of a city's id, its name and the ParentId that ties it to a province; the class has
 * getters only.
 */
package cn.obsaren.fosun.entity;

/**
 * A city of the province ParentId.
 */
public class CityInfo {

	private String CityId;
	private String CityName;
	private String ParentId;

	public String getCityId() {
		return CityId;
	}

	public String getCityName() {
		return CityName;
	}

	public String getParentId() {
		return ParentId;
	}
}
