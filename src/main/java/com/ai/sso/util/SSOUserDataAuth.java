/*
 * Finds a role's data permission value in the JSON stored under role_code plus _data_auth, keyed
 * first by bo.bc and then by auth_type.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

public class SSOUserDataAuth {
	
	
	
	/**
	 * 获取角色数据权限
	 */
	public String getRoleAuthInfo(String role_code,String bo,String bc,String auth_type) {
		if(role_code == null || "".equals(role_code))
			return null;
		if(TranscodeUtil.isEmpty(bo) || TranscodeUtil.isEmpty(bc) || TranscodeUtil.isEmpty(auth_type))
			return null;
		
		String tmp = LoginUserInfoManager.get(role_code + "_data_auth");
		if(TranscodeUtil.isEmpty(tmp))
			return null;
		JSONObject auth_info = null;
		try {
			auth_info = JSONObject.parseObject(tmp);
		}catch(Exception e) {
			return null;
		}
		// With bo order and bc item the key is order.item. Any missing level, empty input or
		// unparsable JSON yields null.
		String bo_bc_name = bo + "." + bc;
		if(!auth_info.containsKey(bo_bc_name))
			return null;
		JSONObject auth = auth_info.getJSONObject(bo_bc_name);
		if(!auth.containsKey(auth_type))
			return null;
		return auth.getString(auth_type);
	}
}
