/*
 * Hashes text as MD5 of its UTF-8 bytes and returns 32 lowercase hex digits, or logs and returns
 * null when hashing fails, for example on a null input.
 */
package com.ai.sso.util;

import java.security.MessageDigest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CipherUtils {
	private static final Log log = LogFactory.getLog(CipherUtils.class);

	/**
	 * MD5摘要，返回32位小写十六进制
	 */
	public static String MD5Encode(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
}
