/*
 * Chooses the Redis client implementation from a config JSONObject by key precedence: cluster keys
 * first, then share keys, then single-node keys. For example, a config holding both redis.cluster
 * and redis.single gets a ClusterPoolUtil.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RedisFactory {
	private static final Log log = LogFactory.getLog(RedisSingleUtil.class);
		public static RedisUtil getRedisUtil(JSONObject config) {
				if( config.containsKey("redis.cluster") || config.containsKey("redis.pool.cluster")) {
					return new ClusterPoolUtil(config);
				}
				if( config.containsKey("redis.share") || config.containsKey("redis.pool.share")) {//暂时不实现
					return null;
				}
				if( config.containsKey("redis.single") ) {
					return new RedisSingleUtil(config);
				} 
				// Alternative single-node keys are copied into redis.single on the caller's own
				// config before building, so the passed object is changed.
				if( config.containsKey("redis.url")) {
					config.put("redis.single", config.get("redis.url"));
					return new RedisSingleUtil(config);
				}
				if( config.containsKey("redis.pool.url")) {
					config.put("redis.single", config.get("redis.pool.url"));
					return new RedisSingleUtil(config);
				}
				if( config.containsKey("redis.pool.single")) {
					config.put("redis.single", config.get("redis.pool.single"));
					return new RedisSingleUtil(config);
				}
				// With no recognised key, an error is logged and null is returned.
				log.error("没有配置redis 相关参数！");
				return null;
		}
		

}
