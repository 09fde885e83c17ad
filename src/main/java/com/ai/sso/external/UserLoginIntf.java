/*
 * Contract for a login provider: login, logout and login checks, a user's data, interface and
 * entry permissions, a request URL for the user, and whether a user is a superuser. Users and
 * results travel as fastjson objects.
 */
package com.ai.sso.external;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface UserLoginIntf {
	
	public JSONObject login(HttpServletRequest request, HttpServletResponse response, JSONObject params);

	public JSONObject logout(HttpServletRequest request, HttpServletResponse response, JSONObject params);

	public JSONObject checkLogin(HttpServletRequest request, HttpServletResponse response, JSONObject user);

	public JSONObject getUserDataAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user);

	public JSONArray getUserInterfaceAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user);

	public JSONArray getUserEntryAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user);

	public String getRequestURL(HttpServletRequest request, HttpServletResponse response, JSONObject user);

	public boolean isSuperUser(JSONObject user);
}
