/*
 * Points RedisClientManager at a password-protected Redis, with the password AES-encrypted under
 * redis.enpassword. A new manager built with the right encrypted password can set and get a key. A
 * wrong encrypted password, or none at all, leaves it unable to. A fresh manager is built after
 * each change to the shared config map.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** RedisClientManager against the Redis on 6390 that .ci/run starts with requirepass sso-secret. */
public class EncryptedPasswordTest {

	private static boolean works(RedisClientManager redis) {
		// Any RuntimeException counts as not working, as does a false set or a mismatched read.
		try {
			return redis.set("enpassword-test", "v") && "v".equals(redis.get("enpassword-test"));
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Test
	public void encryptedPasswordIsDecryptedForThePool() {
		AesEncryptImpl aes = new AesEncryptImpl();
		SSOConfigManager.getInstance().getConfigMap().put("redis.single", "127.0.0.1:6390");
		SSOConfigManager.getInstance().getConfigMap().put("redis.enpassword", aes.encryptDefault("sso-secret"));
		RedisClientManager redis = new RedisClientManager();
		assertTrue(works(redis));
		assertEquals("v", redis.get("enpassword-test"));
		// Removes the test key so later runs start without it.
		redis.del("enpassword-test");

		SSOConfigManager.getInstance().getConfigMap().put("redis.enpassword", aes.encryptDefault("wrong-secret"));
		assertFalse(works(new RedisClientManager()));
		SSOConfigManager.getInstance().getConfigMap().remove("redis.enpassword");
		assertFalse(works(new RedisClientManager()));
	}
}
