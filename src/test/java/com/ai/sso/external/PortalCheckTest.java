/*
 * Runs the example app with an extra /portal context whose PortalFilter asks
 * DefaultPopedomImpl.setFirstPopedom whether a request may reach PageServlet, which prints "page "
 * and the session's userinfo. Under /redirect the filter gets "/portal-home" as portal, under
 * /print an empty one; the tests expect a redirect in the first case and the "PLEASE_LOGIN" text
 * in the second when no valid login is present. Logins made through the example app travel as its
 * cookies or as request headers.
 */
package com.ai.sso.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.sso.ExampleApp;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** DefaultPopedomImpl.setFirstPopedom as a portal's own filter calls it, beside the example app. */
public class PortalCheckTest {
	private static ExampleApp app;

	public static class PortalFilter implements Filter {
		private String portal;

		public void init(FilterConfig config) {
			portal = config.getInitParameter("portal");
		}

		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
			try {
				// The chain continues only when the call returns true; otherwise the response
				// stays as setFirstPopedom wrote it.
				if (new DefaultPopedomImpl().setFirstPopedom((HttpServletRequest) request, (HttpServletResponse) response,
						new ArrayList<String>(Arrays.asList("open", "guest")), portal, "PLEASE_LOGIN")) {
					chain.doFilter(request, response);
				}
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}

		public void destroy() {
		}
	}

	public static class PageServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("page " + req.getSession().getAttribute("userinfo"));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		app = new ExampleApp();
		// SESSIONS gives the context its own session handler, which PageServlet's getSession
		// needs.
		ServletContextHandler portal = new ServletContextHandler(ServletContextHandler.SESSIONS);
		portal.setContextPath("/portal");
		portal.addServlet(PageServlet.class, "/*");
		FilterHolder redirect = portal.addFilter(PortalFilter.class, "/redirect/*", EnumSet.of(DispatcherType.REQUEST));
		redirect.setInitParameter("portal", "/portal-home");
		portal.addFilter(PortalFilter.class, "/print/*", EnumSet.of(DispatcherType.REQUEST)).setInitParameter("portal", "");
		app.contexts.addHandler(portal);
		app.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
	}

	@Before
	public void loggedOut() {
		// Starts each test with no cookies, so no session from an earlier login carries over.
		app.cookies.clear();
	}

	@Test
	public void allowedPathsAndQueryParametersPass() throws Exception {
		// A last path segment of "open" and a query naming exactly "guest" pass without login;
		// "guests" and "reopen" show the match is on whole words.
		assertEquals("page null", app.call("/portal/print/open", null));
		assertEquals("page null", app.call("/portal/print/list?guest", null));
		assertEquals("PLEASE_LOGIN", app.call("/portal/print/list?guests", null));
		assertEquals("PLEASE_LOGIN", app.call("/portal/print/reopen", null));
	}

	@Test
	public void validSessionPassesAndLoadsTheUser() throws Exception {
		app.login("bob", "bob123");
		String page = app.call("/portal/print/list", null);
		// substring(5) drops the "page " prefix before reading the JSON user info.
		assertEquals("bob", JSONObject.parseObject(page.substring(5)).getString("USER_CODE"));

		String session = app.cookies.get("session_id");
		String sign = app.cookies.get("sign");
		app.cookies.clear();
		// The same session and sign sent as session-id and sign headers, with no cookies, still
		// load the user.
		page = app.call("/portal/redirect/list", null, "session-id", session, "sign", sign);
		assertEquals("bob", JSONObject.parseObject(page.substring(5)).getString("USER_CODE"));
	}

	@Test
	public void wrongSignRedirectsToPortalOrPrintsReturnInfo() throws Exception {
		app.login("bob", "bob123");
		// A sign cookie that does not match the session counts as not logged in.
		app.cookies.put("sign", "wrong");
		app.call("/portal/redirect/list", null);
		assertEquals(302, app.status);
		assertTrue(app.location.endsWith("/portal-home"));
		assertEquals("PLEASE_LOGIN", app.call("/portal/print/list", null));
		app.cookies.clear();
		assertEquals("PLEASE_LOGIN", app.call("/portal/print/list", null));
	}
}
