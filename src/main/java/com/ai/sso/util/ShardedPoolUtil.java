/*
 * Builds one shared sharded Redis pool on first use and offers string set and get through it. Each
 * call borrows a connection, runs one command and closes it in finally, returning it to the pool.
 * Errors are only logged, so set fails silently and get returns null.
 */
package com.ai.sso.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

public class ShardedPoolUtil {

	// 日志记录
	private static final Log logger = LogFactory
			.getLog(HttpUtils.class.getName());

	private static ShardedJedisPool jedisPool;

	/**
	 * Synchronized, so concurrent first calls build one pool.
	 */
	public static synchronized ShardedJedisPool getJedisPool() {
		// The pool limits are fixed here: up to 200 connections, 50 idle, a 100000 ms wait and no
		// validation on borrow.
		if (jedisPool == null) {
			JedisPoolConfig config = new JedisPoolConfig();
			// 控制一个pool可分配多少个jedis实例，通过pool.getResource()来获取；
			// 如果赋值为-1，则表示不限制；如果pool已经分配了maxActive个jedis实例，则此时pool的状态为exhausted(耗尽)。
			config.setMaxTotal(200);
			// 链接池中最多可空闲maxIdle个连接
			config.setMaxIdle(50);
			// 等待可用连接的最大时间，单位毫秒，默认值为-1，表示永不超时。如果超过等待时间，则直接抛出JedisConnectionException；
			config.setMaxWaitMillis(100000);
			// 在borrow一个jedis实例时，是否提前进行validate操作；如果为true，则得到的jedis实例均是可用的；
			config.setTestOnBorrow(false);
			List<JedisShardInfo> shardInfos = new ArrayList<JedisShardInfo>();
			// Both shards use the one host from redis.shard.host, on ports 6379 and 6380, and
			// ShardedJedis splits keys between them by hash.
			String host = Resource.getStrValue("redis.shard.host", "192.168.42.128");
			shardInfos.add(new JedisShardInfo(host, 6379));
			shardInfos.add(new JedisShardInfo(host, 6380));
			jedisPool = new ShardedJedisPool(config, shardInfos);

		}
		return jedisPool;
	}

	public static void set(String key, String value) {
		ShardedJedisPool pool = null;
		ShardedJedis jedis = null;
		try {
			pool = ShardedPoolUtil.getJedisPool();
			jedis = pool.getResource();
			jedis.set(key, value);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (jedis != null)
				jedis.close();
		}
	}

	public static String get(String key) {
		String value = null;
		ShardedJedisPool pool = null;
		ShardedJedis jedis = null;
		try {
			pool = ShardedPoolUtil.getJedisPool();
			jedis = pool.getResource();
			value = jedis.get(key);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (jedis != null)
				jedis.close();
		}
		return value;
	}

	/**
	 * Writes two keys and prints them read back, which needs a reachable Redis at the configured
	 * host.
	 */
	public static void main(String[] args) {

		String age = "30";
		String address = "beijing";
		set("age", age);
		set("address", address);

		System.out.println(get("age"));
		System.out.println(get("address"));
	}

}
