/*
 * True for null or the empty string; whitespace-only text counts as non-empty.
 */
package com.ai.sso.util;

public class TranscodeUtil {

	public static boolean isEmpty(String src) {
		return src == null || "".equals(src);
	}
}
