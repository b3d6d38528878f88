package cn.obsaren.customer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A list wrapped as one Serializable, to travel as an Intent extra.
 */
public class EntityBox<T> implements Serializable {

	private static final long serialVersionUID = -3829301844735316012L;

	public List<T> list;
}
