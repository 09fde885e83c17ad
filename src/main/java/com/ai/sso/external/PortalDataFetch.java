/*
 * Reads request data for the SSO checks: getSessionInfo looks up a named value in cookies and then
 * headers, and getRequestParams merges request parameters with a body parsed as JSON or, failing
 * that, as a query string.
 */
package com.ai.sso.external;

import com.ai.sso.util.RedisClientManager;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalDataFetch {
	private static final Log log = LogFactory.getLog(RedisClientManager.class);

	/**
	 * Cookies are matched by exact, case-sensitive name and the first match wins; only when none
	 * matches is a header read, with underscores turned into hyphens, so key "session_id" becomes
	 * header "session-id". Null when neither exists.
	 */
	public static String getSessionInfo(HttpServletRequest httprequest,
			String key) {
		Cookie[] cookies = httprequest.getCookies();
		if ((cookies != null) && (cookies.length > 0)) {
			for (int i = 0; i < cookies.length; ++i) {
				log.debug("cookie name=" + cookies[i].getName());
				if (cookies[i].getName().equals(key)) {
					log.debug("key=" + key + " cookie name="
							+ cookies[i].getName());
					return cookies[i].getValue();
				}
			}
		}

		// Only logs header names; it does not affect the result.
		Enumeration header = httprequest.getHeaderNames();
		while (header.hasMoreElements()) {
			Object o = header.nextElement();

			log.debug("header name=" + o.toString());
		}

		String hkey = key.replace('_', '-');

		log.debug("hkey=" + hkey);

		return httprequest.getHeader(hkey);
	}

	/**
	 * Request parameters go in first, so a body key with the same name replaces them.
	 */
	public static JSONObject getRequestParams(HttpServletRequest request) {
		JSONObject params = new JSONObject();

		Enumeration names = request.getParameterNames();
		String name = null;
		String value = null;
		while (names.hasMoreElements()) {
			name = (String) names.nextElement();
			value = request.getParameter(name);
			if (value == null) {
				continue;
			}
			params.put(name, value);
		}

		try {
			ServletInputStream r = request.getInputStream();

			if (r != null) {
				byte[] buffer = new byte[1024];

				int length = 0;

				StringBuffer sb = new StringBuffer();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The whole body is buffered in memory and decoded as UTF-8; an empty body leaves
				// just the request parameters.
				while ((length = r.read(buffer)) != -1) {
					bytes.write(buffer, 0, length);
				}
				sb.append(bytes.toString("UTF-8"));
				if (sb.length() > 0) {
					log.debug("params=" + sb.toString());
					try {
						boolean bF = false;
						JSONObject ret = JSONObject.parseObject(sb.toString());

						Iterator iter = ret.entrySet().iterator();
						while (iter.hasNext()) {
							bF = true;
							Map.Entry entry = (Map.Entry) iter.next();
							params.put((String) entry.getKey(),
									entry.getValue());
						}
						if (!bF) {
							JSONObject queryParams = URLUtil.fromURL(sb.toString())
									.getParameter();
							Iterator queryIter = queryParams.entrySet().iterator();

							while (queryIter.hasNext()) {
								Map.Entry entry = (Map.Entry) queryIter.next();
								params.put((String) entry.getKey(),
										entry.getValue());
							}
						}

						return params;
					} catch (Exception e) {
						JSONObject ret = URLUtil.fromURL(sb.toString())
								.compile().getParameter();
						if (ret != null) {
							Iterator iter = ret.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry entry = (Map.Entry) iter.next();
								params.put((String) entry.getKey(),
										entry.getValue());
							}
						}
						return params;
					}
				}
				return params;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		return params;
	}
}
