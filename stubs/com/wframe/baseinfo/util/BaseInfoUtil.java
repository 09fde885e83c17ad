package com.wframe.baseinfo.util;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * STAND-IN for the call log (the default LOGGING_INTERFACE_CLASS), which can't be had here.
 * Each call record is appended as one JSON line to sso-call.log in java.io.tmpdir.
 */
public class BaseInfoUtil {
	public static final File CALL_LOG = new File(System.getProperty("java.io.tmpdir"), "sso-call.log");

	public Boolean recordLog(String session, String url, String ip, String userinfo, String req, String ret) throws IOException {
		JSONObject record = new JSONObject(true);
		record.put("session", session);
		record.put("url", url);
		record.put("ip", ip);
		record.put("userinfo", userinfo);
		record.put("req", req);
		record.put("ret", ret);
		synchronized (BaseInfoUtil.class) {
			try (OutputStream out = new FileOutputStream(CALL_LOG, true)) {
				out.write((record.toJSONString() + "\n").getBytes("UTF-8"));
			}
		}
		return true;
	}
}
