/*
 * Answers with a temporary redirect to the given URL through the container's sendRedirect, which
 * also resolves a relative URL.
 */
package com.ai.sso.external;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpPost {

	/**
	 * 重定向到门户
	 */
	public static void sendRedirectUrl(HttpServletRequest request, HttpServletResponse response, String url) throws IOException {
		response.sendRedirect(url);
	}
}
