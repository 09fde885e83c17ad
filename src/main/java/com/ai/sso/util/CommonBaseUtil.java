/*
 * Concatenates each argument's text; StringAppend("a", new String[]{"x","y"}, null) gives "a[x,
 * y]null".
 */
package com.ai.sso.util;

import java.util.Arrays;

public class CommonBaseUtil {

	/**
	 * 拼接各参数的文本，数组按元素拼接
	 */
	public static String StringAppend(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object o : args) {
			sb.append(o instanceof Object[] ? Arrays.toString((Object[]) o) : String.valueOf(o));
		}
		return sb.toString();
	}
}
