/*
 * Turns JWT mode on with a fixed secret and starts one ExampleApp for the class, then checks
 * /sso/checkLogin. A login's token passes with cookies cleared, whether sent as a token argument
 * or in the query string, while a token signed with another key, or no token at all, gives CODE 5.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;

import com.ai.sso.ExampleApp;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TokenModeTest {
	private static ExampleApp app;

	@BeforeClass
	public static void start() throws Exception {
		// Both entries are put in the shared config map before start, so they are already there
		// when the app starts.
		SSOConfigManager.getInstance().getConfigMap().put("is_use_jwt", "1");
		SSOConfigManager.getInstance().getConfigMap().put("jwt_secret_key", "token-test-key");
		app = new ExampleApp().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Test
	public void loginHandsOutATokenThatChecksLoginWithoutCookies() throws Exception {
		JSONObject user = JSONObject.parseObject(app.login("alice", "alice123")).getJSONObject("RESULT");
		String token = user.getString("token");
		// Drops the login's cookies so the check that follows can pass only on the token.
		app.cookies.clear();

		JSONObject res = JSONObject.parseObject(app.call("/sso/checkLogin", null, "token", token));
		assertEquals(0, res.getIntValue("CODE"));
		assertEquals("alice", JSONObject.parseObject(res.getString("RESULT")).getString("USER_CODE"));
		app.cookies.clear();
		assertEquals(0, JSONObject.parseObject(app.call("/sso/checkLogin?token=" + token, null)).getIntValue("CODE"));
		app.cookies.clear();

		// Uses the same user, session id and sign as the real token but is signed with
		// another-key, so only the signature differs.
		String forged = JwtUtil.createJWT(user, user.getString("GLOBAL_SESSION_ID"), user.getString("GLOBAL_SIGN"), "T001", "another-key", 60000);
		assertEquals(5, JSONObject.parseObject(app.call("/sso/checkLogin", null, "token", forged)).getIntValue("CODE"));
		assertEquals(5, JSONObject.parseObject(app.call("/sso/checkLogin", null)).getIntValue("CODE"));
	}
}
