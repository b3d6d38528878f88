package cn.obsaren.fosun.utils;

public class DataUtil {

	/** value, or defaultValue when value is not a number. */
	public static double getDouble(double value, double defaultValue) {
		return Double.isNaN(value) ? defaultValue : value;
	}
}
