/*
 * Collects request input into one JSONObject and detects WebSocket upgrade requests. getParams
 * first copies the servlet's named parameters, then reads the whole body as UTF-8 and merges it
 * in. The body is parsed as a JSON object or, failing that, as a URL query string, and body keys
 * overwrite parameters with the same name. isWebSocketReq looks only at headers.
 */
package com.ai.sso.util;

import com.ai.sso.external.URLUtil;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParamsUtil {
	protected static final Log log = LogFactory.getLog(ParamsUtil.class);
	
	//获取参数
	@SuppressWarnings("unchecked")
	public static JSONObject getParams(HttpServletRequest request){
		JSONObject params = new JSONObject();
		//非json对象
		Enumeration<String> names = request.getParameterNames();
		while(names.hasMoreElements()) {
			String name = names.nextElement();
			String value = request.getParameter(name);
			if(value == null)
				continue;
			params.put(name, value);
		}
		//读取json对象
		try {
			// The body stream can be read only once, so later readers of this request find it
			// exhausted. For a form-encoded POST the container may already have consumed it to
			// fill the parameters above, leaving it empty.
			ServletInputStream  r = request.getInputStream();
			if (r != null) {
				byte[] buffer = new byte[1024];
				int length = -1;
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
						Iterator<Map.Entry<String, Object>> iter = ret.entrySet().iterator();
						while (iter.hasNext()) {
							bF = true;
							Map.Entry<String, Object> entry = iter.next();
							params.put(entry.getKey(), entry.getValue());
						}
						if (!bF) {
							JSONObject queryParams = URLUtil.fromURL(sb.toString()).getParameter();
							Iterator<Map.Entry<String, Object>> queryIter = queryParams.entrySet().iterator();
							while (queryIter.hasNext()) {
								Map.Entry<String, Object> entry = queryIter.next();
								params.put(entry.getKey(), entry.getValue());
							}
							return params;
						} else {
							return params;
						}
					} catch (Exception e) {
						JSONObject ret = URLUtil.fromURL(sb.toString()).compile().getParameter();
						if (ret != null) {
							Iterator<Map.Entry<String, Object>> iter = ret.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry<String, Object> entry = iter.next();
								params.put(entry.getKey(), entry.getValue());
							}
							return params;
						} else {
							return params;
						}
					}
				} else {
					return params;
				}
			}
		} catch (Exception e) {
			// Failures reading the stream are logged, and the parameters gathered so far are still
			// returned.
			log.error(e.getMessage(), e);
		}
		return params;
	}
	
	public static boolean isWebSocketReq(HttpServletRequest req) {
		String h = req.getHeader("Connection");
		if( h == null ) return false;
		h = h.toLowerCase();
		// Connection may list several tokens, so a substring match is used. For example,
		// "keep-alive, Upgrade" with Upgrade: websocket gives true, and a missing Upgrade header
		// gives false.
		int idx = h.indexOf("upgrade");
		if ( idx >= 0 && "WEBSOCKET".equalsIgnoreCase(req.getHeader("Upgrade")) ) {
			return true;
		}
		return false;
	}
}
