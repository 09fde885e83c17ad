package com.ai.customermanager.services.impl;

import com.ai.sso.util.ResponseUtil;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the customer manager (the default TENANT_REGISTER_CLASS), which can't be had here.
 * It keeps the tenants it registers in memory, and its mail server is a plain stand-in too: each
 * mail is appended as a line "to code" to sso-mail.log in java.io.tmpdir (or the file that the
 * system property sso.mail.file names).
 */
public class CustRegisterVercodeImpl {
	private static final Map<String, JSONObject> TENANTS = new ConcurrentHashMap<String, JSONObject>();

	public static File mailFile() {
		return new File(System.getProperty("sso.mail.file", new File(System.getProperty("java.io.tmpdir"), "sso-mail.log").getPath()));
	}

	public Boolean checkNotUniqueCreate(String name) {
		return TENANTS.containsKey(name);
	}

	public JSONObject sendMail(String to, String code) {
		synchronized (TENANTS) {
			try (OutputStream out = new FileOutputStream(mailFile(), true)) {
				out.write((to + " " + code + "\n").getBytes("UTF-8"));
			} catch (Exception e) {
				return ResponseUtil.ErrorInfo("FAIL", 1, e.getMessage());
			}
		}
		return ResponseUtil.ResultInfo(to);
	}

	public String register(JSONObject ins_value) {
		String name = ins_value.getString("MOBILEPHONE_NUMBER");
		if (TENANTS.putIfAbsent(name, ins_value) != null) {
			return name + " is registered";
		}
		return null;
	}

	public JSONObject register2(JSONObject ins_value) {
		String reason = register(ins_value);
		if (reason != null) {
			return ResponseUtil.ErrorInfo("FAIL", 2, "该邮箱地址或者手机号码已注册！");
		}
		return ResponseUtil.ResultInfo("注册成功！");
	}
}
