/*
 * Checks the request and URL parsers against FakeRequest proxies and literal strings: URLUtil's
 * query handling and model paths, the three body-and-parameter readers, where the session id is
 * looked for, and the WebSocket upgrade test.
 */
package com.ai.sso.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.sso.FakeRequest;
import com.ai.sso.util.ParamsUtil;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.Cookie;

import org.junit.Test;

public class RequestParsingTest {

	@Test
	public void urlAndQueryStringParsing() throws Exception {
		// Before compile, getParameter returns raw encoded text; compile decodes values, drops
		// "bad" which has no "=", and ignores the "#top" fragment.
		URLUtil url = URLUtil.fromURL("http://host/app/page?a=1&b=%E4%B8%AD%E6%96%87&bad#top");
		assertEquals("1", url.getParameter("a"));
		assertEquals("%E4%B8%AD%E6%96%87", url.getParameter("b"));
		JSONObject params = url.compile().getParameter();
		assertEquals(JSONObject.parseObject("{\"a\":\"1\",\"b\":\"中文\"}"), params);
		assertEquals("x", url.setParameter("c", "x").getParameter("c"));

		// Without a "?", fromURL has no parameter object until compile, which then reads the whole
		// string as the query.
		assertNull(URLUtil.fromURL("a=1&b=2").getParameter());
		assertEquals("2", URLUtil.fromURL("a=1&b=2").compile().getParameter("b"));
		assertEquals("y", URLUtil.fromQueryString("k=y#frag").getParameter("k"));
		// setParameter keeps the values already parsed.
		assertEquals("y", URLUtil.fromQueryString("k=y").setParameter("z", "1").getParameter("k"));
		assertNull(URLUtil.fromURL("http://host/app/page").compile().getParameter("a"));
	}

	@Test
	public void modelUrlsCarryBoAndBc() {
		JSONObject params = new JSONObject();
		// Segments after /ctx/model/query become bo, bc and numbered URL_PARAM entries, the empty
		// one between p1 and p2 being skipped, and only /ctx/model/query is returned.
		assertEquals("/ctx/model/query", URLUtil.processURL(params, "/ctx/model/query/BO1/BC1/p1//p2"));
		assertEquals(JSONObject.parseObject("{\"URL_PARAM_1\":\"p1\",\"URL_PARAM_2\":\"p2\",\"bc\":\"BC1\",\"bo\":\"BO1\"}"), params);
		// An empty path comes back as "/".
		assertEquals("/", URLUtil.processURL(params, ""));

		FakeRequest req = new FakeRequest();
		req.contextPath = "/ctx";
		req.uri = "/ctx/model/query/BO1/BC1";
		assertEquals("/ctx/model/query/BO1/BC1", new URLUtil().getRequestURL(req.proxy()));
		req.uri = "/ctx/model/query";
		req.body = "{\"bo\":\"BO2\",\"bc\":\"BC2\"}";
		// A model path without bo and bc gets them appended from the JSON body; paths that already
		// carry them, or are not model paths, come back as given.
		assertEquals("/ctx/model/query/BO2/BC2", new URLUtil().getRequestURL(req.proxy()));
		req.uri = "/ctx/other/BO1/BC1";
		assertEquals("/ctx/other/BO1/BC1", new URLUtil().getRequestURL(req.proxy()));
	}

	@Test
	public void requestParamsFromParametersJsonAndFormBodies() {
		FakeRequest req = new FakeRequest();
		req.params.put("p", "1");
		req.body = "{\"vercode\":\"abc\",\"n\":2}";
		// All three readers merge query parameters with a JSON body and keep JSON types, so n
		// stays the number 2.
		assertEquals(JSONObject.parseObject("{\"p\":\"1\",\"vercode\":\"abc\",\"n\":2}"), PortalDataFetch.getRequestParams(req.proxy()));
		assertEquals(JSONObject.parseObject("{\"p\":\"1\",\"vercode\":\"abc\",\"n\":2}"), ParamsUtil.getParams(req.proxy()));
		assertEquals(JSONObject.parseObject("{\"p\":\"1\",\"vercode\":\"abc\",\"n\":2}"), URLUtil.getParams(req.proxy()));

		req.body = "userCode=alice&passWord=a%26b";
		// A form body is URL-decoded, so a%26b becomes a&b.
		assertEquals("a&b", PortalDataFetch.getRequestParams(req.proxy()).getString("passWord"));
		assertEquals("alice", ParamsUtil.getParams(req.proxy()).getString("userCode"));
		assertEquals("alice", URLUtil.getParams(req.proxy()).getString("userCode"));

		// 400 characters of three UTF-8 bytes each, 1200 bytes, check that a long multi-byte body
		// comes back intact.
		String text = new String(new char[400]).replace("\0", "中");
		req.body = "{\"n\":\"" + text + "\"}";
		assertEquals(text, PortalDataFetch.getRequestParams(req.proxy()).getString("n"));
		assertEquals(text, ParamsUtil.getParams(req.proxy()).getString("n"));
		assertEquals(text, URLUtil.getParams(req.proxy()).getString("n"));
	}

	@Test
	public void sessionInfoFromCookieThenHeader() {
		FakeRequest req = new FakeRequest();
		req.headers.put("session-id", "from-header");
		assertEquals("from-header", PortalDataFetch.getSessionInfo(req.proxy(), "session_id"));
		// Once a session_id cookie exists it is preferred over the session-id header.
		req.cookies = new Cookie[] { new Cookie("session_id", "from-cookie") };
		assertEquals("from-cookie", PortalDataFetch.getSessionInfo(req.proxy(), "session_id"));
	}

	@Test
	public void websocketUpgradeIsRecognised() {
		FakeRequest req = new FakeRequest();
		assertFalse(ParamsUtil.isWebSocketReq(req.proxy()));
		// Needs Upgrade among the comma-separated Connection tokens and an Upgrade header of
		// websocket; h2c does not count.
		req.headers.put("Connection", "keep-alive, Upgrade");
		req.headers.put("Upgrade", "websocket");
		assertTrue(ParamsUtil.isWebSocketReq(req.proxy()));
		req.headers.put("Upgrade", "h2c");
		assertFalse(ParamsUtil.isWebSocketReq(req.proxy()));
	}
}
