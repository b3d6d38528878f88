package cn.obsaren.customer.entity;

/**
 * A sales person in the ranking by income.
 */
public class IncomeMember {

	private String Name;
	private double Amount;

	public String getName() {
		return Name;
	}

	public double getAmount() {
		return Amount;
	}
}
