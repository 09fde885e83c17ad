/*
 * Checks the singleton RedisClientManager built from the default settings, which pick
 * RedisSingleUtil. It exercises set, get, del, setex with expiry, and getTime.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RedisClientManagerTest {

	@Test
	public void singleRedisFromSettings() throws InterruptedException {
		RedisClientManager redis = RedisClientManager.getInstance();
		assertTrue(redis.getRedisUtil() instanceof RedisSingleUtil);
		String key = "sso-test-" + System.nanoTime();
		assertTrue(redis.set(key, "v1"));
		assertEquals("v1", redis.get(key));
		assertTrue(redis.del(key));
		// del returns false when the key is already gone.
		assertFalse(redis.del(key));
		assertNull(redis.get(key));

		assertEquals("OK", redis.setex(key, "v2", 1));
		assertEquals("v2", redis.get(key));
		// The 2.1 s wait covers the one-second TTL with margin.
		Thread.sleep(2100);
		assertNull(redis.get(key));

		long now = System.currentTimeMillis() / 1000;
		// getTime returns seconds, checked to be within five seconds of the local clock.
		assertTrue(Math.abs(Long.parseLong(redis.getTime()) - now) < 5);
	}
}
