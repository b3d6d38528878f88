package com.melsanor.lib.util;

import java.util.regex.Pattern;

/**
 * commons-lang's StringUtils, plus the checks the screens need on Chinese input.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** A mainland mobile number: 11 digits starting 13–19. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
