/*
 * Loads configuration from three properties files into one synchronized map, then fills in
 * defaults for keys that none of them set. Files are read in the order sso, cluster, application,
 * so a key in a later file replaces the earlier value. If LOG_INTF names a loadable class,
 * getConfig asks that class first and stores any String answer in the map, ahead of file values.
 * Otherwise lookups read the map alone.
 */
package com.ai.sso.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class SSOPropertyImpl {

	/**
	 * getConfigMap returns this same map, so writes by callers change later lookups. The
	 * synchronized wrapper serializes single get and put calls.
	 */
	private Map<String, String> config_map = Collections.synchronizedMap(new HashMap<String, String>()); 
	
	/**
	 * Stays null unless LOG_INTF is set to a non-empty name that Class.forName loads; while null,
	 * getConfig reads config_map only.
	 */
	private Class<?> log_class = null;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SSOPropertyImpl() {
		try {
			Properties pro = PropertyReaderUtil.readProperties("sso.properties"); //获取指定路径下文件
			if (pro != null && !pro.isEmpty()) {	//判断是否读取到属性
				for (Iterator it = pro.keySet().iterator(); it.hasNext();) {
					String nm = it.next().toString();								//属性名
					// Values are trimmed, so trailing spaces in a file never reach callers.
					String value = pro.getProperty(nm).trim(); 			//属性值
					config_map.put(nm, value);										//读取完加入map
				}
			}
			// Same loop again; keys here replace equal keys from sso.properties.
			pro = PropertyReaderUtil.readProperties("cluster.properties");			//读取集群配置文件
			if (pro != null && !pro.isEmpty()) {
				for (Iterator it = pro.keySet().iterator(); it.hasNext();) {
					String nm = it.next().toString();
					String value = pro.getProperty(nm).trim(); 
					config_map.put(nm, value);
				}
			}
			// Read last, so its values win over both earlier files.
			pro = PropertyReaderUtil.readProperties("application.properties");	   //读取应用属性配置文件
			if (pro != null && !pro.isEmpty()) {
				for (Iterator it = pro.keySet().iterator(); it.hasNext();) {
					String nm = it.next().toString();
					String value = pro.getProperty(nm).trim(); 	
					config_map.put(nm, value);
				}
			}
			if(config_map.containsKey("LOG_INTF")){										//是否含有LOG_INTF属性
				String log_intf = this.config_map.get("LOG_INTF");
				if(log_intf != null && !"".equals(log_intf)){							//判断值不为空
					// Exceptions are swallowed here. If the class loads but lacks the method,
					// getConfig meets the same failure and falls back to the map.
					try{
						this.log_class = Class.forName(log_intf);					//设置LOG_INTF这个类
						Method method = this.log_class.getMethod("getConfig", String.class); //查看方法名为getConfig得类方法
						if(method == null)  										
							this.log_class = null;
					}catch(Exception e){
					}
				}
			}
			// Defaults are added only for keys still absent after all three files, so any file
			// value, even an empty one, is kept.
			if(!config_map.containsKey("LOGIN_CACHE_ROUTE"))						  //检测各类属性是否存在，不存在设置默认
				config_map.put("LOGIN_CACHE_ROUTE", "SYSTEM_DOMAIN"); 				  //登录缓存路由
			if(!config_map.containsKey("COOKIE_PATH"))                                //cookie的路径
				config_map.put("COOKIE_PATH", "/");
			if(!config_map.containsKey(""))
				config_map.put("", "");
			// SESSION_TIMEOUT defaults to 3600 and COOKIE_MAXAGE to -1, both stored as strings
			// like every other entry.
			if(!config_map.containsKey("SESSION_TIMEOUT"))                            //session的超时时间
				config_map.put("SESSION_TIMEOUT", "3600");
			if(!config_map.containsKey("COOKIE_MAXAGE"))                              //cookie的最大时间
				config_map.put("COOKIE_MAXAGE", "-1");
			if(!config_map.containsKey("USER_LOGIN_AUTH_CLASS"))                      //用户登录认证
				config_map.put("USER_LOGIN_AUTH_CLASS", "com.wframe.usermanager.services.impl.UserLoginAuthImpl");
			if(!config_map.containsKey("TENANT_REGISTER_CLASS"))                      //注册的类
				config_map.put("TENANT_REGISTER_CLASS", "com.ai.customermanager.services.impl.CustRegisterVercodeImpl");
			if(!config_map.containsKey("COOKIE_CACHE_CLASS"))                         //cookie的缓存类
				config_map.put("COOKIE_CACHE_CLASS", "com.ai.sso.util.SessionRedisCache");
			if(!config_map.containsKey("LOGGING_INTERFACE_CLASS"))
				config_map.put("LOGGING_INTERFACE_CLASS", "com.wframe.baseinfo.util.BaseInfoUtil");
			if(!config_map.containsKey("COOKIE_IS_CACHE"))
				config_map.put("COOKIE_IS_CACHE", "1");
			if(!config_map.containsKey("IS_CHECK_LOGIN"))                             //是否检查登录
				config_map.put("IS_CHECK_LOGIN", "1");
			if(!config_map.containsKey("SESSION_CHECK_SIGN"))                         //会话签名检测
				config_map.put("SESSION_CHECK_SIGN", "com.ai.sso.util.SessionCheckSign");
			if(!config_map.containsKey("SESSION_CHECK_LOGIN"))                        //会话是否登录
				config_map.put("SESSION_CHECK_LOGIN", "com.ai.sso.util.SessionCheckLogin");
			// The default reply body uses the same FLAG, CODE and MESSAGE layout as ResponseUtil,
			// with CODE 999999 and a RESULT URL of /.
			if(!config_map.containsKey("RETURN_TAG"))
				config_map.put("RETURN_TAG", "{\"MESSAGE\":\"NOLOGIN\",\"CODE\":999999,\"FLAG\":\"FAIL\",\"RESULT\":{\"URL\":\"/\"}}");
			// Redis pool defaults, such as 1000 in total and 5 to 100 idle connections, apply only
			// when no file sets them.
			if(!config_map.containsKey("redis.pool.maxTotal"))                        //redis
				config_map.put("redis.pool.maxTotal", "1000");
			if(!config_map.containsKey("redis.pool.minIdle"))
				config_map.put("redis.pool.minIdle", "5");
			if(!config_map.containsKey("redis.pool.maxIdle"))
				config_map.put("redis.pool.maxIdle", "100");
			if(!config_map.containsKey("redis.pool.testOnBorrow"))
				config_map.put("redis.pool.testOnBorrow", "false");
			if(!config_map.containsKey("redis.pool.maxWait"))
				config_map.put("redis.pool.maxWait", "5000");
			if(!config_map.containsKey("redis.pool.testOnReturn"))
				config_map.put("redis.pool.testOnReturn", "true");
			if(!config_map.containsKey("redis.pool.testWhileIdle"))
				config_map.put("redis.pool.testWhileIdle", "true");
			if(!config_map.containsKey("redis.pool.timeBetweenEvictionRunsMillis"))
				config_map.put("redis.pool.timeBetweenEvictionRunsMillis", "1000");
			if(!config_map.containsKey("redis.password"))
				config_map.put("redis.password", "");
			if(!config_map.containsKey("SIGN_KEY_CODE"))
				config_map.put("SIGN_KEY_CODE", "TENANT_CODE");
		} catch (Exception e) {

		}
	}

	/**
	 * Tries the LOG_INTF class first; a String result is stored in config_map and returned, so
	 * later getConfigMap readers also see it. A null or non-String result, or any exception, falls
	 * back to the map, which returns null for an absent key.
	 */
	public String getConfig(String name) {
		try {
			if(this.log_class != null) {
				Method method = this.log_class.getMethod("getConfig", String.class);
				if(method != null) {
					Object o = method.invoke(this.log_class, name);
					if(o != null && o instanceof String) {
						String ret = (String)o;
						this.config_map.put(name,ret);
						return ret;
					}
				}
			}
		}catch(Exception e) {}
		if(!this.config_map.containsKey(name))
			return null;
		return this.config_map.get(name);
	}
	
	public Map<String,String> getConfigMap(){
		return this.config_map;
	}
}
