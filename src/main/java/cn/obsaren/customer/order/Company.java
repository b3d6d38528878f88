package cn.obsaren.customer.order;

/**
 * A courier the order can be shipped with.
 */
public class Company {

	public String code;
	public String companyName;

	public Company(String code, String companyName) {
		this.code = code;
		this.companyName = companyName;
	}
}
