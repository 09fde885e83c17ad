package com.wframe.usermanager.services.impl;

import com.ai.sso.external.UserLoginLocal;
import com.ai.sso.util.ResponseUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * STAND-IN for the user manager (the default USER_LOGIN_AUTH_CLASS), which can't be had here.
 * Its users, their passwords and their data, interface and entity auth come from its own table,
 * stubs/stub-users.json, read from the classpath.
 */
public class UserLoginAuthImpl extends UserLoginLocal {

	private static JSONObject findUser(String userCode) {
		try (InputStream in = UserLoginAuthImpl.class.getResourceAsStream("/stub-users.json")) {
			JSONArray users = JSONArray.parseObject(in, JSONArray.class);
			for (int i = 0; i < users.size(); i++) {
				if (users.getJSONObject(i).getString("USER_CODE").equals(userCode)) {
					return users.getJSONObject(i);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	@Override
	public JSONObject login(HttpServletRequest request, HttpServletResponse response, JSONObject params) {
		JSONObject user = findUser(params.getString("userCode"));
		if (user == null) {
			return ResponseUtil.ErrorInfo("FAIL", 1, "账号不存在！");
		}
		if (!user.getString("PASSWORD").equals(params.getString("passWord"))) {
			return ResponseUtil.ErrorInfo("FAIL", 4, "密码不正确！");
		}
		for (String key : new String[] { "PASSWORD", "DATA_AUTH", "INTERFACE_AUTH", "ENTITY_AUTH" }) {
			user.remove(key);
		}
		JSONObject ret = ResponseUtil.ErrorInfo("SUCCESS", 0, "操作成功");
		ret.put("RESULT", user);
		return ret;
	}

	@Override
	public JSONObject logout(HttpServletRequest request, HttpServletResponse response, JSONObject params) {
		return ResponseUtil.ResultInfo("登出成功");
	}

	@Override
	public JSONObject checkLogin(HttpServletRequest request, HttpServletResponse response, JSONObject user) {
		return ResponseUtil.ResultInfo(user.getString("USER_CODE"));
	}

	@Override
	public JSONObject getUserDataAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user) {
		return findUser(user.getString("USER_CODE")).getJSONObject("DATA_AUTH");
	}

	@Override
	public JSONArray getUserInterfaceAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user) {
		return findUser(user.getString("USER_CODE")).getJSONArray("INTERFACE_AUTH");
	}

	@Override
	public JSONArray getUserEntryAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user) {
		return findUser(user.getString("USER_CODE")).getJSONArray("ENTITY_AUTH");
	}
}
