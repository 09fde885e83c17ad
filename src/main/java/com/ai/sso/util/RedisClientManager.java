/*
 * Holds one Redis client for the SSO code, built from settings read through Resource when the
 * singleton is first requested. RedisFactory picks the client type. If building it throws or the
 * factory returns null, util stays null and every operation answers false or null.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RedisClientManager { 
	private static final Log log = LogFactory.getLog(RedisClientManager.class);
	private RedisUtil util = null;
	
	/**
	 * HolderClass initialization creates the instance on the first getInstance call, so
	 * configuration is read at that point, not when RedisClientManager itself loads.
	 */
	private static class HolderClass {    
        private final static RedisClientManager g_instance = new RedisClientManager(); 
    }
	
	public static RedisClientManager getInstance(){
		return HolderClass.g_instance;
	}
	
	public RedisClientManager(){	
		initialPool();
	}
	
	
	/**
	 * 保存缓存参数信息
	 */
	private boolean initialPool() {

		try {
			JSONObject config = new JSONObject();
			String url = Resource.getStrValue("redis.single");
			// redis.single takes precedence; redis.url is stored under redis.single only when
			// redis.single is empty.
			if( url != null && !"".equals(url) ) {
				config.put("redis.single", url);
			} else {
				url = Resource.getStrValue("redis.url");
				if( url != null && !"".equals(url) ) {
					config.put("redis.single", url);
				}	
			}
			url = Resource.getStrValue("redis.cluster");
			if( url != null && !"".equals(url) ) {
				config.put("redis.cluster",url);
			} else {
				url = Resource.getStrValue("redis.pool.cluster");
				if( url != null && !"".equals(url) ) {
					config.put("redis.pool.cluster",url);
				}
			}
			url = Resource.getStrValue("redis.share");
			if( url != null && !"".equals(url) ) {
				config.put("redis.share",url);
			}
			// Missing pool settings default to 1000 total, 5 minimum idle and a maxWait of 0.
			config.put("redis.pool.maxTotal", Resource.getIntValue( "redis.pool.maxTotal",1000));
			config.put("redis.pool.minIdle", Resource.getIntValue("redis.pool.minIdle",5));
			config.put("redis.pool.maxWait",Resource.getIntValue( "redis.pool.maxWait", 0));
			String value = Resource.getStrValue( "redis.pool.testOnBorrow");
			// Only a value equal to true, ignoring case, enables testOnBorrow; anything else,
			// including a missing value, disables it.
			if( value == null || "".equals(value) || !"true".equals( value.toLowerCase()) ) {
				config.put("redis.pool.testOnBorrow",false);
			} else {
				config.put("redis.pool.testOnBorrow",true);
			}
			String password = Resource.getStrValue("redis.password");
			if( password != null && !"".equals(password) ) {
				config.put("redis.password",password);
			}
			String en_password = Resource.getStrValue("redis.enpassword");
			// A decrypted redis.enpassword overrides a plain redis.password, and the log records
			// only whether decryption succeeded.
			if( en_password != null && !"".equals(en_password) ) {
				AesEncryptImpl impl = new AesEncryptImpl();
				String pw = impl.decryptDefault(en_password);
				log.debug("sso ENPASSWORD decrypted="+(pw != null));
				if( pw != null ) {
					config.put("redis.password",pw);
				}
			}
			util = RedisFactory.getRedisUtil(config);
			return true;
		} catch (Exception e) {
			log.error(e,e);
			return false;
		}
	}
	
	public boolean set(String key,String value){
		if( util == null ) return false;
		 // Success means util.set returned a non-null reply.
		 if( util.set(key,value) != null ) {
			 return true;
		 } else {
			 return false;
		 }
	}
	
	public String get(String key){
		if( util == null ) return null;
		return util.get(key);
	}
	
	public boolean del(String key){
		if( util == null ) return false;
		// A delete count of 0, as for a key that does not exist, reports false.
		if( util.del(key) == 0 ) {
			return false;
		}
		return true;
	}
	
	public String setex(String key,String value,int seconds) {
		if( util == null ) return null;
		return util.setex(key, value, seconds);
	}
	
	public String getTime(){
		if( util == null ) return null ;
		else return util.getTime();
	}
	
	public RedisUtil getRedisUtil(){
		if( util == null ) {
			return null;
		} else {
			return util;
		}	
	}
}
