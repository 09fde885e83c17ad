/*
 * Backs an HttpServletRequest proxy with public fields: invoke answers the few request methods the
 * parsers use from those fields and throws UnsupportedOperationException for any other, so a test
 * learns at once when code under test needs more. Each call reads the fields as they are at that
 * moment, so a test can change them between calls on the same or a new proxy.
 */
package com.ai.sso;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/** A request with a URI, a body, parameters, headers and cookies, for the parsers that read one. */
public class FakeRequest implements InvocationHandler {
	public String contextPath = "";
	public String uri = "/";
	public String body = "";
	public Map<String, String> params = new HashMap<String, String>();
	public Map<String, String> headers = new HashMap<String, String>();
	/**
	 * null, not an empty array, stands for a request without cookies, matching what getCookies
	 * returns in the servlet API.
	 */
	public Cookie[] cookies = null;

	public HttpServletRequest proxy() {
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class }, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "getContextPath": return contextPath;
		case "getRequestURI": return uri;
		case "getParameterNames": return Collections.enumeration(params.keySet());
		case "getParameter": return params.get(args[0]);
		case "getHeader": return headers.get(args[0]);
		case "getHeaderNames": return Collections.enumeration(headers.keySet());
		case "getCookies": return cookies;
		case "getInputStream":
			// Each getInputStream call starts again at the beginning of body, encoded as UTF-8.
			final ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
			return new ServletInputStream() {
				public int read() { return in.read(); }
				public boolean isFinished() { return in.available() == 0; }
				public boolean isReady() { return true; }
				public void setReadListener(ReadListener l) { }
			};
		default: throw new UnsupportedOperationException(method.getName());
		}
	}
}
