/*
 * Drives the example app over HTTP to check the request filters and the servlets behind them.
 * Calls without a valid login get the NOLOGIN body, and logged-in users are passed or refused
 * according to their interface auth. The entity-auth servlet splits the requested codes into PASS
 * and REJECT, and each call is written to a log file after the answer is sent. One ExampleApp is
 * shared by the class, with a global session key set and a failing servlet mounted at /api/fail.
 * Its cookie jar is cleared before each test, so every test starts logged out and logs in through
 * app.login.
 */
package com.ai.sso.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.sso.ExampleApp;
import com.ai.sso.util.SSOConfigManager;
import com.alibaba.fastjson.JSONObject;
import com.wframe.baseinfo.util.BaseInfoUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** SessionUserFilter, CheckInterfaceFilter, RecordCallLoginFilter and the servlets behind them. */
public class GuardsTest {
	/**
	 * Exact body returned when no valid login is found. Tests compare the whole string, so any
	 * change to its field order or spacing breaks them.
	 */
	private static final String RETURN_TAG = "{\"MESSAGE\":\"NOLOGIN\",\"CODE\":999999,\"FLAG\":\"FAIL\",\"RESULT\":{\"URL\":\"/\"}}";
	/**
	 * Body returned when the logged-in user's interface auth does not cover the requested path,
	 * compared verbatim.
	 */
	private static final String NOT_INTERFACE_AUTH = "{\"MESSAGE\":\"NOT_INTERFACE_AUTH\",\"CODE\":999998,\"FLAG\":\"FAIL\"}";
	private static ExampleApp app;

	/** A resource of the test's own under /api/ that answers 500. */
	public static class FailingServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.setStatus(500);
			resp.getWriter().print("boom");
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Set before the app starts. A request whose sessionKey header equals this value is let
		// past the login check, as the last asserts of
		// checkInterfaceFilterMatchesTheUsersInterfaceAuth show.
		SSOConfigManager.getInstance().getConfigMap().put("GLOBAL_SESSION_KEY", "global-key");
		// The JDK's HttpURLConnection otherwise drops restricted headers such as Connection and
		// Upgrade, which the websocket case below sends.
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
		app = new ExampleApp();
		// Added before start so the mapping takes effect. It sits under /api/, so the filters
		// guard it like the other API paths.
		app.context.addServlet(FailingServlet.class, "/api/fail");
		app.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Before
	public void loggedOut() {
		app.cookies.clear();
	}

	/**
	 * Sends the codes as the entity_code query parameter, e.g. "A,B,Z" for three codes.
	 */
	private String entityAuth(String codes) throws Exception {
		return app.call("/api/checkEntityAuth?entity_code=" + codes, null);
	}

	@Test
	public void sessionUserFilterLetsOnlyLoggedInAndAllowedRequestsThrough() throws Exception {
		// With no cookies, both the guarded API path and loginBySession get the NOLOGIN body.
		assertEquals(RETURN_TAG, entityAuth("A"));
		assertEquals(RETURN_TAG, app.call("/sso/loginBySession", null));
		// Cookies that name an unknown session, with any sign, are treated the same as having no
		// cookies.
		app.cookies.put("session_id", "no-such-session");
		app.cookies.put("sign", "x");
		assertEquals(RETURN_TAG, entityAuth("A"));

		// After a real login, the same call reaches the servlet, whose answer contains PASS.
		app.login("alice", "alice123");
		assertTrue(entityAuth("A").contains("PASS"));

		app.cookies.clear();
		// A websocket upgrade request gets past the login check without cookies. The servlet then
		// fails because entity_code is missing.
		assertTrue(app.call("/api/checkEntityAuth", null, "Connection", "Upgrade", "Upgrade", "websocket").contains("验证实体错误！"));
		// Paths under /public/ also get past the login check. Nothing serves this one, so the
		// container answers 404.
		app.call("/public/nothing", null);
		assertEquals(404, app.status);
		// A path that begins like a public one but climbs back out with ../ is still refused.
		assertEquals(RETURN_TAG, app.call("/api/x/public/../../checkEntityAuth?entity_code=A", null));
	}

	@Test
	public void checkInterfaceFilterMatchesTheUsersInterfaceAuth() throws Exception {
		// The first two accounts both have interface auth for the entity servlet. The second has
		// no auth for /api/fail, so that call is refused before the servlet is reached.
		app.login("alice", "alice123");
		assertTrue(entityAuth("A").contains("PASS"));
		app.cookies.clear();
		app.login("bob", "bob123");
		assertTrue(entityAuth("A").contains("PASS"));
		assertEquals(NOT_INTERFACE_AUTH, app.call("/api/fail", null));
		app.cookies.clear();
		app.login("carol", "carol123");
		// This account's auth covers neither the entity servlet, nor the same servlet reached
		// through ../, nor other /api paths.
		assertEquals(NOT_INTERFACE_AUTH, entityAuth("A"));
		assertEquals(NOT_INTERFACE_AUTH, app.call("/api/x/public/../../checkEntityAuth?entity_code=A", null));
		assertEquals(NOT_INTERFACE_AUTH, app.call("/api/other/x", null));
		app.cookies.clear();
		app.login("admin", "admin123");
		assertTrue(entityAuth("A").contains("PASS"));

		app.cookies.clear();
		// Without cookies, the matching global key reaches the servlet, which reports the missing
		// entity_code. Any other key gets NOLOGIN.
		assertTrue(app.call("/api/checkEntityAuth", null, "sessionKey", "global-key").contains("验证实体错误！"));
		assertEquals(RETURN_TAG, app.call("/api/checkEntityAuth", null, "sessionKey", "other-key"));
	}

