/*
 * With MAIN_PAGE set before the app starts, a call without login gets a 302 redirect to that page
 * instead of the NOLOGIN JSON. This holds for both a guarded API path and loginBySession. The app
 * is started and stopped within the one test.
 */
package com.ai.sso.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.sso.ExampleApp;
import com.ai.sso.util.SSOConfigManager;

import org.junit.Test;

public class MainPageTest {

	@Test
	public void requestsWithoutLoginAreRedirectedToMainPage() throws Exception {
		SSOConfigManager.getInstance().getConfigMap().put("MAIN_PAGE", "/login.html");
		ExampleApp app = new ExampleApp().start();
		try {
			app.call("/api/checkEntityAuth?entity_code=A", null);
			assertEquals(302, app.status);
			assertTrue(app.location.endsWith("/login.html"));
			app.call("/sso/loginBySession", null);
			assertEquals(302, app.status);
			assertTrue(app.location.endsWith("/login.html"));
		} finally {
			app.stop();
		}
	}
}
