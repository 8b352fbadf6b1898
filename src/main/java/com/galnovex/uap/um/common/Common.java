/*
 * Tells whether a string is null or has no characters.
 */
package com.galnovex.uap.um.common;

public class Common {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
