/*
 * Checks that a session left idle past its limit is dropped rather than revived. The test logs in,
 * then moves the session's _active_time key in Redis back by one hour and one second. It expects
 * getUserInfo, a signed API call and the app's background sweep each to leave the session gone.
 * One app and one direct Redis connection are shared by the class.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.sso.ExampleApp;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class ExpiryTest {
	private static ExampleApp app;
	private static Jedis redis;

	@BeforeClass
	public static void start() throws Exception {
		app = new ExampleApp().start();
		redis = new Jedis("127.0.0.1", 6379);
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
		redis.close();
	}

	private String idleSession() throws Exception {
		app.cookies.clear();
		String session = JSONObject.parseObject(app.login("bob", "bob123")).getJSONObject("RESULT").getString("GLOBAL_SESSION_ID");
		// The time is pushed back one hour plus one more second. For example, a now of
		// 1000000000000 ms becomes 999996399000.
		long idle = System.currentTimeMillis() - 3600 * 1000L - 1000;
		// Stored as a millisecond timestamp in text, overwriting the one the login wrote.
		redis.set(session + "_active_time", String.valueOf(idle));
		return session;
	}

	@Test
	public void getUserInfoDropsAnIdleSession() throws Exception {
		app.cookies.clear();
		String fresh = JSONObject.parseObject(app.login("bob", "bob123")).getJSONObject("RESULT").getString("GLOBAL_SESSION_ID");
		// A session that is not idle is returned normally.
		assertNotNull(LoginUserInfoManager.getUserInfo(fresh));

		String session = idleSession();
		assertNull(LoginUserInfoManager.getUserInfo(session));
		// Reading the idle session removes the session key and its entity auth key as well.
		assertFalse(redis.exists(session));
		assertFalse(redis.exists(session + "_entity_auth"));
	}

	@Test
	public void signedRequestDoesNotReviveAnIdleSession() throws Exception {
		String session = idleSession();
		// The idle session's cookies get NOLOGIN, and the session key stays absent instead of
		// being written again.
		assertTrue(app.call("/api/checkEntityAuth?entity_code=A", null).contains("NOLOGIN"));
		assertFalse(redis.exists(session));
	}

	@Test
	public void sweepDropsAnIdleSession() throws Exception {
		String session = idleSession();
		// The sweep runs on its own inside the app, so the test polls every 200 ms for up to 15
		// seconds.
		long deadline = System.currentTimeMillis() + 15000;
		while (redis.exists(session) && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertFalse(redis.exists(session));
		assertFalse(redis.exists(session + "_active_time"));
	}
}
