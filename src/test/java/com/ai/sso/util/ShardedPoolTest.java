/*
 * Checks the text MainOutput.of gives for ShardedPoolUtil's main, checks that each key main wrote
 * sits on exactly one Redis shard (6379 or 6380) and deletes it from both, then round-trips a
 * value through set and get.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;

import com.ai.sso.MainOutput;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/** ShardedPoolUtil with redis.shard.host=127.0.0.1 (sso.properties): shards on 6379 and 6380. */
public class ShardedPoolTest {

	@Test
	public void mainStoresEachKeyOnOneShard() throws Exception {
		assertEquals("30\nbeijing", MainOutput.of(ShardedPoolUtil.class).trim());

		try (Jedis first = new Jedis("127.0.0.1", 6379); Jedis second = new Jedis("127.0.0.1", 6380)) {
			for (String key : new String[] { "age", "address" }) {
				// Adds one per shard holding the key: 1 passes, while 2 (on both shards) or 0 (on
				// neither) fails with the key as the message.
				assertEquals(key, 1, (first.exists(key) ? 1 : 0) + (second.exists(key) ? 1 : 0));
				first.del(key);
				second.del(key);
			}
		}
		ShardedPoolUtil.set("k", "v");
		assertEquals("v", ShardedPoolUtil.get("k"));
	}
}
