/*
 * Hands each request, GET or POST alike, to the LoginUserInfoManager method chosen by how the
 * servlet path ends; the servlet keeps no state and only sets the content type itself.
 */
package com.ai.sso.example;

import com.ai.sso.util.LoginUserInfoManager;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The example host application's own part: /sso/login, /sso/checkLogin and /sso/logout.
 */
public class LoginServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/html; charset=UTF-8");
		String path = request.getServletPath();
		// Only these two suffixes are tested, so every other path, including /sso/login, falls
		// through to loginIn.
		if (path.endsWith("/logout")) {
			LoginUserInfoManager.logout(request, response);
		} else if (path.endsWith("/checkLogin")) {
			LoginUserInfoManager.checkLogin(request, response);
		} else {
			LoginUserInfoManager.loginIn(request, response);
		}
	}
}
