/*
 * Builds a RedisUtil from a config that names three cluster nodes and checks that RedisFactory
 * returns ClusterPoolUtil. It then checks plain, expiring, lock, counter and time commands against
 * it. Keys carry System.nanoTime, so keys left by earlier runs do not collide.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import redis.clients.util.JedisClusterCRC16;

/** ClusterPoolUtil on the local Redis Cluster that .ci/run starts on 7000-7002. */
public class ClusterTest {

	private static RedisUtil cluster() {
		JSONObject config = new JSONObject();
		// Nodes are given as host:port pairs separated by semicolons.
		config.put("redis.cluster", "127.0.0.1:7000;127.0.0.1:7001;127.0.0.1:7002");
		return RedisFactory.getRedisUtil(config);
	}

	@Test
	public void keysInDifferentSlots() {
		RedisUtil redis = cluster();
		assertTrue(redis instanceof ClusterPoolUtil);
		Set<Integer> thirds = new HashSet<Integer>();
		// The prefix is unique to this run, so keys() finds only keys from this run.
		String prefix = "cluster-" + System.nanoTime() + "-";
		for (int i = 0; i < 6; i++) {
			String key = prefix + i;
			assertEquals("OK", redis.set(key, "v" + i));
			assertEquals("v" + i, redis.get(key));
			// The 16384 cluster slots are split into thirds. For example, slot 10000 gives
			// 10000*3/16384 = 1.
			thirds.add(JedisClusterCRC16.getSlot(key) * 3 / 16384);
			// Each earlier key was deleted at the end of its round, so the pattern matches only
			// the current key, whichever slot it falls in.
			assertEquals(Collections.singleton(key), redis.keys(prefix + "*"));
			assertEquals("OK", redis.setex(key, "e" + i, 100));
			assertEquals("e" + i, redis.get(key));
			assertTrue(redis.ttl(key) > 90 && redis.ttl(key) <= 100);
			assertEquals(Long.valueOf(1), redis.del(key));
			assertNull(redis.get(key));
		}
		// At least two thirds were hit, so the keys did not all fall in one part of the slot
		// space.
		assertTrue(thirds.size() > 1);
	}

	@Test
	public void lockUnlockDelMinAndTime() {
		RedisUtil redis = cluster();
		String lock = "lock-" + System.nanoTime();
		assertTrue(redis.lock(lock, "owner-1", 10000L, 100L));
		long start = System.currentTimeMillis();
		// The last argument is how long lock keeps trying, in ms. The second owner waits the full
		// 300 ms before getting false.
		assertFalse(redis.lock(lock, "owner-2", 10000L, 300L));
		assertTrue(System.currentTimeMillis() - start >= 300);
		// Only the owner that holds the lock can release it. After release, the other owner can
		// take it.
		assertFalse(redis.unlock(lock, "owner-2"));
		assertTrue(redis.unlock(lock, "owner-1"));
		assertTrue(redis.lock(lock, "owner-2", 10000L, 100L));
		assertTrue(redis.unlock(lock, "owner-2"));

		String counter = "counter-" + System.nanoTime();
		redis.set(counter, "10");
		// delMin(key, 3, 5, -1) turns 10 into 7. A second call would leave 4, which is below 5, so
		// it returns -1 and the value stays 7. A missing key also gives -1.
		assertEquals(Long.valueOf(7), redis.delMin(counter, 3, 5, -1));
		assertEquals(Long.valueOf(-1), redis.delMin(counter, 3, 5, -1));
		assertEquals("7", redis.get(counter));
		assertEquals(Long.valueOf(-1), redis.delMin("missing-" + counter, 1, 0, -1));
		redis.del(counter);

		// getTime returns seconds since the epoch, checked to be within five seconds of the local
		// clock.
		assertTrue(Math.abs(Long.parseLong(redis.getTime()) - System.currentTimeMillis() / 1000) < 5);
	}
}
