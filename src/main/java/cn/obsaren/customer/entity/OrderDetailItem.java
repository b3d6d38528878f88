/*
 * Plain serializable holder of one order line for display: image, name, quantity, amount and image
 * ID. It declares no serialVersionUID, so the JVM computes one from the class shape.
 */
package cn.obsaren.customer.entity;

import java.io.Serializable;

public class OrderDetailItem implements Serializable
{
    public String imageUrl;
    public String merchandiseName;
    public int merchandiseNumber;
    public double merchandiseAmount;
	public int imageId;
}