	@Test
	public void checkEntityAuthSplitsPassAndReject() throws Exception {
		app.login("alice", "alice123");
		JSONObject res = JSONObject.parseObject(entityAuth("A,B,Z"));
		// Compared as parsed JSON so that the order of keys inside RESULT does not matter.
		assertEquals(JSONObject.parseObject("{\"PASS\":\"A,B\",\"REJECT\":\"Z\"}"), JSONObject.parseObject(res.getString("RESULT")));
		// When nothing passes, RESULT holds only REJECT. The string compare also shows that no
		// PASS key is present.
		assertEquals("{\"REJECT\":\"Y,Z\"}", JSONObject.parseObject(entityAuth("Y,Z")).getString("RESULT"));
		app.cookies.clear();
		app.login("admin", "admin123");
		// admin passes every code, including Z, which the first account is refused.
		assertEquals("{\"PASS\":\"A,B,Z\"}", JSONObject.parseObject(entityAuth("A,B,Z")).getString("RESULT"));
		app.cookies.clear();
		app.login("carol", "carol123");
		// With the global key, the account that is refused interface auth gets past the filters,
		// and the servlet answers CODE 9999.
		assertEquals(9999, JSONObject.parseObject(app.call("/api/checkEntityAuth?entity_code=A", null, "sessionKey", "global-key")).getIntValue("CODE"));
	}

	@Test
	public void userLoginBySessionRenewsCookies() throws Exception {
		app.login("alice", "alice123");
		// Logging in again from the existing session cookies answers LoginSuccess. It renews the
		// three cookies, one of which sets sign_key to T001.
		String res = app.call("/sso/loginBySession", null);
		assertEquals("LoginSuccess", JSONObject.parseObject(res).getString("RESULT"));
		assertEquals(3, app.setCookies.size());
		assertTrue(app.setCookies.toString().contains("sign_key=T001"));
	}

	/** The filter records the call after the answer went out: wait for the record. */
	private static JSONObject lastRecord(String url) throws Exception {
		// Polls up to 50 times, 100 ms apart, so about five seconds in all. Each pass reads the
		// whole log but parses only its last line and returns once that line's url matches.
		for (int i = 0; i < 50; i++) {
			if (BaseInfoUtil.CALL_LOG.exists()) {
				List<String> lines = Files.readAllLines(BaseInfoUtil.CALL_LOG.toPath());
				// Only the last line is checked, so a later call to another url would hide the
				// wanted record until the loop gives up.
				JSONObject record = JSONObject.parseObject(lines.get(lines.size() - 1));
				if (record.getString("url").equals(url)) {
					return record;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no record of " + url);
	}

	@Test
	public void recordCallLoginFilterPassesTheAnswerOnAndRecordsTheCall() throws Exception {
		// Deleted so that records left by earlier tests cannot satisfy lastRecord.
		BaseInfoUtil.CALL_LOG.delete();
		// The session id from the login answer is compared with the session stored in the record.
		String session = JSONObject.parseObject(app.login("alice", "alice123")).getJSONObject("RESULT").getString("GLOBAL_SESSION_ID");
		// The JSON body sent here is stored in the record as req, e.g. entity_code "A,Z".
		String res = app.call("/api/checkEntityAuth", "{\"entity_code\":\"A,Z\"}");
		assertEquals(JSONObject.parseObject("{\"PASS\":\"A\",\"REJECT\":\"Z\"}"), JSONObject.parseObject(JSONObject.parseObject(res).getString("RESULT")));
		JSONObject record = lastRecord("/api/checkEntityAuth");
		assertEquals(session, record.getString("session"));
		assertEquals("/api/checkEntityAuth", record.getString("url"));
		assertEquals("127.0.0.1", record.getString("ip"));
		assertEquals("alice", JSONObject.parseObject(record.getString("userinfo")).getString("USER_CODE"));
		assertEquals("A,Z", JSONObject.parseObject(record.getString("req")).getString("entity_code"));
		// ret holds the body the client received, compared after trimming.
		assertEquals(res, record.getString("ret").trim());

		app.cookies.clear();
		app.login("admin", "admin123");
		// When the servlet answers 500, the client gets the generic call-error text instead of
		// "boom", the status stays 500, and the record stores the same text.
		assertEquals("调用错误！", app.call("/api/fail", null));
		assertEquals(500, app.status);
		assertEquals("调用错误！", lastRecord("/api/fail").getString("ret"));
	}
}
