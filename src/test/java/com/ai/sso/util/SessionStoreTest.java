/*
 * Checks that the LoginUserInfoManager facade writes straight through to Redis. Each set, setex
 * and del is confirmed with a direct Jedis client. The session info calls use keys formed as the
 * key, an underscore and the name.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class SessionStoreTest {

	@Test
	public void facadeReachesRedisThroughSessionRedisCache() {
		String key = "store-" + System.nanoTime();
		try (Jedis redis = new Jedis("127.0.0.1", 6379)) {
			assertTrue(LoginUserInfoManager.set(key, "v1"));
			assertEquals("v1", redis.get(key));
			assertEquals("v1", LoginUserInfoManager.get(key));
			assertTrue(LoginUserInfoManager.setex(key, "v2", 100));
			assertEquals("v2", redis.get(key));
			// The TTL is read back just after a setex of 100, so it is checked only as above 90.
			assertTrue(redis.ttl(key) > 90);
			assertTrue(LoginUserInfoManager.del(key));
			assertFalse(redis.exists(key));
			assertNull(LoginUserInfoManager.get(key));

			// Argument order is key, value, name. The value is stored under key_ROLE.
			assertTrue(LoginUserInfoManager.setSessionInfo(key, "menu", "ROLE"));
			assertEquals("menu", redis.get(key + "_ROLE"));
			assertEquals("menu", LoginUserInfoManager.getSessionInfo(key, "ROLE"));
			assertTrue(LoginUserInfoManager.delSessionInfo(key, "ROLE"));
			assertFalse(redis.exists(key + "_ROLE"));
		}
	}
}
