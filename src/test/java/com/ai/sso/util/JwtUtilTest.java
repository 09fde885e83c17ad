/*
 * Creates JWTs from a user object, a session id, a sign, an optional sign key, a secret and a
 * lifetime in ms. It reads each value back and checks that the subject is the user's NAME and that
 * no password claim is present. It also checks that a different secret or a lapsed lifetime fails
 * isVerify.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class JwtUtilTest {

	@Test
	public void tokenCarriesSessionSignAndSignKey() {
		JSONObject user = JSONObject.parseObject("{\"ID\":7,\"NAME\":\"alice\",\"PASSWORD\":\"alice123\"}");
		// Arguments in order: user, session id, sign, sign key, secret, lifetime in ms.
		String token = JwtUtil.createJWT(user, "s-1", "sign-1", "T001", "key-a", 60000);
		assertFalse(JwtUtil.parseJWT(token, user, "key-a").containsKey("password"));
		assertEquals("s-1", JwtUtil.getSessionIdFromToken(token, "key-a"));
		assertEquals("sign-1", JwtUtil.getSignFromToken(token, "key-a"));
		assertEquals("T001", JwtUtil.getSignKeyFromToken(token, "key-a"));
		assertEquals("alice", JwtUtil.parseJWT(token, user, "key-a").getSubject());
		assertTrue(JwtUtil.isVerify(token, "key-a"));
		assertFalse(JwtUtil.isVerify(token, "key-b"));

		String plain = JwtUtil.createJWT(user, "s-2", "sign-2", null, "key-a", 60000);
		// A token made with a null sign key returns null for it.
		assertNull(JwtUtil.getSignKeyFromToken(plain, "key-a"));
	}

	@Test
	public void expiredTokenIsNotVerified() throws InterruptedException {
		JSONObject user = JSONObject.parseObject("{\"ID\":7,\"NAME\":\"alice\"}");
		String token = JwtUtil.createJWT(user, "s-1", "sign-1", null, "key-a", 0);
		// JWT expiry is held in whole seconds, so the wait is over one second to be sure the
		// zero-lifetime token has lapsed.
		Thread.sleep(1100);
		assertFalse(JwtUtil.isVerify(token, "key-a"));
	}
}
