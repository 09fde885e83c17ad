package com.ai.sso.external;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface UserLoginIntf {
	
	public abstract JSONObject login(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse, JSONObject paramJSONObject);

	public abstract JSONObject logout(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse, JSONObject paramJSONObject);

	public abstract JSONObject checkLogin(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse, JSONObject paramJSONObject);

	public abstract JSONObject getUserDataAuth(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse, JSONObject paramJSONObject);

	public abstract JSONArray getUserInterfaceAuth(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse, JSONObject paramJSONObject);

	public abstract JSONArray getUserEntryAuth(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse, JSONObject paramJSONObject);

	public abstract String getRequestURL(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse, JSONObject paramJSONObject);

	public abstract boolean isSuperUser(JSONObject paramJSONObject);
}
