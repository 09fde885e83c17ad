/*
 * Tests login, checkLogin and logout over HTTP against a shared app with COOKIE_DOMAIN set. Redis
 * is read directly to see what a login stores: the user JSON under the session id, and its
 * interface, entity and data auth under suffixed keys. A login sets session_id and sign cookies,
 * plus sign_key when the user has one. The vercode can come from the default, from a code cached
 * under the user_session_code cookie, or arrive with AES-encrypted credentials. Logout expires the
 * cookies and deletes every key of the session.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.sso.ExampleApp;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class LoginTest {
	private static ExampleApp app;
	private static Jedis redis;

	@BeforeClass
	public static void start() throws Exception {
		// Set before start so the Set-Cookie headers carry Domain=127.0.0.1.
		SSOConfigManager.getInstance().getConfigMap().put("COOKIE_DOMAIN", "127.0.0.1");
		app = new ExampleApp().start();
		redis = new Jedis("127.0.0.1", 6379);
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
		redis.close();
	}

	@Test
	public void loginWithDefaultVercodeCachesSessionAndAuth() throws Exception {
		JSONObject res = JSONObject.parseObject(app.login("alice", "alice123"));
		assertEquals(0, res.getIntValue("CODE"));
		JSONObject user = res.getJSONObject("RESULT");
		String session = user.getString("GLOBAL_SESSION_ID");
		assertEquals(session, app.cookies.get("session_id"));
		assertEquals(user.getString("GLOBAL_SIGN"), app.cookies.get("sign"));
		assertEquals("T001", app.cookies.get("sign_key"));
		// The session cookie is set with Path=/ and the configured domain.
		assertTrue(app.setCookies.toString().contains("session_id=" + session + "; Path=/; Domain=127.0.0.1"));
		assertEquals("alice", JSONObject.parseObject(redis.get(session)).getString("USER_CODE"));
		assertEquals("[\"/api/checkEntityAuth\"]", redis.get(session + "_interface_auth"));
		// The cached entity auth A and B matches the codes the entity-auth servlet passes for this
		// account.
		assertEquals("[\"A\",\"B\"]", redis.get(session + "_entity_auth"));
		assertTrue(redis.get(session + "_data_auth").contains("ORDER.LIST"));

		app.cookies.clear();
		session = JSONObject.parseObject(app.login("admin", "admin123")).getJSONObject("RESULT").getString("GLOBAL_SESSION_ID");
		// admin gets a session but no auth keys and no sign_key cookie.
		assertTrue(redis.exists(session));
		assertFalse(redis.exists(session + "_interface_auth"));
		assertFalse(redis.exists(session + "_entity_auth"));
		assertFalse(redis.exists(session + "_data_auth"));
		assertNull(app.cookies.get("sign_key"));
	}

	@Test
	public void loginWithCodeCachedUnderCookie() throws Exception {
		app.cookies.clear();
		String codeId = UUID.randomUUID().toString();
		// The code is stored as Ab12 and ab12 is sent, so the comparison ignores case.
		LoginUserInfoManager.setex(codeId, "Ab12", 300);
		app.cookies.put("user_session_code", codeId);
		JSONObject res = JSONObject.parseObject(app.call("/sso/login", "{\"userCode\":\"bob\",\"passWord\":\"bob123\",\"vercode\":\"ab12\"}"));
		assertEquals(0, res.getIntValue("CODE"));
		// The session id is new rather than the code id, and the code cookie is removed by the
		// response.
		assertNotEquals(codeId, app.cookies.get("session_id"));
		assertTrue(redis.exists(app.cookies.get("session_id")));
		assertNull(app.cookies.get("user_session_code"));

		app.cookies.put("user_session_code", codeId);
		res = JSONObject.parseObject(app.call("/sso/login", "{\"userCode\":\"bob\",\"passWord\":\"bob123\",\"vercode\":\"ab12\"}"));
		// Sending the same code id again fails with CODE 6, so a cached code works only once.
		assertEquals(6, res.getIntValue("CODE"));
	}

	@Test
	public void loginErrors() throws Exception {
		app.cookies.clear();
		// A missing vercode gets CODE 1, the same as an unknown user. A wrong password gets 4.
		assertEquals(1, JSONObject.parseObject(app.call("/sso/login", "{\"userCode\":\"bob\",\"passWord\":\"bob123\"}")).getIntValue("CODE"));
		assertEquals(4, JSONObject.parseObject(app.login("bob", "wrong")).getIntValue("CODE"));
		assertEquals(1, JSONObject.parseObject(app.login("nobody", "x")).getIntValue("CODE"));
		// None of the failed logins sets a cookie.
		assertTrue(app.cookies.isEmpty());
	}

	@Test
	public void loginWithEncryptedCredentials() throws Exception {
		app.cookies.clear();
		AesEncryptImpl aes = new AesEncryptImpl();
		// With KEY_TYPE 0, user code and password are sent AES-encrypted with the default key. The
		// answer's USER_CODE is the decrypted value.
		String body = "{\"KEY_TYPE\":\"0\",\"userCode\":\"" + aes.encryptDefault("bob") + "\",\"passWord\":\""
				+ aes.encryptDefault("bob123") + "\",\"vercode\":\"example_example\"}";
		JSONObject res = JSONObject.parseObject(app.call("/sso/login", body));
		assertEquals(0, res.getIntValue("CODE"));
		assertEquals("bob", res.getJSONObject("RESULT").getString("USER_CODE"));
	}

	@Test
	public void checkLoginThenLogout() throws Exception {
		app.cookies.clear();
		// With no cookies, checkLogin answers CODE 5.
		assertEquals(5, JSONObject.parseObject(app.call("/sso/checkLogin", null)).getIntValue("CODE"));

		String session = JSONObject.parseObject(app.login("alice", "alice123")).getJSONObject("RESULT").getString("GLOBAL_SESSION_ID");
		String sign = app.cookies.get("sign");
		JSONObject res = JSONObject.parseObject(app.call("/sso/checkLogin", null));
		assertEquals(0, res.getIntValue("CODE"));
		assertEquals("alice", JSONObject.parseObject(res.getString("RESULT")).getString("USER_CODE"));
		// A successful checkLogin renews the three cookies.
		assertEquals(3, app.setCookies.size());

		// Replacing the sign's first character makes checkLogin fail with 5.
		app.cookies.put("sign", "x" + sign.substring(1));
		assertEquals(5, JSONObject.parseObject(app.call("/sso/checkLogin", null)).getIntValue("CODE"));
		app.cookies.put("sign", sign);

		res = JSONObject.parseObject(app.call("/sso/logout", null));
		assertEquals("登出成功", res.getString("RESULT"));
		// Logout sends the cookie back with the value session_id and an Expires attribute, and the
		// client jar drops all three cookies.
		assertTrue(app.setCookies.toString().contains("session_id=session_id; Path=/; Domain=127.0.0.1; Expires"));
		assertFalse(app.cookies.containsKey("session_id") || app.cookies.containsKey("sign") || app.cookies.containsKey("sign_key"));
		// These suffixes cover every key the session had, including _active_time and _random.
		for (String suffix : new String[] { "", "_active_time", "_random", "_interface_auth", "_entity_auth", "_data_auth" }) {
			assertFalse(suffix, redis.exists(session + suffix));
		}
		// The old cookies are refused after logout, so the session cannot be used again.
		app.cookies.put("session_id", session);
		app.cookies.put("sign", sign);
		assertEquals(5, JSONObject.parseObject(app.call("/sso/checkLogin", null)).getIntValue("CODE"));
	}
}
