/*
 * Gives the caller's address as the container reports the socket peer.
 */
package com.ai.sso.util;

import javax.servlet.http.HttpServletRequest;

public class HttpHelper {

	/**
	 * 调用方的IP地址
	 */
	public static String getIpAddress(HttpServletRequest request) {
		return request.getRemoteAddr();
	}
}
