/*
 * Starts the app with COOKIE_IS_CACHE set to 0 and logs in. It then checks the session cookie and
 * sign directly with LoginUserInfoManager.checkUserSign: the real sign passes, and a sign with its
 * first character replaced fails.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.sso.ExampleApp;

import org.junit.Test;

/** COOKIE_IS_CACHE=0: the store keeps nothing, and the sign is made without the random string. */
public class CacheOffTest {

	@Test
	public void signIsCheckedWithoutTheStore() throws Exception {
		SSOConfigManager.getInstance().getConfigMap().put("COOKIE_IS_CACHE", "0");
		ExampleApp app = new ExampleApp().start();
		try {
			app.login("bob", "bob123");
			assertTrue(LoginUserInfoManager.checkUserSign(app.cookies.get("session_id"), app.cookies.get("sign")));
			assertFalse(LoginUserInfoManager.checkUserSign(app.cookies.get("session_id"), "x" + app.cookies.get("sign").substring(1)));
		} finally {
			app.stop();
		}
	}
}
