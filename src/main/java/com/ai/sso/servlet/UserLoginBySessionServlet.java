/*
 * For a user whom isLogin reports as logged in, re-sets the session-id and sign cookies with their
 * current values. If the user info holds the configured field, its value is stored in a further
 * cookie, and LoginSuccess is written. A user who is not logged in gets an empty response.
 */
package com.ai.sso.servlet;

import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.Resource;
import com.ai.sso.util.ResponseUtil;
import com.ai.sso.util.SSOConfigManager;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserLoginBySessionServlet extends HttpServlet {
	
	/**
	 * Name of the user-info field copied into the sign-key-code cookie; when blank or absent, that
	 * cookie is not set.
	 */
	private String sign_key_code = Resource.getStrValue("SIGN_KEY_CODE");
	public final String COOKIE_DOMAIN = Resource.getStrValue("COOKIE_DOMAIN");
	
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.addHeader("Access-Control-Allow-Origin", "*");
		//判断是否登录
		if(LoginUserInfoManager.isLogin(request, response)){
			JSONObject userinfo = null;
			String sessionId = LoginUserInfoManager.getCookie(request, SSOConfigManager.getInstance().getSessionIdKey());
			if(sessionId != null && !"".equals(sessionId)){
				LoginUserInfoManager.setCookie(request, response, SSOConfigManager.getInstance().getSessionIdKey(), sessionId);
				// User info is only looked up when a session-id cookie exists, so without one the
				// check below is skipped.
				userinfo = LoginUserInfoManager.getUserInfo(sessionId);
			}
			String sign = LoginUserInfoManager.getCookie(request, SSOConfigManager.getInstance().getSignKey());
			if(sign != null && !"".equals(sign)){
				LoginUserInfoManager.setCookie(request, response, SSOConfigManager.getInstance().getSignKey(), sign);
			}
			if(sign_key_code != null && !"".equals(sign_key_code) && userinfo != null && userinfo.containsKey(sign_key_code) ){
				LoginUserInfoManager.setCookie(request, response, SSOConfigManager.getInstance().getSignKeyCodeKey(), userinfo.getString(sign_key_code));
			}
			JSONObject res = ResponseUtil.ResultInfo("LoginSuccess");
			response.getWriter().println(res.toString());
		} 
	}

}
