/*
 * Returns the JSON array stored under role_code plus _interface_auth, or null when the role is
 * empty, nothing is stored or the text does not parse.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONArray;

public class SSOUserInterfaceAuth {

	
	public static JSONArray getInterfaceAuthInfo(String role_code) {
		if(role_code == null || "".equals(role_code))
			return null;
		String tmp = LoginUserInfoManager.get(role_code + "_interface_auth");
		if(TranscodeUtil.isEmpty(tmp))
			return null;
		JSONArray auth_info = null;
		try {
			auth_info = JSONArray.parseArray(tmp);
		}catch(Exception e) {
			return null;
		}
		return auth_info;
	}
}
