/*
 * Parses URLs and query strings into key/value pairs and rebuilds request paths for /model/
 * operations. fromURL or fromQueryString store the raw strings, compile() splits and URL-decodes
 * them once into parsedParams, and the map-based accessors rely on that step having run.
 * processURL moves the path segments after "model" into params, which getRequestURL then uses.
 */
package com.ai.sso.external;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class URLUtil {
	/**
	 * type of this object
	 */
	protected byte type;

	/**
	 * value for type TYPE_URL
	 */
	protected static final byte TYPE_URL = 1;

	/**
	 * value for type TYPE_QUERY_STRING
	 */
	protected static final byte TYPE_QUERY_STRING = 2;

	/**
	 * URL
	 */
	protected String url;

	/**
	 * base_url
	 */
	protected String baseUrl;

	/**
	 * query string url
	 */
	protected String queryString;

	/**
	 * url label
	 */
	protected String label;

	/**
	 * charset of URL
	 */
	protected String charset = "utf-8";

	/**
	 * if parsed
	 */
	protected boolean compiled = false;

	/**
	 * parsed parameters
	 */
	public Map<String, String> parsedParams;

	/**
	 * create from URL
	 * 
	 * @param url
	 * @return
	 */
	public static URLUtil fromURL(String url) {
		URLUtil parser = new URLUtil();

		parser.type = URLUtil.TYPE_URL;
		parser.url = url;

		// Splits at the first "?", so "/p?a=1" gives baseUrl "/p" and query "a=1". With no "?", a
		// string with "=" after its first character is taken as a bare query string, otherwise as
		// a base URL with an empty query.
		String[] split = url.split("\\?", 2);
		if (split.length == 2) {
			parser.baseUrl = split[0];
			parser.queryString = split.length > 1 ? split[1] : "";
		} else {
			if (url.indexOf("=") > 0) {
				parser.baseUrl = "";
				parser.queryString = url;
			} else {
				parser.baseUrl = url;
				parser.queryString = "";
			}
		}
		// The label is everything after the first "#"; the query string keeps that fragment, and
		// compile() and getParameter(String) cut it off.
		split = url.split("#", 2);
		parser.label = split.length > 1 ? split[1] : null;

		return parser;
	}

	/**
	 * Create from query string
	 * 
	 * @param qs
	 * @return
	 */
	public static URLUtil fromQueryString(String qs) {
		URLUtil parser = new URLUtil();

		parser.type = URLUtil.TYPE_QUERY_STRING;
		parser.queryString = qs;
		return parser;
	}

	/**
	 * Setup charset
	 * 
	 * @param charset
	 * @return
	 */
	public URLUtil useCharset(String charset) {
		this.charset = charset;
		return this;
	}

	/**
	 * Compile to key value
	 * 
	 * @return this object
	 * @throws UnsupportedEncodingException
	 */
	public URLUtil compile() throws UnsupportedEncodingException {
		// Parses only once, so a charset set with useCharset after compiling has no effect.
		// Requires a non-null queryString.
		if (this.compiled) {
			return this;
		}

		String paramString = this.queryString.split("#")[0];
		String[] match = paramString.split("&");
		this.parsedParams = new HashMap<String, String>(match.length);
		for (String p : match) {
			// Splits on the first "=" only, so "x=a=b" maps x to "a=b"; a segment without "=" is
			// skipped and a repeated key keeps its last value. Only values are decoded: "n=a%20b"
			// maps n to "a b".
			String[] kv = p.split("=", 2);
			if (kv.length != 2) {
				continue;
			}
			this.parsedParams.put(kv[0],
					URLDecoder.decode(kv[1], this.charset));
		}

		this.compiled = true;

		return this;
	}

	/**
	 * Get parameters
	 * 
	 * @return only available after compiled
	 */
	public JSONObject getParameter() {
		// Null, not an empty object, until compile() has run; afterwards a new JSONObject holding
		// the same entries.
		JSONObject params = new JSONObject();
		if (this.compiled) {
			Iterator iter = this.parsedParams.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				params.put((String) entry.getKey(), entry.getValue());
			}
			return params;
		}
		return null;
	}

	/**
	 * Get parameter value
	 * 
	 * @param name
	 * @return
	 */
	public String getParameter(String name) {
		// Uncompiled lookups use a regex and return the raw encoded value, so "a=1%202" yields
		// "1%202" here but "1 2" after compile().
		if (this.compiled) {
			return this.parsedParams.get(name);
		}

		String paramString = this.queryString.split("#")[0];
		Matcher match = Pattern.compile(
				"(^|&)" + name + "=([^&]*)").matcher(paramString);
		if (!match.find()) {
			return null;
		}
		return match.group(2);
	}

	/**
	 * Set parameter
	 * 
	 * @param name
	 * @param value
	 * @return this object
	 * @throws UnsupportedEncodingException
	 */
	public URLUtil setParameter(String name, String value)
			throws UnsupportedEncodingException {
		// The value is stored as given, without decoding, and url and queryString are left
		// unchanged.
		if (!this.compiled) {
			this.compile();
		}
		this.parsedParams.put(name, value);
		return this;
	}

	/**
	 * Same merge as PortalDataFetch.getRequestParams, but failures are dropped without logging.
	 */
	public static JSONObject getParams(HttpServletRequest request) {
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
				while ((length = r.read(buffer)) != -1) {
					bytes.write(buffer, 0, length);
				}
				sb.append(bytes.toString("UTF-8"));
				if (sb.length() > 0) {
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
							iter = queryParams.entrySet().iterator();

							while (iter.hasNext()) {
								Map.Entry entry = (Map.Entry) iter.next();
								params.put((String) entry.getKey(),
										entry.getValue());
							}
						}

						return params;
					} catch (Exception e) {
						JSONObject ret = URLUtil.fromURL(sb.toString())
								.compile().getParameter();
						if (ret != null) {
							for (Iterator iter = ret.entrySet().iterator(); iter
									.hasNext();) {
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
		}
		return params;
	}

	/**
	 * Empty segments are dropped. Segments are copied through "model" and the one after it, the
	 * next two become bo and bc unless params already has them, and the rest become URL_PARAM_1,
	 * URL_PARAM_2 and so on. For "/ctx/model/query/User/list/7" it returns "/ctx/model/query" and
	 * adds bo=User, bc=list, URL_PARAM_1=7 to params. Without "model" the path is only normalized,
	 * "/a//b/" to "/a/b".
	 */
	public static String processURL(JSONObject params, String url) {
		if (url == null || "".equals(url))
			return "/";
		StringBuffer ret = new StringBuffer();

		String[] ulist = url.split("/");
		String bo = null;
		String bc = null;

		for (int i = 0; i < ulist.length; ++i) {
			if (!"".equals(ulist[i])) {
				ret.append("/");

				ret.append(ulist[i]);

				if (!"model".equals(ulist[i]))
					continue;
				++i;
				while ((i < ulist.length) && ("".equals(ulist[i]))) {
					++i;
				}

				if (i < ulist.length) {
					ret.append("/");

					ret.append(ulist[i]);
				}

				++i;
				while ((i < ulist.length) && ("".equals(ulist[i]))) {
					++i;
				}

				if (i < ulist.length) {
					bo = ulist[i];
				}

				++i;
				while ((i < ulist.length) && ("".equals(ulist[i]))) {
					++i;
				}

				if (i < ulist.length) {
					bc = ulist[i];
				}

				++i;
				while ((i < ulist.length) && ("".equals(ulist[i]))) {
					++i;
				}
				int idx = 1;
				while (i < ulist.length) {
					if (!("".equals(ulist[i]))) {

						params.put("URL_PARAM_" + idx, ulist[i]);

						++idx;
					}
					++i;
				}

				break;
			}

		}

		if ((bo != null) && (!params.containsKey("bo"))) {
			params.put("bo", bo);
		}

		if ((bc != null) && (!params.containsKey("bc"))) {
			params.put("bc", bc);
		}

		// Only when url holds nothing but slashes, such as "//".
		if (ret.length() == 0) {
			return "/";
		}

		return ret.toString();
	}

	/**
	 * Reads the request body through getParams, so it must run before anything else consumes the
	 * input stream. For the four /model/ operations the rebuilt path gets bo and bc appended, with
	 * request or body values winning over path segments; other URIs, or when either key is
	 * missing, come back unchanged.
	 */
	public String getRequestURL(HttpServletRequest request) {
		JSONObject params = getParams(request);
		String ret = request.getRequestURI();
		String context = request.getContextPath();

		if ((ret.startsWith(context + "/model/modify"))
				|| (ret.startsWith(context + "/model/query"))
				|| (ret.startsWith(context + "/model/delete"))
				|| (ret.startsWith(context + "/model/count"))) {
			String url = processURL(params, ret);

			if ((params.containsKey("bo")) && (params.containsKey("bc"))) {
				url = url + "/" + params.getString("bo") + "/"
						+ params.getString("bc");

				return url;
			}

		}

		return ret;
	}
}
