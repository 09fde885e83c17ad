/*
 * Sends a map as a URL-encoded form POST over HttpURLConnection and returns the response body
 * decoded as UTF-8.
 */
package com.ai.sso.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	/**
	 * 以表单方式POST参数，返回响应内容
	 */
	public static String sendPost(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Builds the body in map iteration order, e.g. {a=1, b=x y} gives "a=1&b=x+y"; a null key
		// or value throws.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append("&");
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Five seconds to connect and ten to read; exceeding either throws a
			// SocketTimeoutException.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// For status codes of 400 and above this throws an IOException, so an error body is
			// never returned.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				res.write(buffer, 0, length);
			}
			in.close();
			return new String(res.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
