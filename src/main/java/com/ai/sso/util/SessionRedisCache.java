/*
 * Forwards each call to the RedisClientManager singleton, fetched anew on every call; setex
 * reports true only when the reply is exactly "OK", other results pass through unchanged.
 */
package com.ai.sso.util;

/**
 * 会话缓存（默认COOKIE_CACHE_CLASS），经RedisClientManager存取redis
 */
public class SessionRedisCache {

	public Boolean set(String key, String value) {
		return RedisClientManager.getInstance().set(key, value);
	}

	public Boolean setex(String key, String value, int seconds) {
		return "OK".equals(RedisClientManager.getInstance().setex(key, value, seconds));
	}

	public String get(String key) {
		return RedisClientManager.getInstance().get(key);
	}

	public Boolean del(String key) {
		return RedisClientManager.getInstance().del(key);
	}

	public String getTime() {
		return RedisClientManager.getInstance().getTime();
	}
}
