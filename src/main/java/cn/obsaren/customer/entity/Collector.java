package cn.obsaren.customer.entity;

/**
 * A sales person in the ranking by members won.
 */
public class Collector {

	private String Name;
	private int VipCount;

	public String getName() {
		return Name;
	}

	public int getGetVipCount() {
		return VipCount;
	}
}
