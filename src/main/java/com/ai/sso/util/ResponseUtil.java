/*
 * Builds JSON reply bodies with FLAG, CODE and MESSAGE keys. ErrorInfo fills all three from its
 * arguments, while ResultInfo fixes the success values and adds RESULT.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

public class ResponseUtil {
	
	public static JSONObject ErrorInfo(String flag,long code,String message) {
		JSONObject ret = new JSONObject();
		ret.put("FLAG", flag);
		ret.put("CODE", code);
		ret.put("MESSAGE", message);
		return ret;
	}
	
	public static JSONObject ResultInfo(String message) {
		JSONObject ret = new JSONObject();
		ret.put("FLAG", "SUCCESS");
		ret.put("CODE", 0);
		ret.put("MESSAGE", "操作成功");
		ret.put("RESULT", message);
		return ret;
	}

}
