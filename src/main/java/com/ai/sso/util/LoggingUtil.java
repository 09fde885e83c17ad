/*
 * Forwards one request log record, by reflection, to a class named at run time, returning its
 * Boolean answer or false.
 */
package com.ai.sso.util;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggingUtil {
	private final static Log log = LogFactory.getLog(LoggingUtil.class);
	
	public static boolean RecordLog(String clsname,String session,String url/*请求url地址*/,
			String ip/*ip地址*/,String userinfo/*用户信息，这个是转成JSON格式*/,String req/*请求数据*/,String ret/*返回数据*/){
		Class<?> pclass = null;
		if(clsname == null  || "".equals(clsname)) return false;
		try {
			pclass = Class.forName(clsname);
		} catch (ClassNotFoundException e) {
			return false;
		}
		if(pclass == null) return false;
		Method method = null;  
		try {
			// The class needs a no-argument constructor and must itself declare recordLog with six
			// String parameters, as inherited methods are not found; each call makes a new
			// instance.
			method = pclass.getDeclaredMethod("recordLog", String.class,String.class,String.class,String.class,String.class,String.class);
			Object o = method.invoke(pclass.newInstance(),session,url, ip, userinfo, req, ret);
			if(o == null || o.getClass().getName().indexOf("Boolean") < 0) return false;
			return (Boolean) o;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		} 
		return false;
	}
}
