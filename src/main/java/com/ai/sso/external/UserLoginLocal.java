/*
 * Minimal login provider: every login, logout, check and permission method returns null, the
 * request URL is the raw request URI, and only isSuperUser inspects the user.
 */
package com.ai.sso.external;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserLoginLocal implements UserLoginIntf {
	@Override
	public JSONObject login(HttpServletRequest request,
			HttpServletResponse response, JSONObject params) {
		return null;
	}

	@Override
	public JSONObject logout(HttpServletRequest request,
			HttpServletResponse response, JSONObject params) {
		return null;
	}

	@Override
	public JSONObject checkLogin(HttpServletRequest request,
			HttpServletResponse response, JSONObject params) {
		return null;
	}

	@Override
	public JSONObject getUserDataAuth(HttpServletRequest request,
			HttpServletResponse response, JSONObject user) {
		return null;
	}

	@Override
	public JSONArray getUserInterfaceAuth(HttpServletRequest request,
			HttpServletResponse response, JSONObject user) {
		return null;
	}

	@Override
	public JSONArray getUserEntryAuth(HttpServletRequest request,
			HttpServletResponse response, JSONObject user) {
		return null;
	}

	@Override
	public String getRequestURL(HttpServletRequest request,
			HttpServletResponse response, JSONObject user) {
		// The raw URI, without URLUtil's /model/ rewriting and without the query string.
		return request.getRequestURI();
	}

	@Override
	public boolean isSuperUser(JSONObject user) {
		if (user == null)
			return false;

		// True only for an IS_ADMIN value equal to "y" ignoring case, so "Y" and "y" pass while
		// "yes", "1", an empty value, a missing key or a null user give false.
		if (user.containsKey("IS_ADMIN")) {
			String is_admin = user.getString("IS_ADMIN");
			if ((is_admin == null) || ("".equals(is_admin))) {
				return false;
			}
			is_admin = is_admin.toLowerCase();

			if ("y".equals(is_admin)) {
				return true;
			}
		}

		return false;
	}
}
