/*
 * Exercises tenant self-registration over HTTP. /register/code issues a verification code for a
 * phone number or e-mail address and stores it in Redis under an id that is also returned as a
 * cookie. /register/tenant checks that code and creates the account. Phone numbers get the code
 * 111111, while e-mail addresses get a random six-digit code recorded in a mail file. A configured
 * default vercode, matched without regard to case, lets registration succeed without the issued
 * code. One app is shared by the class, and cookies are cleared before each test.
 */
package com.ai.sso.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.customermanager.services.impl.CustRegisterVercodeImpl;
import com.ai.sso.ExampleApp;
import com.ai.sso.util.SSOConfigManager;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RegistrationTest {
	/**
	 * Name of the cookie that carries the code id. The same name is a key in the RESULT of
	 * /register/code.
	 */
	private static final String CODE_COOKIE = "user_session_code_TenantRegisterSMSVerificationCode";
	private static ExampleApp app;

	@BeforeClass
	public static void start() throws Exception {
		// Set before start so registration accepts it as the default vercode.
		SSOConfigManager.getInstance().getConfigMap().put("TENANT_REGISTER_DEFAULT_VERCODE", "super-code");
		app = new ExampleApp().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Before
	public void newVisitor() {
		app.cookies.clear();
	}

	private JSONObject code(String name) throws Exception {
		// E-mail addresses are also sent as MOBILEPHONE_NUMBER.
		return JSONObject.parseObject(app.call("/register/code", "{\"MOBILEPHONE_NUMBER\":\"" + name + "\"}"));
	}

	/**
	 * Fields are nested under ins_value and joined in without escaping, so the values must not
	 * contain quotes.
	 */
	private JSONObject register(String name, String password, String vercode) throws Exception {
		return JSONObject.parseObject(app.call("/register/tenant",
				"{\"ins_value\":{\"MOBILEPHONE_NUMBER\":\"" + name + "\",\"PASSWORD\":\"" + password + "\",\"vercode\":\"" + vercode + "\"}}"));
	}

	@Test
	public void phoneNumberGetsCodeAndRegisters() throws Exception {
		JSONObject res = code("13812345678");
		assertEquals(0, res.getIntValue("CODE"));
		String codeId = res.getJSONObject("RESULT").getString(CODE_COOKIE);
		assertEquals(codeId, app.cookies.get(CODE_COOKIE));
		try (Jedis redis = new Jedis("127.0.0.1", 6379)) {
			// The stored value is the number followed by the code, e.g. 13812345678 with 111111.
			// The TTL must fall in a ten-second window below 300 seconds.
			assertEquals("13812345678111111", redis.get(codeId));
			assertTrue(redis.ttl(codeId) > 290 && redis.ttl(codeId) <= 300);
		}
		assertEquals("注册成功！", register("13812345678", "abc123", "111111").getString("RESULT"));
		// A number that is already registered gets CODE 2 when it asks for another code.
		assertEquals(2, code("13812345678").getIntValue("CODE"));
	}

	@Test
	public void emailAddressGetsMailedRandomCode() throws Exception {
		assertEquals(0, code("ann@example.com").getIntValue("CODE"));
		List<String> mails = Files.readAllLines(CustRegisterVercodeImpl.mailFile().toPath());
		String mail = mails.get(mails.size() - 1);
		// Each mail line holds the address, a space and a six-digit code without a leading zero.
		// The address plus the space is 16 characters, so substring(16) is the code.
		assertTrue(mail.matches("ann@example.com [1-9][0-9]{5}"));
		assertEquals("注册成功！", register("ann@example.com", "abc123", mail.substring(16)).getString("RESULT"));
	}

	@Test
	public void errors() throws Exception {
		// A five-digit number gets CODE 1. An empty vercode gets 5, and a wrong code gets 6.
		assertEquals(1, code("12345").getIntValue("CODE"));
		assertEquals(5, register("13912345678", "abc123", "").getIntValue("CODE"));
		code("13912345678");
		assertEquals(6, register("13912345678", "abc123", "222222").getIntValue("CODE"));
		code("13912345678");
		// A fresh code is requested first. With the right code, the password abcdef is then
		// refused with 3, while abc123 is accepted elsewhere.
		assertEquals(3, register("13912345678", "abcdef", "111111").getIntValue("CODE"));

		File dir = Files.createTempDirectory("mail").toFile();
		// sso.mail.file is pointed at a directory where a file is expected. Issuing a code for an
		// e-mail address then answers CODE 6.
		System.setProperty("sso.mail.file", dir.getPath());
		try {
			assertEquals(6, code("bad@example.com").getIntValue("CODE"));
		} finally {
			// Cleared before the directory is removed, so later tests write mail to the default
			// place again.
			System.clearProperty("sso.mail.file");
			dir.delete();
		}
	}

	@Test
	public void defaultVercodeRegistersWithoutCode() throws Exception {
		assertEquals(0, code("13712345678").getIntValue("CODE"));
		// The upper-case form of the configured default is accepted, so the match ignores case.
		assertEquals("注册成功！", register("13712345678", "abc123", "SUPER-CODE").getString("RESULT"));
		// Once the number is registered, a second registration gets CODE 2 with the default code
		// or the issued code, and so does a new code request.
		assertEquals(2, register("13712345678", "abc123", "super-code").getIntValue("CODE"));
		assertEquals(2, register("13712345678", "abc123", "111111").getIntValue("CODE"));
		assertEquals(2, code("13712345678").getIntValue("CODE"));
	}
}
